package fbinternal

/** Features are switched on by the system property sdk.feature.<Feature>. */
object FeatureGate {
    interface Callback {
        fun onCompleted(enabled: Boolean)
    }

    enum class Feature { CrashShield, ThreadCheck }

    fun isEnabled(feature: Feature) = System.getProperty("sdk.feature.$feature").toBoolean()
}
