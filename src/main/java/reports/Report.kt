/*
 * Reads and writes JSON report files in the instrument folder; each file holds a call stack and a
 * timestamp in seconds.
 */
package reports

import android.util.Log
import files.Dirs
import java.io.File
import java.io.IOException
import org.json.JSONObject

/** A crash or shield report file in the instrument dir, holding a call stack and a timestamp. */
class Report(val file: File) {
    /**
     * Any failure to read or parse the file leaves json null, which makes isValid false.
     */
    private val json = try {
        JSONObject(file.readText())
    } catch (e: Exception) {
        null
    }

    fun isValid() = json != null && json.has("callstack") && json.has("timestamp")

    /**
     * For a file that did not parse, this returns the text null, so CrashHandler.Reporter filters
     * with isValid first.
     */
    override fun toString() = json.toString()

    companion object {
        fun save(prefix: String, e: Throwable) {
            val dir = Dirs.instrumentDir() ?: return
            try {
                // createTempFile puts a random part between the prefix and .json, so each save
                // makes a new file. The timestamp is in seconds, so 12_345 ms becomes 12. Only
                // IOException is swallowed here.
                File.createTempFile(prefix, ".json", dir).writeText(
                    JSONObject().put("callstack", Log.getStackTraceString(e))
                        .put("timestamp", System.currentTimeMillis() / 1000).toString())
            } catch (ignored: IOException) {
            }
        }
    }
}
