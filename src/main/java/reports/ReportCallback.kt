package reports

import org.json.JSONObject
import sdk.ApiRequest

/** Deletes the report's file once the server took it. */
class ReportCallback(val report: Report) : ApiRequest.Callback {
    override fun onCompleted(response: JSONObject?) {
        if (response != null) report.file.delete()
    }
}
