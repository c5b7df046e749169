package app.bundle

import android.os.Bundle

/** A value that writes itself to a Bundle and is read back by its Factory. */
interface BundleItem {
    fun toBundle(): Bundle

    fun interface Factory {
        fun itemFromBundle(bundle: Bundle): BundleItem
    }
}
