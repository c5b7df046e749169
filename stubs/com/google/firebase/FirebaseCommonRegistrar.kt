// Stand-in for the Firebase registrar's helper that makes a version value safe to send.
package com.google.firebase

object FirebaseCommonRegistrar {
    fun a(value: String) = value.replace(' ', '_').replace('/', '_')
}
