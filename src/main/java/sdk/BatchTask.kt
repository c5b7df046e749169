package sdk

import android.os.AsyncTask

/** Sends each request of a batch in turn, off the main thread. */
@Suppress("DEPRECATION")
class BatchTask(val batch: RequestBatch) : AsyncTask<Void, Void, Unit>() {
    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Void?) {
        batch.requests.forEach { it.send() }
    }
}
