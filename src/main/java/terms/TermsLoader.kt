package terms

import android.app.Activity
import app.auth.HttpClient
import app.config.AppConfig
import org.json.JSONObject
import storage.PreferenceStore
import java.net.URL

/** Loads a product's terms and conditions (HTML) from the bank on a worker thread and hands them to the screen. */
class TermsLoader(
    private val activity: Activity,
    private val prefs: PreferenceStore?,
    private val type: String,
    private val http: HttpClient?,
    private val onLoaded: (String) -> Unit
) : Runnable {

    override fun run() {
        activity.runOnUiThread { prefs?.putString("buttonAction", "0") }
        val terms = try {
            val stream = http!!.openStream(activity, URL(AppConfig.baseUrl + "api/get_terms?type=" + type))
            JSONObject(stream.use { String(it.readBytes(), Charsets.UTF_8) }).optString("terms")
        } catch (e: Exception) {
            ""
        }
        activity.runOnUiThread {
            prefs?.putString("buttonAction", "1")
            if (terms.isNotEmpty()) onLoaded(terms)
        }
    }
}
