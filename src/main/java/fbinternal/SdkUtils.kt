package fbinternal

object SdkUtils {
    /** True when the app restricts data processing: system property sdk.restricted. */
    fun isRestricted() = System.getProperty("sdk.restricted").toBoolean()
}
