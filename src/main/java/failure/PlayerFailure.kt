package failure

import android.os.Bundle
import app.bundle.BundleItem
import app.bundle.FeatureAdapter

/** A player error of a type and an error code; the cause does not travel in a Bundle. */
class PlayerFailure(val type: Int, cause: Throwable?, val errorCode: Int) : Exception(cause), BundleItem {

    constructor(bundle: Bundle) : this(bundle.getInt(KEY_TYPE), null, bundle.getInt(KEY_ERROR_CODE))

    override fun toBundle() = Bundle().apply {
        putInt(KEY_TYPE, type)
        putInt(KEY_ERROR_CODE, errorCode)
    }

    companion object {
        const val KEY_TYPE = "type"
        const val KEY_ERROR_CODE = "error_code"
        @JvmField val CREATOR: BundleItem.Factory = FeatureAdapter(1)
    }
}
