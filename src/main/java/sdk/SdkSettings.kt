package sdk

/** Whether the SDK may send data: system property sdk.enabled, on unless set to false. */
object SdkSettings {
    fun isEnabled() = System.getProperty("sdk.enabled", "true").toBoolean()
}
