/*
 * Accepts files whose name begins with the prefix, which is shield_ by default.
 */
package reports

import java.io.File
import java.io.FileFilter

class ReportFilter(val prefix: String = "shield_") : FileFilter {
    override fun accept(file: File) = file.name.startsWith(prefix)
}
