// Stand-in for the Firebase messaging registrar (a push service, not rebuilt): builds the
// messaging instance for the app's context.
package com.google.firebase.messaging

import android.content.Context
import components.Container

class FirebaseMessaging(val context: Context)

object FirebaseMessagingRegistrar {
    fun a(container: Container) = FirebaseMessaging(container.get(Context::class.java))
}
