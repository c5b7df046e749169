/*
 * Restores Bundles through one factory into an ImmutableList, keeping their order; the cast to T
 * is unchecked, so a wrong factory fails only later, where an element is used as T.
 */
package mediautil

import android.os.Bundle
import app.bundle.BundleItem
import com.google.common.collect.ImmutableList

object BundleLists {
    @Suppress("UNCHECKED_CAST")
    fun <T : BundleItem> fromBundleList(factory: BundleItem.Factory, bundles: List<Bundle>): ImmutableList<T> =
        ImmutableList.copyOf(bundles.map { factory.itemFromBundle(it) as T })
}
