package bridge

import android.content.Context
import org.json.JSONObject
import sdk.ApiRequest
import sdk.Sdk

/** Stores the settings the server answers in the "bridge" preferences under [BridgeSettings.settingsKey]. */
class SettingsCallback : ApiRequest.Callback {
    override fun onCompleted(response: JSONObject?) {
        response ?: return
        Sdk.context.getSharedPreferences("bridge", Context.MODE_PRIVATE).edit()
            .putString(BridgeSettings.settingsKey, response.toString()).apply()
    }
}
