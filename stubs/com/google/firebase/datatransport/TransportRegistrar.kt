// Stand-in for the Firebase data-transport registrar: builds the transport factory for the app's context.
package com.google.firebase.datatransport

import android.content.Context
import components.Container

class TransportFactory(val context: Context)

object TransportRegistrar {
    fun a(container: Container) = TransportFactory(container.get(Context::class.java))
}
