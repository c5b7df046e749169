/*
 * Describes one span of a timeline as a mutable Span. Its set call overwrites all seven fields at
 * once, so one instance can be refilled.
 */
package app.bundle

import android.os.Bundle

interface MediaTimeline {

    class Span : BundleItem {
        var id: Any? = null
        var uid: Any? = null
        var windowIndex = 0
        var durationUs = 0L
        var positionInWindowUs = 0L
        /**
         * Starts as AdState.NONE, so an unfilled span bundles an ad state with no groups.
         */
        var adState = AdState.NONE
        var isPlaceholder = false

        fun set(
            id: Any?, uid: Any?, windowIndex: Int, durationUs: Long, positionInWindowUs: Long, adState: AdState,
            isPlaceholder: Boolean
        ) {
            this.id = id
            this.uid = uid
            this.windowIndex = windowIndex
            this.durationUs = durationUs
            this.positionInWindowUs = positionInWindowUs
            this.adState = adState
            this.isPlaceholder = isPlaceholder
        }

        /**
         * Writes the window index, duration, position, placeholder flag and nested ad state; id
         * and uid are not among the written keys.
         */
        override fun toBundle() = Bundle().apply {
            putInt(KEY_WINDOW_INDEX, windowIndex)
            putLong(KEY_DURATION_US, durationUs)
            putLong(KEY_POSITION_IN_WINDOW_US, positionInWindowUs)
            putBoolean(KEY_IS_PLACEHOLDER, isPlaceholder)
            putBundle(KEY_AD_STATE, adState.toBundle())
        }

        companion object {
            const val KEY_WINDOW_INDEX = "window_index"
            const val KEY_DURATION_US = "duration_us"
            const val KEY_POSITION_IN_WINDOW_US = "position_in_window_us"
            const val KEY_IS_PLACEHOLDER = "is_placeholder"
            const val KEY_AD_STATE = "ad_state"
            @JvmField val CREATOR: BundleItem.Factory = FeatureAdapter(5)
        }
    }
}
