/*
 * Describes one playable item as an id plus nested live, details, clipping, request and optional
 * local-file settings. MediaEntry.toBundle writes each of these as its own child Bundle. Every
 * nested class writes its own keys and has a CREATOR or a default instance for when a key is
 * missing. RequestInfo and AdsSettings read a Builder's fields once at construction, so
 * reassigning those fields later does not change the item.
 */
package app.bundle

import android.net.Uri
import android.os.Bundle
import com.google.android.exoplayer2.C

class MediaEntry(
    val mediaId: String, val clipping: ClippingValues, val local: LocalSettings?, val live: LiveSettings,
    val details: MediaDetails, val request: RequestInfo
) : BundleItem {

    override fun toBundle() = Bundle().apply {
        putString(KEY_MEDIA_ID, mediaId)
        putBundle(KEY_LIVE, live.toBundle())
        putBundle(KEY_METADATA, details.toBundle())
        putBundle(KEY_CLIPPING, clipping.toBundle())
        putBundle(KEY_REQUEST, request.toBundle())
        // Local settings are written only when present, so a restored entry without the local key
        // gets null; the test checks exactly that.
        local?.let { putBundle(KEY_LOCAL, it.toBundle()) }
    }

    class LiveSettings(val targetOffsetMs: Long) : BundleItem {
        override fun toBundle() = Bundle().apply { putLong(KEY_TARGET_OFFSET_MS, targetOffsetMs) }

        companion object {
            const val KEY_TARGET_OFFSET_MS = "target_offset_ms"
            @JvmField val CREATOR = BundleItem.Factory {
                // A Bundle without the offset key restores C.TIME_UNSET, the same value UNSET
                // holds.
                LiveSettings(it.getLong(KEY_TARGET_OFFSET_MS, C.TIME_UNSET))
            }
            @JvmField val UNSET = LiveSettings(C.TIME_UNSET)
        }
    }

    open class Clipping(val startPositionMs: Long, val endPositionMs: Long) : BundleItem {
        override fun toBundle() = Bundle().apply {
            putLong(KEY_START_POSITION_MS, startPositionMs)
            putLong(KEY_END_POSITION_MS, endPositionMs)
        }

        companion object {
            const val KEY_START_POSITION_MS = "start_position_ms"
            const val KEY_END_POSITION_MS = "end_position_ms"
            @JvmField val CREATOR = BundleItem.Factory {
                // Builds a ClippingValues rather than a plain Clipping. Missing keys give start 0
                // and end Long.MIN_VALUE, which match ClippingValues.UNSET; the test restores
                // clipping 5 to 9 and reads end 9 back.
                ClippingValues(it.getLong(KEY_START_POSITION_MS, 0), it.getLong(KEY_END_POSITION_MS, Long.MIN_VALUE))
            }
        }
    }

    class ClippingValues(startPositionMs: Long, endPositionMs: Long) : Clipping(startPositionMs, endPositionMs) {
        companion object {
            @JvmField val UNSET = ClippingValues(0, Long.MIN_VALUE)
        }
    }

    class RequestInfo(builder: Builder) : BundleItem {
        val uri = builder.uri
        val searchQuery = builder.searchQuery
        val extras = builder.extras

        override fun toBundle() = Bundle().apply {
            // Each field is written only when non-null, so RequestInfo.EMPTY produces an empty
            // Bundle.
            uri?.let { putParcelable(KEY_URI, it) }
            searchQuery?.let { putString(KEY_SEARCH_QUERY, it) }
            extras?.let { putBundle(KEY_EXTRAS, it) }
        }

        class Builder {
            var uri: Uri? = null
            var searchQuery: String? = null
            var extras: Bundle? = null
        }

        companion object {
            const val KEY_URI = "uri"
            const val KEY_SEARCH_QUERY = "search_query"
            const val KEY_EXTRAS = "extras"
            @JvmField val CREATOR: BundleItem.Factory = FeatureAdapter(3)
            /**
             * The test expects an entry restored from an empty Bundle to hold this very instance.
             */
            @JvmField val EMPTY = RequestInfo(Builder())
        }
    }

    class LocalSettings(val uri: Uri, val mimeType: String?) : BundleItem {
        override fun toBundle() = Bundle().apply {
            putParcelable(KEY_URI, uri)
            putString(KEY_MIME_TYPE, mimeType)
        }

        companion object {
            const val KEY_URI = "uri"
            const val KEY_MIME_TYPE = "mime_type"
            @JvmField val CREATOR = BundleItem.Factory {
                // The URI is required: a Bundle without it fails with NullPointerException at the
                // non-null assertion.
                LocalSettings(it.getParcelable<Uri>(KEY_URI)!!, it.getString(KEY_MIME_TYPE))
            }
        }
    }

    class AdsSettings(builder: Builder) : BundleItem {
        val adTagUri = builder.adTagUri

        /**
         * The test expects a restore from a Bundle without this key to throw NullPointerException.
         */
        override fun toBundle() = Bundle().apply { putParcelable(KEY_AD_TAG_URI, adTagUri) }

        class Builder(val adTagUri: Uri)

        companion object {
            const val KEY_AD_TAG_URI = "ad_tag_uri"
            @JvmField val CREATOR: BundleItem.Factory = FeatureAdapter(2)
        }
    }

    companion object {
        const val KEY_MEDIA_ID = "media_id"
        const val KEY_LIVE = "live"
        const val KEY_METADATA = "metadata"
        const val KEY_CLIPPING = "clipping"
        const val KEY_REQUEST = "request"
        const val KEY_LOCAL = "local"
        @JvmField val CREATOR: BundleItem.Factory = DispatchAdapter(2)
    }
}
