/*
 * Carries a media title under the title key; a Bundle without that key reads back as a null title,
 * the same as EMPTY.
 */
package app.bundle

import android.os.Bundle

class MediaDetails(val title: String?) : BundleItem {
    override fun toBundle() = Bundle().apply { putString(KEY_TITLE, title) }

    companion object {
        const val KEY_TITLE = "title"
        @JvmField val CREATOR = BundleItem.Factory { MediaDetails(it.getString(KEY_TITLE)) }
        @JvmField val EMPTY = MediaDetails(null)
    }
}
