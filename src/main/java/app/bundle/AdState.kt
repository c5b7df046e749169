/*
 * Holds the ad layout of a piece of media: a list of ad groups plus a resume position, content
 * duration and removed-group count. AdState.toBundle writes one child Bundle per Group, in array
 * order, under the ad_groups key. Each Group writes its own per-ad arrays and URIs directly into
 * its Bundle. Restoring goes through each class's CREATOR factory.
 */
package app.bundle

import android.net.Uri
import android.os.Bundle
import com.google.android.exoplayer2.C

class AdState(
    val adsId: Any?, val groups: Array<Group>, val resumePositionUs: Long, val contentDurationUs: Long,
    val removedAdGroupCount: Int
) : BundleItem {

    override fun toBundle() = Bundle().apply {
        // Each group becomes its own Bundle and the list keeps the groups' order, so the test's
        // groups at 0 and 10 us come back as 0, then 10.
        putParcelableArrayList(KEY_AD_GROUPS, groups.mapTo(ArrayList()) { it.toBundle() })
        putLong(KEY_RESUME_POSITION_US, resumePositionUs)
        putLong(KEY_CONTENT_DURATION_US, contentDurationUs)
        putInt(KEY_REMOVED_AD_GROUP_COUNT, removedAdGroupCount)
    }

    class Group(
        val timeUs: Long, val count: Int, val originalCount: Int, val states: IntArray, val uris: Array<Uri>,
        val durationsUs: LongArray, val contentResumeOffsetUs: Long, val isServerSideInserted: Boolean
    ) : BundleItem {

        override fun toBundle() = Bundle().apply {
            putLong(KEY_TIME_US, timeUs)
            putInt(KEY_COUNT, count)
            putInt(KEY_ORIGINAL_COUNT, originalCount)
            putIntArray(KEY_STATES, states)
            // The URIs are put into an ArrayList because putParcelableArrayList takes only that
            // type; Uri is Parcelable.
            putParcelableArrayList(KEY_URIS, ArrayList(uris.asList()))
            putLongArray(KEY_DURATIONS_US, durationsUs)
            putLong(KEY_CONTENT_RESUME_OFFSET_US, contentResumeOffsetUs)
            putBoolean(KEY_IS_SERVER_SIDE_INSERTED, isServerSideInserted)
        }

        companion object {
            const val KEY_TIME_US = "time_us"
            const val KEY_COUNT = "count"
            const val KEY_ORIGINAL_COUNT = "original_count"
            const val KEY_STATES = "states"
            const val KEY_URIS = "uris"
            const val KEY_DURATIONS_US = "durations_us"
            const val KEY_CONTENT_RESUME_OFFSET_US = "content_resume_offset_us"
            const val KEY_IS_SERVER_SIDE_INSERTED = "is_server_side_inserted"
            @JvmField val CREATOR: BundleItem.Factory = FeatureAdapter(0)
        }
    }

    companion object {
        const val KEY_AD_GROUPS = "ad_groups"
        const val KEY_RESUME_POSITION_US = "resume_position_us"
        const val KEY_CONTENT_DURATION_US = "content_duration_us"
        const val KEY_REMOVED_AD_GROUP_COUNT = "removed_ad_group_count"
        @JvmField val CREATOR: BundleItem.Factory = DispatchAdapter(0)
        /**
         * The empty state has no groups, a resume position of 0 and a duration of C.TIME_UNSET;
         * the test expects a Bundle without keys to restore with that unset duration.
         */
        @JvmField val NONE = AdState(null, arrayOf(), 0, C.TIME_UNSET, 0)
    }
}
