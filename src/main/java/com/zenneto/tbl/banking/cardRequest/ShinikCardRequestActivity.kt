/*
 * Runs a card request screen. On create it sets up helpers and the designation list, then reads
 * the first cached benefit item to get the cca id and account number. It fetches that account's
 * details, which pre-fill name, balance, mobile and email, and then loads the delivery branches.
 * The user picks a designation and a branch and can take a photo, which is kept as Base64. Submit
 * validates the form, shows a confirmation dialog and posts everything; on success the cached
 * benefit items are cleared. The resumed flag controls whether alerts are shown, and the stored
 * "buttonAction" preference controls the back button.
 */
package com.zenneto.tbl.banking.cardRequest

import data.BenefitItem
import data.DesignationOption
import storage.PreferenceStore
import adapters2.BitmapEncoder
import adapters2.CardServiceConfirmation
import adapters2.StringSpinnerAdapter
import adapters2.TransferService
import app.auth.AppDataCache
import app.auth.ConnectionHelper
import app.auth.DialogHelper
import app.auth.RetrofitProvider
import app.binding.CardRequestBinding
import app.config.AppConfig
import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenneto.tbl.R
import com.zenneto.tbl.Network.ApiService
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit
import com.zenneto.tbl.banking.servicerequest.BranchListModel
import com.zenneto.tbl.banking.servicerequest.BranchModel
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity
import models.DetailRow
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds all form state in fields, not in saved instance state, so a recreated activity starts over
 * from the cache and the network.
 */
class ShinikCardRequestActivity : AppCompatActivity() {

    lateinit var mBinding: CardRequestBinding

    /**
     * Created in initViews; both network calls dereference it with !!, so they must run after
     * initViews.
     */
    private var apiRequest: EfPostReqWithUserCredRetrofit? = null
    lateinit var database: AppDataCache
    var progressHelper: ConnectionHelper? = null
        private set
    var alertHelper =  DialogHelper()
        private set
    private var prefs: PreferenceStore? = null
    private lateinit var activityHelper: TransferService
    /**
     * Mirrors branchNames once the branches load; index 0 is the placeholder.
     */
    lateinit var branches: Array<String>
    /**
     * The placeholder with an empty code comes first, followed by any cached filter items.
     */
    lateinit var DesignationList: List<DesignationOption>
    /**
     * Assigned only when an entry with a non-empty code is picked. submitCardRequest reads it, so
     * it relies on validateForm having rejected the placeholder first.
     */
    lateinit var selectedDesignation: String
    lateinit var selectedDesignationCode: String
    /**
     * Set together with accNo from the first cached benefit item. If the cache is empty, neither
     * is ever assigned.
     */
    lateinit var ccaId: String
    lateinit var accNo: String
    lateinit var accName: String

    lateinit var otp: String
    private var cardInfoList = ArrayList<BenefitItem>()
    private var savedList = ArrayList<Any>()
    /**
     * Cleared in onPause and set in onResume; showError and logOut check it before opening
     * dialogs.
     */
    private var resumed: Boolean = true

    /**
     * Holds only branches flagged for this card, and is kept aligned with branchModels, which is
     * offset by one because of the placeholder.
     */
    val branchNames = ArrayList<String>()
    val branchModels = ArrayList<BranchModel>()
    /**
     * Holds the branch name joined to its code, as "Name-Code"; it is used only on the
     * confirmation screen.
     */
    var deliveryBranchName: String = ""
    /**
     * Holds the bare branch code that is sent to the server; it is empty while the placeholder is
     * selected.
     */
    var branchCode: String = ""
    private var title = "Sena Card Request"

    /**
     * Filled by onActivityResult from the camera thumbnail. If no photo is taken, it goes out at
     * its initial value.
     */
    private var imageBase64: String = ""

    /**
     * Request codes that tie permission and activity results back to the camera flow.
     */
    private val permissionRequestCode = 100
    private val cameraRequestCode = 4566

    /**
     * Called only after the account lookup succeeds, so the branch spinner is filled once the
     * account details are on screen.
     */
    private fun loadBranches() {
        val retrofit = RetrofitProvider.getRetrofit(this)
        val apiService = retrofit.create(ApiService::class.java)
        val call = apiService.allBranches


        // Marks loading as in progress; onBackPressed treats any value other than "1" as a reason
        // to hold the user on screen while online.
        prefs!!.putString("buttonAction", "0")
        ConnectionHelper.showDialog(this)

        // The call is asynchronous. The spinner adapter and the listener are attached only inside
        // the success path, so a failure or empty body leaves the branch spinner unfilled.
        call.enqueue(object : Callback<BranchListModel?> {
            override fun onResponse(
                call: Call<BranchListModel?>,
                response: Response<BranchListModel?>
            ) {
                ConnectionHelper.dismissDialog(this@ShinikCardRequestActivity)
                if (response.isSuccessful()) {
                    val result: BranchListModel? = response.body()
                    if (result != null) {

                        // Only branchNames is cleared here; branchModels keeps appending, so the
                        // one-call-per-screen flow is what keeps the two lists aligned.
                        branchNames.clear()
                        branchNames.add("Select a branch")

                        val branchList = result.getBranch()
                        for (model in branchList) {
                            // Only branches whose senaCardBranch is "1" are kept. For example,
                            // A(1), B(0) and C(1) give names [placeholder, A, C] and models [A,
                            // C].
                            if(model.senaCardBranch=="1"){
                                branchNames.add(model.branchName)
                                branchModels.add(BranchModel(model.branchName, model.branchCode))
                            }
                        }

                        // branches is rebuilt from branchNames so the selection listener can read
                        // names by spinner position.
                        branches = branchNames.toTypedArray()
                        mBinding.branchSpinner.setAdapter(
                            StringSpinnerAdapter(
                                this@ShinikCardRequestActivity,
                                R.layout.item_checkbox_status,
                                branches,
                                mBinding.branchSpinner
                            )
                        )

                        // Sizes the dropdown for the placeholder plus the filtered branches.
                        adjustSpinnerHeight(mBinding.branchSpinner, branches.size)
                        setupBranchListener()
                    }
                }
            }

            override fun onFailure(call: Call<BranchListModel?>, t: Throwable) {
                ConnectionHelper.dismissDialog(this@ShinikCardRequestActivity)
            }
        })
    }

    /**
     * Attached after the adapter is set, so the first selection callback sees populated lists.
     */
    private fun setupBranchListener() {
        mBinding.branchSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking the placeholder clears both branch values; validateForm still blocks
                // submission by checking the spinner position.
                if (position == 0) {
                    deliveryBranchName = ""
                    branchCode = ""  // Reset branch code when "Select a branch" is chosen
                    return
                }

                // Position 0 is the placeholder, so models are offset by one
                val branchModelIndex = position - 1
                // With names [placeholder, A, C] and position 2, the model index is 1, giving C,
                // so deliveryBranchName becomes "C-" followed by C's code.
                deliveryBranchName = branches[position] + "-" + branchModels[branchModelIndex]
                    .getBranchCode()
                branchCode = branchModels[branchModelIndex].getBranchCode()

                deliveryBranchName
                branchCode
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
    }

    /**
     * Must run before loadSavedCardInfo and setupSubmitButton, because it creates prefs, the
     * progress helper and apiRequest, which those paths use.
     */
    private fun initViews() {
        mBinding.titleText.text = title
        alertHelper = DialogHelper()
        database = AppDataCache.getInstance()
        prefs = PreferenceStore(this)
        progressHelper = ConnectionHelper(this)
        activityHelper = TransferService(this)

        mBinding.backButton.setOnClickListener { this.onBackPressed() }
        // The second argument is an empty string; the request helper created here serves both the
        // account lookup and the submission.
        apiRequest = EfPostReqWithUserCredRetrofit(this, "")
        setupCameraButton()
        setupDesignationSpinner()
    }

    /**
     * Launches the camera without an output file, so the result carries only the small bitmap
     * under the "data" extra.
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, cameraRequestCode)
    }

    /**
     * Only a valid form gets as far as the confirmation dialog, and the request goes out only when
     * the user confirms there.
     */
    private fun setupSubmitButton() {

        mBinding.submitButton.setOnClickListener {
            if(validateForm()){

                // Mobile, email and remarks are read at click time, so edits made after the
                // pre-fill are the ones shown and sent.
                val detailsList = mutableListOf<DetailRow>().apply {
                    add(DetailRow("Account No",accNo ))
                    add(DetailRow("Account Name", accName))
                    add(DetailRow("Mobile No", mBinding.mobileInput.text.toString()))
                    add(DetailRow("Designation", selectedDesignation))
                    add(DetailRow("Email", mBinding.emailInput.text.toString()))
                    add(DetailRow("Delivery Branch Name", deliveryBranchName))
                    add(DetailRow("Remarks", mBinding.remarksInput.text.toString()))
                }

                // Show confirmation dialog
                val confirmationDialog = CardServiceConfirmation()
                // The trailing lambda runs on confirmation; a network check inside it decides
                // between submitting and showing a connection alert.
                confirmationDialog.show(
                    context = this,
                    details = detailsList,
                    title = title
                ) {
                    // When user confirms, submit the request
                    if (progressHelper!!.isNetworkAvailable) {
                       submitCardRequest()
                    } else {
                        alertHelper.showAlert(this, "Internet Connection Error", "Please connect to Internet", false)
                    }
                }

            }
        }

    }
    /**
     * Reads designations from the shared cache at setup time; later changes to the cache are not
     * picked up.
     */
    private fun setupDesignationSpinner() {
        val designationItems = database.filterItems
        if(designationItems.isNotEmpty()){

           var items = database.filterItems
           var initial = listOf(    DesignationOption("", "Select a Designation")    )
            // Prepends the placeholder, so spinner position n maps to DesignationList[n] with no
            // offset.
            DesignationList = initial + items!!;
        } else {
            DesignationList = listOf(DesignationOption("", "Select a Designation"))
        }


        // Sized before the adapter is set, because it reads the popup field, not the adapter.
        adjustSpinnerHeight(mBinding.designationSpinner, DesignationList.size)

        mBinding.designationSpinner.adapter = StringSpinnerAdapter(
            this,
            R.layout.item_checkbox_status,
            DesignationList.map { it.name }.toTypedArray(),
            mBinding.designationSpinner
        )

        mBinding.designationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = DesignationList[position]
                // Entries with an empty code, including the placeholder, leave the previous
                // selection unchanged. For example, switching back to the placeholder keeps the
                // last real designation, but validation still fails on position 0.
                if(selectedItem.code.length>0){
                    selectedDesignation = selectedItem.name
                    selectedDesignationCode = selectedItem.code
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Sends the ccaId, photo, branch code, contact fields, remarks, and both designation name and
     * code as form parameters. The helper drives the progress dialog through the showProgressbar
     * and hideProgressbar callbacks.
     */
    private fun submitCardRequest() {
        val params = java.util.ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("ccaId", ccaId))
        params.add(BasicNameValuePair("image", imageBase64))
        params.add(BasicNameValuePair("branchCode", branchCode))
        params.add(BasicNameValuePair("mobileNo", mBinding.mobileInput.text.toString()))
        params.add(BasicNameValuePair("designation", selectedDesignation))
        params.add(BasicNameValuePair("email", mBinding.emailInput.text.toString()))
        params.add(BasicNameValuePair("remarks", mBinding.remarksInput.text.toString()))
        params.add(BasicNameValuePair("designationCode", selectedDesignationCode))

        // The endpoint is relative to the configured base URL.
        val url: String = AppConfig.baseUrl + "info_pull/apply_for_card"
        apiRequest!!.PostForReqData(url, params, object : EfPostReqWithUserCredRetrofit.EfPostResponse {
            override fun getResponse(jsonResponse: String) {

                try {
                    val jsonRoot = JSONObject(jsonResponse)

                    jsonRoot.toString()
                    // Clear the saved card info
                    database.benefitItems.clear();

                    // A success dialog is shown only when the response body parses as JSON; a
                    // parse failure is logged and shows nothing.
                    alertHelper.showAlertWithButton(this@ShinikCardRequestActivity, "", "\u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6! \u0986\u09aa\u09a8\u09be\u09b0 \u0986\u09ac\u09c7\u09a6\u09a8 \u09b8\u09ab\u09b2 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u09f7 \n\u09eb-\u09ed \u0995\u09b0\u09cd\u09ae \u09a6\u09bf\u09ac\u09b8\u09c7\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u0986\u09aa\u09a8\u09be\u09b0 \u0995\u09be\u09b0\u09cd\u09a1 \u09a4\u09c8\u09b0\u09bf \u09b9\u09b2\u09c7 \u0986\u09aa\u09a8\u09be\u0995\u09c7 \u098f\u09b8 \u098f\u09ae \u098f\u09b8 \u098f\u09b0 \u09ae\u09be\u09a7\u09cd\u09af\u09ae\u09c7 \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09ac\u09c7\u0964", "Done", true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


            }

            override fun hideProgressbar() {
                ConnectionHelper.dismissDialog(this@ShinikCardRequestActivity)
            }

            override fun showProgressbar() {
                ConnectionHelper.showDialog(this@ShinikCardRequestActivity)
            }

            // A session-expiry signal from the server routes to logOut, which returns the user to
            // the entry screen.
            override fun needToLogOut() {
                logOut()
            }

            override fun getErrorResponse(warning: String, reason: String) {
                showError(warning)
            }
        })
    }
    /**
     * Checks the camera permission on each tap. If it is missing, the request result in
     * onRequestPermissionsResult starts the camera; if granted, it starts at once.
     */
    private fun setupCameraButton() {
        mBinding.cameraButton.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    permissionRequestCode
                )
            } else {
                launchCamera()
            }
        }
    }

    /**
     * Checks run in order: mobile, email, designation, branch. Only the first failure is reported,
     * either as a field error or as an alert.
     */
    private fun validateForm(): Boolean {
        if (mBinding.mobileInput.getText().isBlank()) {
            mBinding.mobileInput.setError("Mobile No field cannot be left blank.")
            return false
        }
        if (mBinding.emailInput.getText().isBlank()) {
            mBinding.emailInput.setError("Email field cannot be left blank.")
            return false
        }
        // Check if selected position is "Select a designation"
        if (mBinding.designationSpinner.getSelectedItemPosition() === 0) {
            alertHelper.showAlert(
                this,
                "Attention! ",
                "Please, select Your Designation",
                false
            )
            return false
        }
        // Check if selected position is "Select a Delivery Branch"
        if (mBinding.branchSpinner.getSelectedItemPosition() === 0) {
            alertHelper.showAlert(
                this,
                "Attention! ",
                "Please, select Delivery Branch",
                false
            )
            return false
        }



        return true
    }

    /**
     * The fixed "type" and "req_type_code" values define the lookup; the response must contain an
     * accountInfo object with these four string keys, or the JSON exception stops before any field
     * is filled.
     */
    private fun fetchAccountInfo(accountNo: String) {
        val params = java.util.ArrayList<NameValuePair>()
        params.add(BasicNameValuePair("type", "account"))
        params.add(BasicNameValuePair("acc_number", accountNo))
        params.add(BasicNameValuePair("req_type_code", "01"))

        val url: String =
            AppConfig.baseUrl + "info_pull/get_account_info"

        apiRequest!!.PostForReqData(url, params, object : EfPostReqWithUserCredRetrofit.EfPostResponse {
            override fun getResponse(jsonResponse: String) {

                try {
                    val jsonRoot = JSONObject(jsonResponse)
                    val jsAccountInfo = jsonRoot.getJSONObject("accountInfo")
                    val accBal = jsAccountInfo.getString("availableBalance")
                    accName = jsAccountInfo.getString("accName")
                    val mobile = jsAccountInfo.getString("phone")
                    val email = jsAccountInfo.getString("email")

                    mBinding.balanceText.setText("BDT " + accBal)
                    mBinding.accountNameText.setText(accName)
                    // Pre-fills mobile and email, which the user may still edit before submitting.
                    mBinding.mobileInput.setText(mobile)
                    mBinding.emailInput.setText(email)

                // Inside the try block, so branches load only after all account fields parse
                // successfully.
                loadBranches()


                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun showProgressbar() {
                ConnectionHelper.showDialog(this@ShinikCardRequestActivity)
            }

            override fun hideProgressbar() {
                ConnectionHelper.dismissDialog(this@ShinikCardRequestActivity)

            }

            // A logout signal during this lookup is ignored.
            override fun needToLogOut() {
            }

            override fun getErrorResponse(warning: String, reason: String) {
                showError(warning)
            }
        })

    }

    /**
     * Uses only the first cached benefit item. An empty cache skips the account lookup, so the
     * account fields and branches stay empty.
     */
    private fun loadSavedCardInfo() {
        database = AppDataCache.getInstance()

        val cardItems = database.benefitItems
        if(cardItems.isNotEmpty()){

            cardInfoList = database.benefitItems
            ccaId = cardInfoList[0].ccaId
            accNo = cardInfoList[0].accNo

            mBinding.accountNoText.setText(accNo)
            fetchAccountInfo(accNo)
        }

    }

    /**
     * In the foreground it shows a non-cancelable dialog and navigates on OK; when paused it skips
     * the dialog, shows a toast and navigates at once.
     */
    fun logOut() {
        if (resumed) {
            val dialog: Dialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Failed")
                .setContentText("<p>" + resources.getString(R.string.login_another_device) + "</p>")
                .setConfirmText("OK")
                .setConfirmClickListener { sweetAlertDialog ->
                    sweetAlertDialog.dismissWithAnimation()
                    sweetAlertDialog.dismiss()
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so the user cannot
                    // return to this screen with back.
                    startActivity(Intent(this, EBLSKYActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }

            dialog.setCancelable(false)
            dialog.show()
        } else {
            Toast.makeText(this, "Successfully Logged Out", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, EBLSKYActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    // Caps the dropdown height through the spinner's private popup
    fun adjustSpinnerHeight(spinner: Spinner, itemCount: Int) {
        // Reads the spinner's private mPopup field by reflection; any reflection or cast failure
        // is swallowed and leaves the default popup height.
        try {
            val popup = Spinner::class.java.getDeclaredField("mPopup")
            popup.isAccessible = true
            val popupWindow = popup[spinner] as ListPopupWindow

            val itemHeightDp = 42f
            val applyDimension = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, itemHeightDp, resources.displayMetrics
            ).toInt()

            // Each item is 42 dp in pixels. At density 2.0 that is 84 px, so 10 items give 840 px,
            // which is capped to 750 px; the cap is raw pixels, not dp.
            var height = itemCount * applyDimension
            val maxHeight = 750
            if (height > maxHeight) {
                height = maxHeight
            }

            popupWindow.height = height
        } catch (_: NoClassDefFoundError) {
        } catch (_: ClassCastException) {
        } catch (_: NoSuchFieldException) {
        } catch (_: IllegalAccessException) {
        }
    }

    /**
     * While paused the message is dropped, so errors that arrive in the background are never seen.
     */
    fun showError(msg: String) {
        if (resumed) {
            alertHelper.showAlert(this, "Failed", msg, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null intent are checked; the photo hint is hidden before
        // the bitmap itself is checked.
        if (requestCode == cameraRequestCode && data != null) {
            val cameraResponse = data.extras
            if (cameraResponse != null) {
                val bundleInfo = cameraResponse.toString()
            }

            mBinding.photoHintLayout.visibility = View.GONE

            // A missing or non-Bitmap "data" extra gives null, shows a toast and leaves the
            // previous image and Base64 value unchanged.
            val bitmap = data.extras?.get("data") as? Bitmap
            if (bitmap != null) {

                mBinding.photoImage.setImageBitmap(bitmap)

                imageBase64 = BitmapEncoder.encode(bitmap)

            } else {
                Toast.makeText(this, "No image found", Toast.LENGTH_SHORT).show()
            }
        }
        // For request code 55 with RESULT_OK, the otpResult extra is stored and the request is
        // submitted at once, without the confirmation dialog; a null extra becomes the text "null"
        // through the string template.
        if (requestCode == 55 && resultCode == RESULT_OK) {
            otp = "${data!!.getStringExtra("otpResult")}"

            submitCardRequest()
        }
    }

    /**
     * Leaves the screen if "buttonAction" is "1" or there is no network. Otherwise it shows a wait
     * message and stays, and since loadBranches writes "0", back stays blocked while online.
     */
    override fun onBackPressed() {
        if (prefs!!.getString("buttonAction") != "1") {
            if (progressHelper!!.isNetworkAvailable) {
                Toast.makeText(
                    getApplicationContext(),
                    "Please wait while content is loading", Toast.LENGTH_LONG
                ).show()
                return
            }
        }
        finish()
    }

    /**
     * The layout must be bound before initViews, which sets the title and listeners on the
     * binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_shinik_card_request
        )
        initViews()

        // Starts the chain: cached account, then account lookup, then branch load.
        loadSavedCardInfo()
        setupSubmitButton()

    }


    override fun onPause() {
        resumed = false
        super.onPause()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Launches the camera only when the first result is granted; a denial or an empty
            // result shows a toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera()
            } else {
                Toast.makeText(
                    this,
                    "Camera permission is required to use this feature",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Each return to the foreground re-enables alerts and resets the helper's session timer.
     */
    override fun onResume() {
        resumed = true
        alertHelper.resetSessionTimer(getApplicationContext())
        super.onResume()
    }
}
