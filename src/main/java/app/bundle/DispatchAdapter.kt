/*
 * Builds bundle-backed objects and answers callbacks, with the branch taken for each call chosen
 * by the kind code fixed at construction. The bundle factories rebuild ad state, media entries,
 * playback devices and track lists, or hand the bundle to ExoPlayer creators. The cursor and
 * listener callbacks build transport targets, raise a sync error, report a release timeout or
 * signal removed DRM keys. The feature-gate callback sets a flag, starts the tracker or sends a
 * settings request. Methods that do not switch on kind act the same for every instance, and a kind
 * that no branch matches falls to that method's default branch.
 */
package app.bundle

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.Base64

import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoTimeoutException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.StarRating
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.extractor.ExtractorInput
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor
import com.google.android.exoplayer2.source.hls.MediaParserHlsMediaChunkExtractor
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.TimestampAdjuster
import com.google.android.exoplayer2.video.ColorInfo
import com.google.common.collect.ImmutableList
import com.google.firebase.FirebaseCommonRegistrar

import bridge.BridgeSettings
import bridge.SettingsCallback
import failure.PlayerFailure
import fbinternal.FeatureGate
import mediautil.BundleLists
import mediautil.ListenerRegistry
import platform.VersionComponent
import priority.Priorities
import sdk.ApiRequest
import sdk.LogBehavior
import sdk.RequestMethod
import sdk.Sdk
import shield.Shield
import store.EventStore
import sync.SyncException
import tracking.Tracker
import transport.TransportTarget

import org.json.JSONException

/**
 * kind is read on every call and never changes, so one instance always takes the same branch of
 * each method; the codes used by different methods do not overlap (0–3 here, 14–20 for fromBundle,
 * 12 for apply, 9–10 for onCompleted).
 */
class DispatchAdapter(val kind: Int) : BundleItem.Factory, ListenerRegistry.Event, FeatureGate.Callback,
    EventStore.Operation, Bundleable.Creator<Bundleable>, Consumer<Any>, HlsExtractorFactory,
    VersionComponent.Extractor {

    /**
     * Kind 0 decodes an AdState, 2 a MediaEntry, 3 a PlaybackDevice and any other kind a
     * TrackList. Missing keys take the defaults given to the getters, so an empty bundle at kind 0
     * gives an AdState with no groups, resume position 0, an unset content duration and 0 removed
     * groups.
     */
    override fun itemFromBundle(bundle: Bundle): BundleItem {
        when (kind) {
            0 -> {
                // Each nested group bundle is decoded by the group creator and cast; a missing
                // list becomes an empty array rather than null.
                val adGroups = bundle.getParcelableArrayList<Bundle>(AdState.KEY_AD_GROUPS)
                return AdState(
                    null,
                    adGroups?.let { arr ->
                        Array(arr.size) { AdState.Group.CREATOR.itemFromBundle(arr[it]) as AdState.Group }
                    } ?: arrayOf(),
                    bundle.getLong(AdState.KEY_RESUME_POSITION_US, 0),
                    bundle.getLong(AdState.KEY_CONTENT_DURATION_US, C.TIME_UNSET),
                    bundle.getInt(AdState.KEY_REMOVED_AD_GROUP_COUNT, 0))
            }
            2 -> {
                // The two-argument getString returns the default for a missing or null value, so
                // the non-null assertion cannot fail here.
                val mediaId = bundle.getString(MediaEntry.KEY_MEDIA_ID, "")!!
                // Each optional sub-bundle is decoded by its own creator; when the key is absent,
                // a shared UNSET or EMPTY constant is used instead.
                val liveSettings = bundle.getBundle(MediaEntry.KEY_LIVE)
                    ?.let { MediaEntry.LiveSettings.CREATOR.itemFromBundle(it) as MediaEntry.LiveSettings }
                    ?: MediaEntry.LiveSettings.UNSET
                val details = bundle.getBundle(MediaEntry.KEY_METADATA)
                    ?.let { MediaDetails.CREATOR.itemFromBundle(it) as MediaDetails }
                    ?: MediaDetails.EMPTY
                // The value from the Clipping creator is cast to ClippingValues, the same type as
                // the UNSET fallback.
                val clipping = bundle.getBundle(MediaEntry.KEY_CLIPPING)
                    ?.let { MediaEntry.Clipping.CREATOR.itemFromBundle(it) as MediaEntry.ClippingValues }
                    ?: MediaEntry.ClippingValues.UNSET
                val requestInfo = bundle.getBundle(MediaEntry.KEY_REQUEST)
                    ?.let { MediaEntry.RequestInfo.CREATOR.itemFromBundle(it) as MediaEntry.RequestInfo }
                    ?: MediaEntry.RequestInfo.EMPTY
                // Local settings have no fallback and stay null when the key is missing.
                val localSettings = bundle.getBundle(MediaEntry.KEY_LOCAL)
                    ?.let { MediaEntry.LocalSettings.CREATOR.itemFromBundle(it) as MediaEntry.LocalSettings }
                // The constructor takes clipping and local settings before live settings, so the
                // argument order differs from the order the parts are read above.
                return MediaEntry(mediaId, clipping, localSettings, liveSettings, details, requestInfo)
            }
            // Playback type and both volume bounds default to 0 when their keys are missing.
            3 -> return PlaybackDevice(
                bundle.getInt(PlaybackDevice.KEY_PLAYBACK_TYPE, 0),
                bundle.getInt(PlaybackDevice.KEY_MIN_VOLUME, 0),
                bundle.getInt(PlaybackDevice.KEY_MAX_VOLUME, 0)
            )
            else -> return TrackList(
                bundle.getParcelableArrayList<Bundle>(TrackList.KEY_GROUPS)
                    ?.let { BundleLists.fromBundleList(TrackList.Group.CREATOR, it) }
                    ?: ImmutableList.of()
            )
        }
    }

    /**
     * Kind 14 decodes device info, 15 a live configuration, 16 a playback exception, 17 a star
     * rating, 18 a timeline window and 20 an ad group; every other kind, including 19, falls
     * through to ColorInfo.
     */
    override fun fromBundle(bundle: Bundle): Bundleable {
        when (kind) {
            14 -> return DeviceInfo.CREATOR.fromBundle(bundle)
            15 -> return MediaItem.LiveConfiguration.CREATOR.fromBundle(bundle)
            16 -> return PlaybackException.CREATOR.fromBundle(bundle)
            17 -> return StarRating.CREATOR.fromBundle(bundle)
            18 -> return Timeline.Window.CREATOR.fromBundle(bundle)
            20 -> return AdPlaybackState.AdGroup.CREATOR.fromBundle(bundle)
        }
        return ColorInfo.CREATOR.fromBundle(bundle)
    }

    /**
     * Kind 12 treats the argument as the cause of a database-open timeout and always throws, so it
     * never returns. Every other kind reads the cursor into a list of transport targets.
     */
    override fun apply(arg: Any): Any {
        when (kind) {
            12 -> throw SyncException("Timed out while trying to open db.", arg as Throwable)
            else -> {
                // One target is added for each remaining cursor row, so an empty or
                // already-exhausted cursor returns an empty list; the cursor is not closed here.
                var result: MutableList<Any?> = mutableListOf()
                val cursor = (arg as Cursor)
                while (cursor.moveToNext()) {
                    val builder = TransportTarget.builder()
                    // Column 1 holds the name, column 2 the numeric priority and column 3 the
                    // Base64 extras; column 0 is not read.
                    val backendName: String? = cursor.getString(1)
                    builder.setName(backendName)

                    val priority = Priorities.fromValue(cursor.getInt(2))
                    builder.setPriority(priority)

                    val encodedExtras: String? = cursor.getString(3)
                    // A null column leaves the extras null rather than an empty array. Text is
                    // decoded with the default Base64 flags, and malformed text makes decode throw
                    // IllegalArgumentException.
                    builder.extras = if (encodedExtras == null) null else Base64.decode(encodedExtras, Base64.DEFAULT) // extras

                    result.add(builder.build())
                }
                return result
            }
        }
    }

    /**
     * Signals removed DRM keys for every kind.
     */
    override fun accept(arg: Any) {
        (arg as DrmSessionEventListener.EventDispatcher).drmKeysRemoved()
    }

    /**
     * For every kind, reports a release timeout to the listener as an unexpected-type failure that
     * carries the timeout error code.
     */
    override fun invoke(arg: Any) {
        val listener = arg as PlayerApi.Listener
        val cause =
            ExoTimeoutException(ExoTimeoutException.TIMEOUT_OPERATION_RELEASE)
        listener.onPlayerError(
            PlayerFailure(ExoPlaybackException.TYPE_UNEXPECTED, cause, PlaybackException.ERROR_CODE_TIMEOUT))
    }

    /**
     * Passes the installer package name of the running app to FirebaseCommonRegistrar.a. It
     * returns the empty string when the platform reports no installer, as for an app installed
     * with adb.
     */
    override fun extract(context: Context): String {
        val packageManager: PackageManager = context.packageManager
        val packageName: String = context.packageName
        val installerPackageName: String? = packageManager.getInstallerPackageName(packageName)
        return if (installerPackageName != null) {
            FirebaseCommonRegistrar.a(installerPackageName)
        } else {
            ""
        }
    }

    /**
     * A false result does nothing in any branch. Otherwise kind 9 sets a flag, kind 10 starts the
     * tracker and any other kind requests settings over the API.
     */
    override fun onCompleted(enabled: Boolean) {
        when (kind) {
            9 -> if (enabled) Sdk.gatedFeatureEnabled = true
            10 -> {
                if (!enabled) return
                // Startup is skipped while the shield marks Tracker as crashing, and any throwable
                // from starting it goes to the shield instead of propagating.
                if (Shield.isCrashing(Tracker::class.java)) return
                try {
                    // The flag is set before start, so it stays true even if start throws.
                    Tracker.enabled = true
                    Tracker.start()
                } catch (e: Throwable) {
                    Shield.handle(Tracker::class.java, e)
                }
            }
            else -> {
                if (!enabled) return
                // The key and the log behavior are read before the try so that the catch block can
                // use them as well.
                val settingsKey = BridgeSettings.settingsKey
                val behavior = LogBehavior.APP_EVENTS
                try {
                    // The app id comes before the endpoint. For example, id "123" gives
                    // "/123/cloudbridge_settings".
                    val graphRequest = ApiRequest(
                        null,
                        "/" + Sdk.getAppId() + "/cloudbridge_settings",
                        null,
                        RequestMethod.GET,
                        SettingsCallback())
                    // fails when the settings key is missing
                    settingsKey as String
                    Sdk.isLoggingEnabled(behavior)
                    // The request is answered through SettingsCallback; a JSONException raised in
                    // this block goes to the catch below instead of propagating.
                    graphRequest.send()
                } catch (e: JSONException) {
                    settingsKey as String
                    com.facebook.react.views.view.d_2.h1(e)
                    Sdk.isLoggingEnabled(behavior)
                }
            }
        }

    }

    /**
     * Ignores kind and delegates all arguments to the MediaParser-based HLS chunk extractor
     * factory.
     */
    override fun createExtractor(
        uri: Uri, format: Format, muxedCaptionFormats: List<Format>?,
        timestampAdjuster: TimestampAdjuster, responseHeaders: Map<String, List<String>>,
        sniffingExtractorInput: ExtractorInput, playerId: PlayerId
    ): HlsMediaChunkExtractor {
        return MediaParserHlsMediaChunkExtractor.FACTORY.createExtractor(uri, format, muxedCaptionFormats,
            timestampAdjuster, responseHeaders, sniffingExtractorInput, playerId)
    }

}
