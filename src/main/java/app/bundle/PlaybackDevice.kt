/*
 * Describes a playback device by an integer type and a minimum and maximum volume, written as
 * three ints under playback_type, min_volume and max_volume.
 */
package app.bundle

import android.os.Bundle

class PlaybackDevice(val type: Int, val minVolume: Int, val maxVolume: Int) : BundleItem {
    override fun toBundle() = Bundle().apply {
        putInt(KEY_PLAYBACK_TYPE, type)
        putInt(KEY_MIN_VOLUME, minVolume)
        putInt(KEY_MAX_VOLUME, maxVolume)
    }

    companion object {
        const val KEY_PLAYBACK_TYPE = "playback_type"
        const val KEY_MIN_VOLUME = "min_volume"
        const val KEY_MAX_VOLUME = "max_volume"
        @JvmField val CREATOR: BundleItem.Factory = DispatchAdapter(3)
    }
}
