package bridge

/** The key the fetched settings are stored under; the host app sets it. */
object BridgeSettings {
    var settingsKey: String? = null
}
