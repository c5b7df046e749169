package files

import java.io.File
import sdk.Sdk

object Dirs {
    /** The cache folder that reports are kept in, or null when it cannot be made. */
    fun instrumentDir(): File? = File(Sdk.context.cacheDir, "instrument").takeIf { it.isDirectory || it.mkdirs() }
}
