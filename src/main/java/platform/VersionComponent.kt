package platform

import android.content.Context

interface VersionComponent {

    /** Reads one version value of the app from its context. */
    interface Extractor {
        fun extract(context: Context): String
    }
}
