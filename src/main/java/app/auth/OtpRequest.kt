/*
 * Sends one encrypted POST request as soon as an instance is constructed and reports the result
 * through ResponseCallback. sendRequest puts device fields read from PreferenceStore ahead of the
 * caller's parameters, encrypts them with CryptoHelper under AppConfig.apiKey and a fresh IV, and
 * enqueues a Retrofit call. The Retrofit callback decrypts the reply with the IV returned in the
 * response body and passes the plaintext to handleResponse, which reads a JSON "success" field and
 * picks a listener callback or a logout dialog. While a request is in flight the "buttonAction"
 * preference is "0", and it is set back to "1" on success or failure.
 */
package app.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenneto.tbl.Network.ApiService
import com.zenneto.tbl.Network.GeneralResponseBody
import com.zenneto.tbl.R
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity
import app.config.AppConfig
import crypto.CryptoHelper
import crypto.KeyExchange
import model.KeyValuePair
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import storage.PreferenceStore

/**
 * Constructing an instance starts the request from init, so each instance sends one request, and
 * the listener must be ready to receive callbacks before construction.
 */
class OtpRequest(private val context: Context, private val url: String, private val postParameterList: List<KeyValuePair>, val listener: ResponseCallback, private val secureFlag: Boolean) {

    private var successResponse: String? = null
    private var successFlag: String? = null
    private var errorStatus: String? = null
    private val handler = Handler()
    /**
     * The single-space defaults keep the non-null assertions in handleResponse's final error
     * branch from throwing.
     */
    private var otpMessage: String? = " "
    private var errorCode: String? = " "
    private val requestState = DialogHelper()

    val prefs = PreferenceStore(context)
    val cryptoHelper = CryptoHelper()

    private val ivHelper = KeyExchange()
    private val requestBuilder = HttpClient()

    private val apiService: ApiService = RetrofitProvider.getRetrofit(context).create(ApiService::class.java)


    /**
     * showProgressbar is called before the request and hideProgressbar once it completes. After
     * that, getResponse or getErrorResponse is called, except when response decryption throws or
     * the logout dialog is shown instead.
     */
    interface ResponseCallback {
        fun getResponse(result: String)
        fun getErrorResponse(result: String, errorCode: String)
        fun showProgressbar()
        fun hideProgressbar()
    }

    /**
     * This block comes after every property declaration, so prefs, cryptoHelper and apiService are
     * already initialized when sendRequest runs. Moving it above them would use uninitialized
     * properties.
     */
    init {


        sendRequest()
    }


    /**
     * Parses the decrypted JSON. Any parse failure, including a missing "success" key, sets
     * errorStatus to "Exception" and leads to the generic server error.
     */
    fun handleResponse(decrypted: String) {

        try {
            val obj = JSONObject(decrypted)
            // The check is a string comparison, and JSONObject.getString coerces a JSON boolean
            // true to "true", so both forms count as success.
            successFlag = obj.getString("success")
            if (successFlag == "true") {
                successResponse = decrypted
            } else {

                otpMessage = " OTP Send Failed. Please, try few moments later"
                errorCode = " "
            }
            // An empty errorStatus marks that parsing finished without an exception.
            errorStatus = ""
        } catch (e: Exception) {
            errorStatus = "Exception"
        }

        if (errorStatus == "Exception") {

            listener.getErrorResponse(context.getString(R.string.err_server_msg), context.getString(R.string.error_msg))

        } else if (successFlag == "true") {
            // successResponse was set in this same call whenever the flag is "true", so the
            // assertion holds.
            listener.getResponse(successResponse!!)


        } else if (errorCode == "C0001" || errorCode == "C0006" || errorCode == "C0007") {


            val sweetAlertDialog = SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
            sweetAlertDialog.setTitleText("Attention!")
                    .setContentText("<p>" + otpMessage + "</p>")
                    .setConfirmText("Logout")
                    .setConfirmClickListener {
                        AppDataCache.getInstance().clearAll()
                        val bundle = Bundle()
                        // loginModule "00" is passed as an extra to the activity that is started.
                        bundle.putString("loginModule", "00")
                        val i = Intent(context, EBLSKYActivity::class.java)
                        i.putExtras(bundle)

                        context.startActivity(i)
                        sweetAlertDialog.dismissWithAnimation()
                        sweetAlertDialog.dismiss()
                    }
            sweetAlertDialog.show()
            // The confirm button is looked up by its id and resized to wrap its content.
            val btn = sweetAlertDialog.findViewById<View>(sweetAlertDialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).id) as Button
            val layoutParams = btn.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            btn.layoutParams = layoutParams

        } else
            listener.getErrorResponse(otpMessage!!, errorCode!!)

    }

    fun sendRequest() {
        listener.showProgressbar()
        // "0" is stored while the request is in flight; both Retrofit callbacks store "1" again.
        prefs.putString("buttonAction", "0")

        // This local list shadows the constructor parameter; this.postParameterList below refers
        // to the caller's list. 20 is only the initial capacity.
        val postParameterList = ArrayList<KeyValuePair>(20)
        postParameterList.add(KeyValuePair("ebl_sky_id_out", ""))
        // The stored "identifier" preference is required here; if it is missing, !! throws before
        // any request is sent.
        postParameterList.add(KeyValuePair("imei_no_out", prefs.getString("identifier")!!))
        postParameterList.add(KeyValuePair("os_code", "01"))
        postParameterList.add(KeyValuePair("identifier", prefs.getString("identifier")!!))

        // Caller parameters follow the four fixed fields and are not deduplicated, so a repeated
        // key is sent twice.
        postParameterList.addAll(this.postParameterList)
        val iv = cryptoHelper.generateIv()

        val encodedIv = cryptoHelper.getEncodedIv()!!

        val encryptedParams = cryptoHelper.encryptParams(postParameterList, AppConfig.apiKey, iv)

        // The encoded IV travels alongside the encrypted parameters so the request can be
        // decrypted with the same IV.
        val call = apiService.getOuterData(url, encryptedParams, encodedIv)

        call.enqueue(object : Callback<GeneralResponseBody> {
            override fun onFailure(call: Call<GeneralResponseBody>, t: Throwable) {
                listener.hideProgressbar()
                prefs.putString("buttonAction", "1")
                // Transport failures all map to the same generic server error message and code.
                listener.getErrorResponse(context.getString(R.string.err_server_msg), context.getString(R.string.error_msg))
            }

            override fun onResponse(call: Call<GeneralResponseBody>, responseAllOk: Response<GeneralResponseBody>) {
                listener.hideProgressbar()

                prefs.putString("buttonAction", "1")
                val body = responseAllOk.body()
                // Retrofit returns a null body for unsuccessful HTTP responses, so these also end
                // as the generic error.
                if (body == null) {
                    listener.getErrorResponse(context.getString(R.string.err_server_msg), context.getString(R.string.error_msg))
                    return
                }
                val encryptedResponse = body.response
                val ivText = body.iv

                var response: String? = null
                try {

                    // The reply is decrypted with the IV sent back in the body, not with the IV
                    // used for the request.
                    val iv = cryptoHelper.ivFromString(ivText)
                    response = cryptoHelper.decrypt(
                            encryptedResponse, AppConfig.apiKey, iv)

                    handleResponse(response!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
