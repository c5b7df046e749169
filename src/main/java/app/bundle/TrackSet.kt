/*
 * Writes its track ids as a string array; restoring a Bundle without the key gives an empty set of
 * length 0 instead of null.
 */
package app.bundle

import android.os.Bundle

/** The ids of the tracks in one group. */
class TrackSet(val trackIds: Array<String>) : BundleItem {
    val length get() = trackIds.size

    override fun toBundle() = Bundle().apply { putStringArray(KEY_TRACK_IDS, trackIds) }

    companion object {
        const val KEY_TRACK_IDS = "track_ids"
        @JvmField val CREATOR = BundleItem.Factory { TrackSet(it.getStringArray(KEY_TRACK_IDS) ?: arrayOf()) }
    }
}
