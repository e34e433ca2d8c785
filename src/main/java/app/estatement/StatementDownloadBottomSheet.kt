/*
 * Shows a bottom sheet where the user picks a date range, and optionally an account, then posts a
 * statement download request and saves the returned contents as a PDF before opening it. When the
 * view is created, onCreateView binds the views and puts today's date on both date buttons. When
 * showAccountPicker is true, it also fills the spinner. The download button checks storage
 * permission, rejects the spinner placeholder and then calls requestStatementDownload. The date
 * buttons' text is state shared between the pickers, which write it, and the request, which reads
 * it. selectedAccId and selectedAccountNo start from the constructor arguments and are replaced by
 * spinner selections.
 */
package app.estatement

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cn.pedant.SweetAlert.SweetAlertDialog

import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit
import com.zenneto.tbl.R
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import app.config.AppConfig
import app.auth.AppDataCache
import app.auth.ConnectionHelper

import data.AccountItem

import adapters2.AccountSpinnerAdapter
import adapters2.FileSaver

import datepicker.DatePickerBuilder

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONObject

/**
 * accountId and accountNo are only the starting values for the selection fields. showAccountPicker
 * decides whether the spinner is shown and whether the sheet takes the full screen height.
 */
class StatementDownloadBottomSheet(
    val appContext: Context,
    private val accountId: String,
    private val accountNo: String,
    private val showAccountPicker: Boolean
) : BottomSheetDialogFragment() {

    private lateinit var downloadStatement: Button
    private lateinit var fromDateBtn: Button
    private lateinit var toDateBtn: Button
    private var accountAdapter: AccountSpinnerAdapter? = null
    private var spinnerContainer: RelativeLayout? = null
    lateinit var df: SimpleDateFormat
    private var accountSpinner: Spinner? = null
    lateinit var fromAccountNum: Array<AccountItem>
    private val accounts = ArrayList<AccountItem>()
    private var retrofitService: EfPostReqWithUserCredRetrofit? = null

    /**
     * With the picker shown, landing on the placeholder at position 0 sets both fields to empty
     * strings, which is why onDownloadClick refuses position 0.
     */
    var selectedAccId: String = accountId
    var selectedAccountNo: String = accountNo


    private val permissionRequestCode = 101
    private val dateFormatPattern = "yyyy-MM-dd"

    /**
     * Called when the request reports needToLogOut. The dialog cannot be cancelled, so its OK
     * button, which leads to goToHomeScreen, is the only way out.
     */
    fun showFailureDialog() {
        val dialog = SweetAlertDialog(appContext, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("Failed")
            .setContentText("<p>${resources.getString(R.string.wentWrong)}</p>")
            .setConfirmText("OK")
            .setConfirmClickListener { goToHomeScreen(it) }
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun goToHomeScreen(sDialog: SweetAlertDialog) {
        sDialog.dismissWithAnimation()
        sDialog.dismiss()
        // CLEAR_TASK together with NEW_TASK starts EBLSKYActivity on a fresh task, so Back cannot
        // return to this sheet.
        startActivity(Intent(appContext, EBLSKYActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.statement_download_bottom_sheet, container, false)

        bindViews(view)
        setupDateFields()
        if (showAccountPicker){
            setupAccountSpinner()
        }

        downloadStatement.setOnClickListener { onDownloadClick(it) }

        return view
    }

    private fun onDownloadClick(view: View) {
        // While a permission request is pending, checkStoragePermission returns false and this
        // click is dropped, so the user must tap again after granting.
        if (!checkStoragePermission()) return

        if (showAccountPicker) {
            // Position 0 is the "Select Source" placeholder added in setupAccountSpinner, not a
            // real account.
            if (accountSpinner!!.selectedItemPosition == 0) {
                showWarning("Please Select an account")
                return
            }
        }

        requestStatementDownload()
    }

    private fun bindViews(view: View) {
        // requestStatementDownload dereferences retrofitService with !!, so bindViews must run
        // before any download click.
        retrofitService = EfPostReqWithUserCredRetrofit(appContext, "")
        downloadStatement = view.findViewById(R.id.download_button)
        fromDateBtn = view.findViewById(R.id.fromDateBtn)
        toDateBtn = view.findViewById(R.id.toDateBtn)
        accountSpinner = view.findViewById(R.id.account_selector_spinner)
        spinnerContainer = view.findViewById(R.id.from_account_spinner_container)
    }

    private fun setupAccountSpinner() {
        spinnerContainer!!.visibility = View.VISIBLE
        // The placeholder goes first so that spinner positions line up with real accounts starting
        // at index 1.
        accounts.add(AccountItem("", "", "Select Source", "", "", "", ""))
        accounts.addAll(AppDataCache.getInstance().accountNumberRecords)
        // Spinner positions index directly into this array snapshot, placeholder included, so
        // position 3 reads the third cached account.
        fromAccountNum = accounts.toTypedArray()
        accountAdapter = AccountSpinnerAdapter(
            appContext,
            R.layout.list_item_account_spinner, fromAccountNum, accountSpinner
        )
        accountSpinner!!.adapter = accountAdapter
        accountSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedAccId = fromAccountNum[position].accountId
                selectedAccountNo = fromAccountNum[position].accountNumber
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setupDateFields() {
        val calendar = Calendar.getInstance()
        // The request reads dates back from the button text, so this pattern and the pickers'
        // pattern must stay the same.
        df = SimpleDateFormat(dateFormatPattern)

        // Both buttons start on today, so the default range covers a single day.
        fromDateBtn.text = df.format(calendar.time)
        toDateBtn.text = df.format(calendar.time)

        fromDateBtn.setOnClickListener { onFromDateClick(it) }
        toDateBtn.setOnClickListener { onToDateClick(it) }
    }

    private fun onFromDateClick(view: View) {
        showFromDatePicker()
    }

    private fun onToDateClick(view: View) {
        showToDatePicker()
    }

    private fun showToDatePicker(){
        // The callback's postDate is formatted with dateFormatPattern and written to the button.
        // viewDate is not used. The from and to pickers are independent of each other.
        val datePicker = DatePickerBuilder(appContext)
            .setPickerType(DatePickerBuilder.PickerType.DATE)
            .setReturnDateCallback(dateFormatPattern, dateFormatPattern
            ) { postDate, viewDate -> toDateBtn.text = postDate }
        datePicker.show()
    }

    private fun showFromDatePicker(){
        val datePicker = DatePickerBuilder(appContext)
            .setPickerType(DatePickerBuilder.PickerType.DATE)
            .setReturnDateCallback(dateFormatPattern, dateFormatPattern
            ) { postDate, viewDate -> fromDateBtn.text = postDate }
        datePicker.show()
    }


    private fun showWarning(warningMessage: String) {
        SweetAlertDialog(appContext, SweetAlertDialog.WARNING_TYPE)
            .setTitleText("Warning")
            .setContentText(warningMessage)
            .setConfirmText("OK")
            .setConfirmClickListener { sDialog: SweetAlertDialog -> dismissDialog(sDialog) }
            .show()
    }

    private fun dismissDialog(sDialog: SweetAlertDialog) {
        sDialog.dismiss()
    }

    private fun checkStoragePermission(): Boolean {
        // On Android 14 and above it returns true without checking or requesting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true // Storage permission is not requested on Android 14 and above
        }
        val hasPermission = ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasPermission) {
            // Get the current activity and request permissions
            val activity = requireContext() as android.app.Activity
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                permissionRequestCode
            )
            // Returning false stops onDownloadClick before any request is sent.
            return false
        }

        return true
    }



    private fun requestStatementDownload() {
        // The dates are sent exactly as shown on the buttons, in yyyy-MM-dd form, together with
        // the selected account id and the download flag "1".
        val postParams: MutableList<NameValuePair> = ArrayList()
        postParams.add(BasicNameValuePair("accId", selectedAccId))
        postParams.add(BasicNameValuePair("from_date", fromDateBtn.text.toString()))
        postParams.add(BasicNameValuePair("to_date", toDateBtn.text.toString()))
        postParams.add(BasicNameValuePair("download", "1"))

        // The endpoint path is appended to AppConfig.baseUrl, so the base must end with a
        // separator.
        val requestUrl = AppConfig.baseUrl + "info_pull/get_account_statement"

        retrofitService!!.PostForReqData(
            requestUrl,
            postParams,
            object : EfPostReqWithUserCredRetrofit.EfPostResponse {
                override fun showProgressbar() {
                    // The progress dialog is shown when the request starts and dismissed through
                    // hideProgressbar.
                    ConnectionHelper.showDialog(appContext)
                }

                override fun hideProgressbar() {
                    ConnectionHelper.dismissDialog(appContext)
                }

                override fun getErrorResponse(warning: String, reason: String) {
                    // Only the warning text is shown. The reason argument is not displayed.
                    showWarning(warning)
                }

                override fun getResponse(response: String) {
                    try {
                        val jData = JSONObject(response)
                        // The timestamp has one-second resolution, so two downloads of the same
                        // account within the same second get the same file name.
                        val currentDateandTime = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        // The response must contain data.fileContents. A missing key throws a
                        // JSONException, which the catch below absorbs.
                        val fileContents = jData.getJSONObject("data").getString("fileContents")
                        val fileName = "Acme-eStatement-$selectedAccountNo-$currentDateandTime.pdf"
                        // FileSaver writes the contents under fileName, and the File it returns is
                        // handed to PdfOpener with the title "eStatement".
                        val file = FileSaver.saveFile(requireContext(), fileContents, fileName)
                        PdfOpener.openPdf(requireContext(), file, "eStatement")
                    } catch (e: Exception) {
                        // Any exception from parsing, saving or opening ends here and goes no
                        // further.
                        e.toString()
                    }
                }

                override fun needToLogOut() {
                    // A logout response leads to the non-cancellable failure dialog and a restart
                    // at EBLSKYActivity.
                    showFailureDialog()
                }
            })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, because only one permission is requested. Either
            // outcome just shows a toast and does not retry the download.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(appContext, "Permission Granted", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(appContext, "Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog as? BottomSheetDialog
        // design_bottom_sheet is the Material container view that holds the sheet's content, so
        // the background and height are applied to it.
        val bottomSheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.background = ContextCompat.getDrawable(requireContext(), R.drawable.top_round_white)

        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        // For example, a 2000-pixel-tall screen gives 1100 pixels here.
        val desiredHeight = (screenHeight * 0.55).toInt()

        val layoutParams = bottomSheet?.layoutParams
        // Without the account picker the sheet uses 55% of the screen height; with the picker it
        // uses the full height.
        layoutParams?.height = if (!showAccountPicker) desiredHeight else screenHeight
        bottomSheet?.layoutParams = layoutParams
    }
}
