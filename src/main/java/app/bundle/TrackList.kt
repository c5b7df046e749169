/*
 * Lists track groups. Each group has a TrackSet of ids, an adaptive flag, a support IntArray and a
 * selected BooleanArray. TrackList.toBundle writes one child Bundle per Group, in list order, and
 * each Group nests its TrackSet Bundle under track_group.
 */
package app.bundle

import android.os.Bundle
import com.google.common.collect.ImmutableList

class TrackList(val groups: ImmutableList<Group>) : BundleItem {
    override fun toBundle() = Bundle().apply {
        // The ImmutableList is mapped into a plain ArrayList because putParcelableArrayList takes
        // only that type.
        putParcelableArrayList(KEY_GROUPS, groups.mapTo(ArrayList()) { it.toBundle() })
    }

    class Group(val trackSet: TrackSet, val adaptive: Boolean, val support: IntArray, val selected: BooleanArray) :
        BundleItem {
        override fun toBundle() = Bundle().apply {
            putBundle(KEY_TRACK_GROUP, trackSet.toBundle())
            putBoolean(KEY_ADAPTIVE, adaptive)
            putIntArray(KEY_SUPPORT, support)
            putBooleanArray(KEY_SELECTED, selected)
        }

        companion object {
            const val KEY_TRACK_GROUP = "track_group"
            const val KEY_ADAPTIVE = "adaptive"
            const val KEY_SUPPORT = "support"
            const val KEY_SELECTED = "selected"
            @JvmField val CREATOR: BundleItem.Factory = FeatureAdapter(6)
        }
    }

    companion object {
        const val KEY_GROUPS = "groups"
        @JvmField val CREATOR: BundleItem.Factory = DispatchAdapter(1)
    }
}
