/*
 * Runs a form that opens a DPS scheme from one of the user's accounts, with every step wired
 * through listeners on the bound views. Picking a source account fetches its balance, and picking
 * a category radio button does two things: ProductLoader downloads the products on a worker
 * thread, and the branches are then fetched by Retrofit and filtered to the same type. Choosing a
 * product fills the tenure and installment spinners, and once both have a real choice the maturity
 * amount is requested. Next validates the form, shows a confirmation sheet and requests an OTP;
 * the OTP screen's result (request code 55) then triggers createScheme, which saves the receipt
 * PDF and opens the success screen. The selection fields (accNo, productCode, tenure, branchCode,
 * otpChannel, otpId and the others) are written by the listeners and read by the later requests,
 * so each request sends whatever was last selected.
 */
package dps

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import data.AccountItem
import storage.PreferenceStore
import data.AccountDetails
import cn.pedant.SweetAlert.SweetAlertDialog
import com.zenneto.tbl.MainActivityScreen.MainActivity
import com.zenneto.tbl.Network.ApiService
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit
import com.zenneto.tbl.R
import com.zenneto.tbl.SuccessFailedActivity
import com.zenneto.tbl.banking.register.RegisterOTPActivity
import com.zenneto.tbl.banking.servicerequest.BranchListModel
import com.zenneto.tbl.banking.servicerequest.BranchModel
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity
import adapters2.AccountSpinnerAdapter
import adapters2.CardServiceConfirmation
import adapters2.FileSaver
import adapters2.OtpCallback
import adapters2.PaymentCallback
import adapters2.StringSpinnerAdapter
import adapters2.TransferService
import app.config.AppConfig
import app.binding.DpsFormBinding
import app.auth.AppDataCache
import app.auth.ConnectionHelper
import app.auth.DialogHelper
import app.auth.EncryptedRequestTask
import app.auth.HttpClient
import app.auth.RetrofitProvider
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.math.BigDecimal
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import models.DetailRow
import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject
import app.estatement.PdfOpener
import picker.BranchPickerDialog
import picker.FormViewModel
import picker.PopupHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import terms.TermsLoader

class AccountFragment : Fragment() {

    /**
     * Inflated in onCreateView before initViews runs; every view access in the class goes through
     * it, so nothing may touch the views before that point.
     */
    private lateinit var mBinding: DpsFormBinding
    /**
     * Rebuilt from dpsTypes on each successful product load; index 0 is always the "Select a DPS
     * Type" placeholder.
     */
    lateinit var productArray: Array<DpsProduct>
    /**
     * Used only by requestOtp to generate the OTP; it is created in initViews, which the non-null
     * assertion in requestOtp relies on.
     */
    private var mTransferRequest: TransferService? = null

    /**
     * Besides being handed to the loaders, it carries the "buttonAction" flag: ProductLoader
     * writes "0" while it runs and "1" when done, and goBack reads it.
     */
    private var prefs: PreferenceStore? = null

    private var connector: HttpClient? = null
    private var postRequest: EfPostReqWithUserCredRetrofit? = null
    lateinit var adapterFromAcc: AccountSpinnerAdapter
    lateinit var fromAccountNum: Array<AccountItem>
    /**
     * A separate TransferService instance, used only for the source-account balance lookup.
     */
    var balanceService: TransferService? = null

    /**
     * Assigned in the source-account listener, even for the placeholder row (then an empty
     * string); reading it before any selection has been reported throws.
     */
    lateinit var accNo: String
    var accountType: String? = null
    var sourceAccount: String? = null
    /**
     * Holds "sms", "email" or "" as set by the two toggles, and is sent both with the OTP request
     * and with create_scheme.
     */
    var otpChannel: String? = null
    /**
     * Filled by the onOtpId callback, then passed to the OTP screen and echoed back to the server
     * in createScheme.
     */
    var otpId: String? = null
    var pendingValue: String? = null
    var pendingText: String? = null
    /**
     * The toggle handlers keep these two flags mutually exclusive, and validateInputs requires one
     * of them to be true.
     */
    private var smsSelected: Boolean = false
    private var emailSelected: Boolean = false
    /**
     * Set in onActivityResult just before createScheme reads it; createScheme is not reached any
     * other way.
     */
    lateinit var otpResult: String
    var otpType: String = "ea_fund_transfer"
    val title: String = "Open DPS"
    var dialogHelper: DialogHelper = DialogHelper()

    var progressHelper: ConnectionHelper? = null
    private var fromAccounts: ArrayList<AccountDetails> = arrayListOf()
    private var accountEntries: ArrayList<AccountItem> = arrayListOf()
    var dpsTypes: ArrayList<DpsProduct> = arrayListOf()
    /**
     * Kept as text: it starts at "0.00" and becomes balance.toString() after a lookup.
     * bindNextButton and validateInputs parse it as a number, and choosing the placeholder account
     * again does not reset it.
     */
    var availableBalance: String? = "0.00"
    /**
     * Gates the alerts in showError and showFailureOrLogout; this class only sets it at its
     * declaration.
     */
    private var isLoggedIn: Boolean = true
    /**
     * Filled by fetchBranches and shared by reference with the picker adapter and the view model.
     */
    var branchList: ArrayList<BranchModel> = arrayListOf()
    /**
     * Written by the branch picker and cleared on every category change; validateInputs rejects a
     * blank branchCode.
     */
    var branchName: String = ""
    var branchCode: String = ""

    /**
     * Passed by reference to ProductLoader, which clears and refills it with the unfiltered
     * download.
     */
    private var dpsProducts: ArrayList<DpsProduct> = ArrayList()
    /**
     * These three are set by the product and tenure spinners and read by fetchMaturityAmount and
     * createScheme.
     */
    var productCode: String = ""
    var productName: String = ""
    var tenure: String = ""
    /**
     * Each pair is (code, label): the label is shown and the code becomes tenure. Index 0 is ("0",
     * "Select a Tenure") once a product is chosen.
     */
    var tenureOptions: MutableList<Pair<String, String>> = ArrayList()
    /**
     * Amount strings shown in spinnerAmount, with the prompt text at index 0 after a product is
     * chosen.
     */
    var installmentOptions: MutableList<String> = mutableListOf("")
    var productAdapter: ProductSpinnerAdapter? = null

    private val viewModel: FormViewModel by viewModels()

    private lateinit var termsDialog: Dialog
    /**
     * Built in setupBranchPicker; observeBranches and bindSubmitButton both use it, so they must
     * run after it.
     */
    private lateinit var dialogRcvAdapter: BranchPickerDialog

    /**
     * The adapter wraps branchList, and each row shows the branch name in tvTitle. Tapping a
     * branch closes the popup, records its name and code, and writes the name into etBranch so the
     * field shows the choice.
     */
    private fun setupBranchPicker() {
        // 1️⃣ setup branch list adapter
        dialogRcvAdapter = BranchPickerDialog(
            branchList,
            { item, view, isHeader ->
                view.findViewById<TextView>(R.id.tvTitle)?.text = item.branchName
            }
        ) { branch ->
            PopupHelper.dismiss()
            branchName = branch.branchName
            branchCode = branch.branchCode
            mBinding.etBranch.setText(branchName)
        }

    }

    // Branch field → show the branch picker popup
    private fun bindSubmitButton() {
        mBinding.etBranch.setOnClickListener {
            // Pushes the current branchList into the view model so the observer set up in
            // observeBranches can refresh the picker's rows before the popup is shown.
            viewModel.setBranches(branchList)

            PopupHelper.show(
                requireContext(),
                customView = dialogRcvAdapter
            ) { }
        }
    }

    /**
     * TermsLoader is given the "terms_conditions_dps" key and runs on a new thread. Its callback
     * builds a full-screen dialog: accepting just closes it, while cancelling also leaves the form
     * through goBack.
     */
    private fun showTermsDialog(){

        val terms = TermsLoader(requireActivity(), prefs, "terms_conditions_dps", connector
        ) { result ->
            termsDialog = Dialog(
                requireContext(),
                android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
            )
            termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            termsDialog.setContentView(R.layout.terms_conditions_dialog)
            termsDialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val btnaccept =
                termsDialog.findViewById<AppCompatButton>(R.id.btnaccept)
            val btncancel =
                termsDialog.findViewById<AppCompatButton>(R.id.btnCancel)
            val tv_tncContentText =
                termsDialog.findViewById<TextView>(R.id.tv_tncContentText)
            // The loaded terms arrive as HTML and are rendered as styled text rather than shown as
            // raw markup.
            tv_tncContentText.text = Html.fromHtml(result)
            btnaccept.setOnClickListener { termsDialog.dismiss() }
            btncancel.setOnClickListener {
                termsDialog.dismiss()
                // goBack may refuse with a toast while content is still loading, in which case the
                // dialog closes but the form stays.
                goBack()
            }
            termsDialog.show()
        }
        val fundTerms = Thread(terms)
        fundTerms.start()
    }

    /**
     * Both listeners call fetchMaturityAmount only when both spinners are past their prompt row,
     * so whichever spinner completes the pair triggers the request. For example, if tenure is at 2
     * and the amount moves from 0 to 3, the amount listener sees 3 and 2 and fetches; if the
     * amount is still 0, nothing is sent.
     */
    private fun setupSpinnerListeners() {
        mBinding.spinnerTenure.apply {
            //apply listener
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Updated before the position check, so choosing the prompt row sets tenure to
                    // its code "0".
                    tenure = tenureOptions[position].first
                    if (position != 0) {
                        if (mBinding.spinnerAmount.selectedItemPosition != 0 && mBinding.spinnerTenure.selectedItemPosition != 0) {
                            fetchMaturityAmount()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        mBinding.spinnerAmount.apply {
            //apply listener
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (position != 0) {
                        if (mBinding.spinnerAmount.selectedItemPosition != 0 && mBinding.spinnerTenure.selectedItemPosition != 0) {
                            fetchMaturityAmount()
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    /**
     * type is "I" or "C", as passed by loadDpsTypes. The loading dialog is shown before the call
     * and dismissed on both success and failure. A failed call, an error status or an empty body
     * leaves branchList as it was.
     */
    private fun fetchBranches(type: String) {
        val apiInterface = RetrofitProvider.getRetrofit(requireContext()).create(ApiService::class.java)
        val call = apiInterface.getAllBranches()
        ConnectionHelper.showDialog(requireContext())
        call.enqueue(object : Callback<BranchListModel?> {
            override fun onResponse(
                call: Call<BranchListModel?>,
                response: Response<BranchListModel?>
            ) {
                ConnectionHelper.dismissDialog(requireContext())
                if (response.isSuccessful) {
                    val res = response.body()
                    if (res != null) {
                        // The list is cleared only once a body is in hand, so a failed refresh
                        // keeps the previous branches.
                        branchList.clear()

                        // ✅ Filter for the branch type
                        val onTypes = res.branch
                            .filter { it.branchType!!.equals(type, ignoreCase = true) && it.isSchemeAllowed.startsWith("1") }

                        // ✅ Map to dialog items
                        val items = onTypes.map { b ->
                            BranchModel(b.branchName, b.branchCode)
                        }

                        // The picker adapter shares this list, but its rows are refreshed only
                        // when bindSubmitButton passes the list through the view model.
                        branchList.addAll(items)
                    }
                }
            }

            override fun onFailure(call: Call<BranchListModel?>, t: Throwable) {
                ConnectionHelper.dismissDialog(requireContext())
            }
        })
    }

    private fun bindNextButton() {
        // Only a form that passes validateInputs reaches the confirmation sheet; confirming it
        // starts the OTP request, and cancelling sends nothing.
        mBinding.btnNext.setOnClickListener { view ->
            if (validateInputs()) {

                val details = arrayListOf<DetailRow>()
                details.add(DetailRow("Source Account Name", fromAccounts[0].name))
                details.add(DetailRow("Source Account No", accNo))
                // Both values are parsed from text. For example, a balance of "5000.0" and an
                // installment of "1000" give 4000.0 for the "available after transfer" row.
                val availAmnt: Double = availableBalance!!.toDouble()
                val requestedAmnt: Double = mBinding.spinnerAmount.selectedItem.toString().toDouble()
                val amnt_after_trnfer: Double = availAmnt - requestedAmnt
                details.add(DetailRow("DPS Product Name", productName))
                details.add(DetailRow("Tenure", mBinding.spinnerTenure.selectedItem.toString()))
                details.add(DetailRow("Branch", branchName))
                // Shows whatever tvMaturityAmount currently holds, which is the last value
                // fetchMaturityAmount wrote.
                details.add(DetailRow("Maturity Amount", "BDT ${mBinding.tvMaturityAmount.text}"))
                details.add(DetailRow("Available Balance", "BDT ${AppConfig.formatAmount(availableBalance)}"))
                details.add(DetailRow("Monthly Installment Amount", "BDT ${AppConfig.formatAmount(mBinding.spinnerAmount.selectedItem.toString())}"))
                details.add(DetailRow("Amount available after transfer", "BDT ${AppConfig.formatAmount(amnt_after_trnfer.toString())}"))

                val alertForAmount = CardServiceConfirmation()
                alertForAmount.show(
                    requireContext(),
                    details,
                    title
                ) {
                    requestOtp()
                }
            }
        }
    }

    /**
     * Posts the product code, tenure code and installment amount to info_pull/get_maturity_amount.
     * A usable "amount" reveals layoutMaturity and shows the value. A request error, or an amount
     * that is blank or JSON null, shows the same failure alert.
     */
    private fun fetchMaturityAmount() {
        val url = AppConfig.baseUrl + "info_pull/get_maturity_amount"
        val parameter = ArrayList<BasicNameValuePair>(20)
        parameter.add(BasicNameValuePair("product_code",productCode))
        parameter.add(BasicNameValuePair("tenure",tenure))
        parameter.add(BasicNameValuePair("installment_amount",mBinding.spinnerAmount.selectedItem.toString()))

        EncryptedRequestTask(requireContext(), url, parameter, object : EncryptedRequestTask.ResponseListener {
            override fun getErrorResponse(warning: String, reason: String) {
                ConnectionHelper.dismissDialog(requireContext())
                showError("Sorry, Enable to calculate maturity amount")
            }

            override fun getResponse(jsonResponse: String) {

                try {
                    val obj = JSONObject(jsonResponse)

                    obj.toString()
                    // On Android, org.json returns the text "null" for a JSON null value, which is
                    // why the literal comparison below is needed; a missing key throws and is only
                    // logged.
                    val amount=obj.getString("amount").toString()
                    if (amount != "null" && !amount.isBlank()){
                        mBinding.layoutMaturity.visibility = View.VISIBLE

                        mBinding.tvMaturityAmount.text=amount.toString()

                    }else{
                        showError("Sorry, Enable to calculate maturity amount")
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun showProgressbar() {
                ConnectionHelper.showDialog(requireContext())
            }

            override fun hideProgressbar() {
                ConnectionHelper.dismissDialog(requireContext())
            }
        })
    }

    /**
     * Asks TransferService for an OTP tied to otpType, the chosen channel and the source account.
     * A session problem goes to showFailureOrLogout, and a plain error goes to showError.
     */
    private fun requestOtp() {
        mTransferRequest!!.generateOtp(
            requireContext(),
            otpType,
            otpChannel,
            accNo,
            accountType,
            object : OtpCallback {
                override fun onError(warning: String) {
                    showError(warning)
                }

                override fun onLogOut() {
                    showFailureOrLogout()
                }

                // Only a returned OTP id moves the flow on: the id is stored and the OTP screen is
                // opened with it.
                override fun onOtpId(newOtpId: String) {
                    otpId = newOtpId
                    val intent = Intent(requireContext(), RegisterOTPActivity::class.java)
                    intent.putExtra("extra_intent", true)
                    intent.putExtra("channel", otpChannel)
                    intent.putExtra("text", "OTP for " + title)
                    intent.putExtra("otp_id", otpId)
                    intent.putExtra("otpType", otpType)
                    // Request code 55 is matched in onActivityResult, which continues to
                    // createScheme only on RESULT_OK.
                    startActivityForResult(intent, 55)
                }

                override fun hideProgressbar() {
                    ConnectionHelper.dismissDialog(requireContext())
                }

                override fun showProgressbar() {
                    ConnectionHelper.showDialog(requireContext())
                }
            }
        )
    }

    /**
     * Creates the helpers first, because the listeners set up afterwards assume they exist. It
     * then fills the source-account spinner, wires every control, shows the terms dialog and
     * prepares the branch picker.
     */
    private fun initViews() {

        mTransferRequest = TransferService(requireContext())

        prefs = PreferenceStore(requireContext())
        progressHelper = ConnectionHelper(requireContext())
        balanceService = TransferService(requireContext())
        connector = HttpClient()
        postRequest = EfPostReqWithUserCredRetrofit(requireContext(),"")

        // The cast throws if the cache returns a list type other than ArrayList.
        fromAccounts = AppDataCache.getInstance().getAccountEntries() as ArrayList<AccountDetails>
        accountEntries.clear()
        // The placeholder takes index 0, so the spinner listener and validateInputs treat position
        // 0 as "no account chosen".
        accountEntries.add(AccountItem("", "", "Select Source","","", "",""))
        accountEntries.addAll(AppDataCache.getInstance().getAccountNumberActive())

        fromAccountNum = accountEntries.toTypedArray()
        // The count includes the placeholder, so the popup is sized for every row that can be
        // shown.
        adjustSpinnerHeight(mBinding.spinnerFromAccount, fromAccountNum.size)

        adapterFromAcc = AccountSpinnerAdapter(
            requireContext(),
            R.layout.spinner_text,
            fromAccountNum,
            mBinding.spinnerFromAccount
        )

        //source accounts spinner
        mBinding.spinnerFromAccount.adapter = adapterFromAcc

        setupFromAccountSpinner()

        bindRadioGroup()

        mBinding.tvHeader.setText(title)

        mBinding.btnBack.setOnClickListener {
            goBack()
        }

        setupSmsEmailToggles()
        bindNextButton()

        // The terms dialog appears each time the view is created, and cancelling it leaves the
        // form.
        showTermsDialog()
        // Must come before observeBranches and bindSubmitButton, since both touch the lateinit
        // dialogRcvAdapter.
        setupBranchPicker()
        observeBranches()
        bindSubmitButton()
    }
    /**
     * Each list the view model emits replaces the picker's data, keyed by branchCode, and rebinds
     * the names; a null emission throws at list!!.
     */
    private fun observeBranches() {
        viewModel.getBranches().observe(viewLifecycleOwner) { list ->
            dialogRcvAdapter.updateData(
                list!!,
                { it.branchCode },
                { item, view, _ ->
                    view.findViewById<TextView>(R.id.tvTitle).apply {
                        text = item.branchName
                    }
                }
            )
        }
    }


    /**
     * Gathers the stored form state: branch code (sent as both branch_code and sol), product,
     * tenure code, the installment (sent as both installment_amount and amount), source account id
     * and the OTP fields. It then posts them to fund_transfer/create_scheme.
     */
    private fun createScheme() {
        val url = AppConfig.baseUrl + "fund_transfer/create_scheme"
        val parameter = ArrayList<BasicNameValuePair>(20)
        parameter.add(BasicNameValuePair("branch_code",branchCode))
        parameter.add(BasicNameValuePair("sol",branchCode))
        parameter.add(BasicNameValuePair("product_code",productCode))
        parameter.add(BasicNameValuePair("product_name",productName))
        parameter.add(BasicNameValuePair("term",tenure))
        parameter.add(BasicNameValuePair("installment_amount",mBinding.spinnerAmount.selectedItem.toString()))
        parameter.add(BasicNameValuePair("amount",mBinding.spinnerAmount.selectedItem.toString()))
        parameter.add(BasicNameValuePair("from_account",sourceAccount))
        parameter.add(BasicNameValuePair("otp_id",otpId))
        parameter.add(BasicNameValuePair("otpType",otpType))
        parameter.add(BasicNameValuePair("otp",otpResult))
        parameter.add(BasicNameValuePair("otp_channel",otpChannel))

        EncryptedRequestTask(requireContext(), url, parameter, object : EncryptedRequestTask.ResponseListener {
            override fun getErrorResponse(warning: String, reason: String) {
                ConnectionHelper.dismissDialog(requireContext())
                showError(warning)
            }

            override fun getResponse(jsonResponse: String) {

                try {
                    val obj = JSONObject(jsonResponse)

                    obj.toString()

                    // Every key read here is required; a missing one throws JSONException and
                    // jumps to the catch below.
                    val trnReference = obj.getString("trnReference")
                    val schemeNo = obj.getString("schemeNo")
                    val accountInfo = obj.getJSONObject("accountInfo")
                    val message = accountInfo.getString("Message")
                    val fileData = obj.getString("FILE")
                    // The timestamp (pattern yyyyMMdd_HHmmss) keeps each saved receipt name
                    // distinct.
                    val fileName = "DPS Opening Receipt-" +
                            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) +
                            ".pdf"

                    // The FILE text is handed to FileSaver along with the name, and the returned
                    // File is what the success step opens as a PDF.
                    val file = FileSaver.saveFile(requireContext(), fileData!!, fileName)


                    openSuccessScreen(trnReference,message!!,schemeNo!!,file)

                } catch (e: JSONException) {
                    e.printStackTrace()
                    // This runs after a response has already arrived, so the message asks the user
                    // to check their accounts instead of retrying blindly.
                    showError("Unable to confirm the DPS opening status. Please check your accounts before trying again.")
                }
            }

            override fun showProgressbar() {
                ConnectionHelper.showDialog(requireContext())
            }

            override fun hideProgressbar() {
                ConnectionHelper.dismissDialog(requireContext())
            }
        })
    }

    /**
     * Maps "Islamic" to "I" and every other label to "C". It starts ProductLoader and installs the
     * product spinner listener. The loader's callback runs only when products loaded without error
     * and the list is not empty, so branches are fetched only in that case too.
     */
    private fun loadDpsTypes(category: String) {

        val dpsType = if (category == "Islamic") "I" else "C"
        val dpsProductLoader = ProductLoader(
            requireActivity(),
            prefs,
            connector = connector,
            products = dpsProducts
        ) {
            mBinding.layoutProduct.visibility = View.VISIBLE

            // Reset first so a reload for another category does not pile onto the previous list.
            dpsTypes.clear()

            // ✅ Add default
            dpsTypes.add(
                DpsProduct(
                    productName = "Select a DPS Type",
                    installmentAmount = ArrayList(),
                    termValue = ArrayList()
                )
            )

            // ✅ Load branches for the same category
            fetchBranches(dpsType)

            // ✅ Filter by type
            val filtered = it
                .filter { prod -> prod.serviceType!!.equals(dpsType, ignoreCase = true) }
                .map { prod ->
                    DpsProduct(
                        categoryName = prod.categoryName,
                        productName = prod.productName,          // display name
                        productId = prod.productId,
                        productCode = prod.productCode,      // value code
                        installmentAmount = prod.installmentAmount,
                        termValue = prod.termValue
                    )
                }

            // ✅ Add filtered list
            dpsTypes.addAll(filtered)

            // The placeholder sits at index 0 and the filtered products follow, which is the
            // layout the product listener relies on.
            productArray = dpsTypes.toTypedArray()

            productAdapter = ProductSpinnerAdapter(
                requireContext(),
                R.layout.spinner_text,
                productArray,
                mBinding.spinnerProduct
            )

            mBinding.spinnerProduct.adapter = productAdapter
            adjustSpinnerHeight(mBinding.spinnerProduct, productArray.size)
        }

        // The network read runs off the main thread, and ProductLoader posts its results back
        // through its Handler.
        Thread(dpsProductLoader).start()

        // Position 0 hides the tenure section. Any other position rebuilds both option lists with
        // a prompt at index 0, records the product's code and name, and installs fresh tenure and
        // amount adapters, so old selections never carry across products.
        mBinding.spinnerProduct.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                if (pos != 0) {
                    tenureOptions.clear()
                    installmentOptions.clear()
                    tenureOptions = mutableListOf(Pair("0", "Select a Tenure"))
                    installmentOptions = mutableListOf("Select Monthly Installment Amount")
                    mBinding.layoutTenure.visibility = View.VISIBLE
                    // The adapter's row at pos matches dpsTypes[pos], because productArray was
                    // built from that list.
                    val prod = productAdapter!!.getItem(pos) as DpsProduct
                    productCode = prod.productCode!!
                    productName = prod.productName.toString()
                    // Copies the product's (code, label) term pairs after the prompt, so spinner
                    // position n maps to tenureOptions[n].
                    tenureOptions.addAll(
                        prod.termValue
                            .map { Pair(it.first, it.second) }
                    )

                    // ✅ Set tenure spinner
                    mBinding.spinnerTenure.adapter = StringSpinnerAdapter(
                        requireContext(),
                        R.layout.spinner_text,
                        tenureOptions.map { it.second }.toTypedArray(),
                        mBinding.spinnerTenure
                    )

                    installmentOptions.addAll(prod.installmentAmount)

                    // ✅ Set installment spinner
                    mBinding.spinnerAmount.adapter = StringSpinnerAdapter(
                        requireContext(),
                        R.layout.spinner_text,
                        installmentOptions.toTypedArray(),
                        mBinding.spinnerAmount
                    )

                } else {
                    mBinding.layoutTenure.visibility = View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    fun setupSmsEmailToggles() {
        mBinding.ivSms.setOnClickListener { onSmsChecked(this,it) }
        mBinding.ivEmail.setOnClickListener { onEmailChecked(this,it) }
    }
    /**
     * Unless buttonAction is "1", a busy progressHelper blocks leaving with a toast. Otherwise the
     * top back-stack entry is popped, and if the stack is empty nothing happens.
     */
    fun goBack() {
        val action = prefs!!.getString("buttonAction")
        if (action != "1") {
            if (progressHelper!!.isLoading()) {
                Toast.makeText(
                    requireContext(),
                    "Please wait while content is loading",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
        }
        val fm = getFragmentManager()
        val count = fm!!.getBackStackEntryCount()
        if (count > 0) {
            fm.popBackStack()
        }
    }

    /**
     * Toggles SMS. Turning it on sets the channel to "sms" and switches email off, so at most one
     * channel is ever selected; turning it off leaves otpChannel empty.
     */
    private fun onSmsChecked(self: AccountFragment, it: View) {
        if (self.smsSelected) {
            otpChannel = ""
            mBinding.ivSms.setImageResource(R.drawable.ic_check_black_94_24)
            smsSelected = false
        } else {
            otpChannel = "sms"
            mBinding.ivSms.setImageResource(R.drawable.ic_check_b94_24)
            smsSelected = true
            if (emailSelected) {
                //SMS is checked, unchecking email...
                emailSelected = false
                mBinding.ivEmail.setImageResource(R.drawable.ic_check_black_24)
            }
        }
    }

    /**
     * Every selection, placeholder included, overwrites accNo, sourceAccount (the item's
     * accountId) and accountType. Only a real account triggers the balance lookup, and position 0
     * resets just the balance label.
     */
    private fun setupFromAccountSpinner() {

        mBinding.spinnerFromAccount.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                var acc = adapterFromAcc.getItem(position) as AccountItem
                accNo = acc.accountNumber
                sourceAccount = acc.accountId
                accountType = acc.accountType

                // ✅ Fetch balance if a real account selected
                if (position > 0) {
                    balanceService!!.fetchAccountInfo(
                        sourceAccount,
                        acc.accountType,
                        accNo, object : PaymentCallback {
                        override fun onBalance(balance: Double, charge: String, vat: String) {
                        // The balance is kept as text, for example 12500.5 becomes "12500.5", and
                        // later parsed back for the balance checks.
                        availableBalance = balance.toString()
                    }
                        override fun onError(message: String) = showError(message)
                        override fun hideProgressbar() = ConnectionHelper.dismissDialog(requireContext())
                        override fun onLogOut() = showFailureOrLogout()
                        override fun showProgressbar() = ConnectionHelper.showDialog(requireContext())
                    })
                }
                if (position == 0) {
                    // Select option reset
                    mBinding.tvBalance.text = "BDT 0.00"

                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Any change of category goes through onRadioChanged.
     */
    private fun bindRadioGroup() {
        mBinding.rgCategory.setOnCheckedChangeListener { group, checkedId ->
            onRadioChanged(this@AccountFragment, group, checkedId)
        }
    }

    /**
     * Branches are filtered by category, so the chosen branch is cleared before products are
     * reloaded, using the checked button's label as the category.
     */
    private fun onRadioChanged(self: AccountFragment, group: RadioGroup, checkedId: Int) {
        val radioButton = mBinding.root.findViewById<RadioButton>(checkedId)

        if (!checkedId.toString().isBlank()) {
            branchCode = ""
            branchName =  ""
            mBinding.etBranch.setText("")
            loadDpsTypes(radioButton.text.toString())
        }else{
            mBinding.layoutProduct.visibility = View.GONE
        }
    }

    /**
     * The checks run in order, and the first failure shows its alert and returns false. After the
     * selections come the balance check and then the channel check.
     */
    private fun validateInputs(): Boolean {
        return when {
            // Source account spinner

            mBinding.spinnerFromAccount.selectedItemPosition == 0 -> {
                dialogHelper.showAlert(requireContext(), "Attention! ","Please, select from account", false)
                false
            }

            branchCode.isEmpty() || branchCode.isBlank() -> {
                dialogHelper.showAlert(requireContext(), "Attention! ", "Please, select Branch", false)
                false
            }

            mBinding.spinnerProduct.selectedItemPosition == 0 -> {
                dialogHelper.showAlert(requireContext(), "Attention! ", "Please, select a DPS Product", false)
                false
            }

            mBinding.spinnerTenure.selectedItemPosition == 0 -> {
                dialogHelper.showAlert(requireContext(), "Attention! ", "Please, select Tenure", false)
                false
            }

            mBinding.spinnerAmount.selectedItemPosition == 0 -> {
                dialogHelper.showAlert(requireContext(), "Attention! ", "Please, select Amount", false)
                false
            }

            else -> {
                // BigDecimal makes the comparison exact on the parsed values. For example, a
                // balance of "800.0" against an installment of "1000" triggers the
                // insufficient-balance alert.
                val availAmnt: BigDecimal = BigDecimal.valueOf(availableBalance.toString().toDouble())
                val requestedAmnt = BigDecimal.valueOf(mBinding.spinnerAmount.selectedItem.toString().toDouble())
                if (availAmnt < requestedAmnt) {
                    dialogHelper.showAlert(requireContext(), "Attention! ", "Insufficient balance", false)
                    false
                } else if (smsSelected || emailSelected) {
                    true
                } else {
                    Toast.makeText(requireContext(), "Please Select OTP channel", Toast.LENGTH_SHORT).show()
                    false
                }
            }
        }
    }

    /**
     * Closes the alert and restarts at EBLSKYActivity. NEW_TASK together with CLEAR_TASK empties
     * the current task, so Back cannot return to this form.
     */
    private fun onLogoutConfirmed(self: AccountFragment, dialog: SweetAlertDialog) {
        dialog.dismissWithAnimation()
        dialog.dismiss()
        startActivity(
            Intent(requireContext(), EBLSKYActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }

    /**
     * Mirror of onSmsChecked for email: turning it on sets the channel to "email" and switches SMS
     * off.
     */
    private fun onEmailChecked(self: AccountFragment, v: View) {
        if (emailSelected) {
            otpChannel = ""
            mBinding.ivEmail.setImageResource(R.drawable.ic_check_black_24)
            emailSelected = false
        } else {
            otpChannel = "email"
            mBinding.ivEmail.setImageResource(R.drawable.ic_check_b24)
            emailSelected = true
            if (smsSelected) {
                // Email is checked, unchecking SMS...
                smsSelected = false
                mBinding.ivSms.setImageResource(R.drawable.ic_check_black_94_24)
            }
        }
    }

    // Downloads the DPS product list on a worker thread and reports back on the main thread
    private class ProductLoader(
        private val activity: Activity,
        private val prefs: PreferenceStore?,
        private val productsPath: String? = "api/get_scheme_products?category_code=dps",
        private val connector: HttpClient?,
        private val products: ArrayList<DpsProduct>,
        private val onListGet: (List<DpsProduct>) -> Unit // callback to submit list
    ) : Runnable {

        /**
         * "" means success, while "JSONException" and "Exception" tell the posted UI step which
         * alert to show.
         */
        private var failure: String = ""
        private var alert: DialogHelper = DialogHelper()
        /**
         * A Handler made with no looper argument binds to the thread that constructs it;
         * loadDpsTypes builds the loader on the main thread, so posted blocks run there.
         */
        private val handler = Handler()
        private var inputStream: InputStream? = null

        /**
         * Shows the preloader and sets buttonAction to "0" on the main thread, then reads the
         * whole response. Each product is parsed into a DpsProduct, and any error is recorded in
         * failure instead of being thrown.
         */
        override fun run() {
            // Show preloader
            handler.post {
                prefs!!.putString("buttonAction", "0")
                ConnectionHelper.showDialog(activity)
            }
            try {
                val url = URL(AppConfig.baseUrl + productsPath)
                inputStream = connector!!.openStream(activity, url)

                url.toString()

                // JSON parse
                val reader = BufferedReader(
                    InputStreamReader(inputStream, "iso-8859-1"), 8
                )
                val sb = StringBuilder()
                var line: String?
                while ((reader.readLine().also { line = it }) != null) {
                    sb.append(line)
                }
                inputStream!!.close()
                val json = sb.toString()
                // Cleared only after the body has been read, so a failed network read leaves the
                // previous products in place.
                products.clear()
                val jsonObj = JSONObject(json)
                jsonObj.toString()
                val dpsArray = jsonObj.getJSONArray("products")

                for (i in 0 until dpsArray.length()) {
                    val obj = dpsArray.getJSONObject(i)
                    val productName = obj.getString("productName")
                    val categoryName = obj.getString("category_name")
                    val productId = obj.getString("product_id")
                    val termValues = obj.getJSONArray("termValue")
                    val installmentAmounts = obj.getJSONArray("installmentAmount")
                    val id = obj.getString("productCode")
                    val serviceType = obj.getString("serviceType")

                    // Tenor options
                    val tenorOptions: MutableList<Pair<String, String>> = ArrayList()
                    // Each termValue entry is an object whose first key is the tenure code and
                    // whose value is its label; for example {"36":"3 Years"} becomes Pair("36", "3
                    // Years"). An empty object throws and ends up in the generic Exception branch.
                    for (j in 0 until termValues.length()) {
                        val first = termValues.getJSONObject(j)
                        val keysItr = first.keys()
                        val key = keysItr.next()
                        val value = first.getString(key)
                        tenorOptions.add(Pair(key, value))
                    }

                    val installmentAmount = ArrayList<String>()
                    for (j in 0 until installmentAmounts.length()) {
                        // Each element is stored as text, so a numeric 500 becomes "500", matching
                        // what the amount spinner and the requests expect.
                        installmentAmount.add(installmentAmounts[j].toString())

                    }

                    val dps = DpsProduct(
                        categoryName = categoryName,
                        productName = productName,
                        productId = productId,
                        productCode = id,
                        installmentAmount = installmentAmount,
                        termValue = tenorOptions,
                        serviceType = serviceType
                    )

                    products.add(dps)
                }
                failure = ""
            } catch (e: JSONException) {
                failure = "JSONException"
                e.toString()
            } catch (e: Exception) {
                failure = "Exception"
                e.toString()
            }

            // Update UI on main thread (dialog + list + dismiss preloader)
            handler.post {
                ConnectionHelper.dismissDialog(activity)
                prefs!!.putString("buttonAction", "1")

                when (failure) {
                    "JSONException" -> {
                        alert.showAlertWithButton(
                            activity, "Attention!",
                            "No DPS Product Available",
                            "Ok", false
                        )
                    }
                    "Exception" -> {
                        alert.showAlertWithButton(
                            activity, "Attention!",
                            "No DPS Product Available",
                            "Ok", false
                        )
                    }
                    else -> {
                        if (products.isNotEmpty()) {
                            ConnectionHelper.dismissDialog(activity)
                            // Passes a snapshot made by toList rather than the shared list the
                            // next run will clear.
                            onListGet(products.toList())
                        } else {
                            alert.showAlert(
                                activity, "Attention!",
                                "No product available yet.", false
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Inflates the binding first, because everything afterwards depends on it. The cast throws if
     * the host is not MainActivity. setupSpinnerListeners runs after initViews, and the later
     * adapter swaps keep those listeners because they belong to the spinners.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mBinding = DataBindingUtil.inflate(inflater,R.layout.dps_form, container, false)
        (getContext() as MainActivity).currentPage = 0
        initViews()
        setupSpinnerListeners()

        val view: View = mBinding.getRoot()
        return view
    }


    /**
     * Reaches into Spinner's private mPopup through reflection to set the dropdown height. Any
     * failure to reach the field, or a popup that is not a ListPopupWindow, is swallowed, and the
     * default height stays.
     */
    fun adjustSpinnerHeight(spinner: Spinner?, entryCount: Int) {
        try {
            val popup: Field = Spinner::class.java.getDeclaredField("mPopup")
            popup.isAccessible = true

            // Get private mPopup member variable and try cast to ListPopupWindow
            val popupWindow = popup[spinner] as ListPopupWindow
            val rowHeightInDp = 42f // Row height in dp
            val rowHeightInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                rowHeightInDp,
                resources.displayMetrics
            ).toInt()

            // Rows are 42 dp and the cap is in raw pixels. For example, at density 2.0 a row is 84
            // px: 5 entries give 420 px, while 10 entries want 840 px and are held at 750.
            val desiredHeight = entryCount * rowHeightInPx
            val maxHeight = 750 // Maximum height in pixels

            if (desiredHeight > maxHeight) {
                popupWindow.height = maxHeight
            } else {
                popupWindow.height = desiredHeight
            }
        } catch (e: NoClassDefFoundError) {
            // Silently ignored
        } catch (e: ClassCastException) {
            // Silently ignored
        } catch (e: NoSuchFieldException) {
            // Silently ignored
        } catch (e: IllegalAccessException) {
            // Silently ignored
        }
    }

    /**
     * Passes the receipt details to SuccessFailedActivity and opens the saved PDF right after
     * starting it; file comes straight from FileSaver.
     */
    fun openSuccessScreen(
        transactionRefNo: String?,
        message: String,
        schemeNo: String,
        file: File?
    ) {
        val successIntent = Intent(requireContext(), SuccessFailedActivity::class.java)

        successIntent.putExtra("message", message)
        successIntent.putExtra("transactionRefNo", transactionRefNo)
        successIntent.putExtra("from", accNo)
        successIntent.putExtra("to", "$schemeNo")
        successIntent.putExtra("isSuccess", "y")
        // The amount is read from the spinner at this moment, which is the same selection
        // createScheme just sent.
        successIntent.putExtra("amount", mBinding.spinnerAmount.selectedItem.toString())
        successIntent.putExtra("type", "FDR_OPEN")
        successIntent.putExtra("narration", "DPS Open")

        startActivity(successIntent)
        PdfOpener.openPdf(requireContext(),file,"DPS Opening Receipt")
    }

    /**
     * The failure alert is shown only while isLoggedIn is true.
     */
    fun showError(message: String ) {
        if (isLoggedIn){
            dialogHelper.showAlert(requireContext(),"Failed", message, false)
        }
    }

    /**
     * When logged in, shows a warning that cannot be dismissed without confirming, and confirming
     * restarts at EBLSKYActivity through onLogoutConfirmed. Otherwise it toasts and goes there
     * directly with the same task-clearing flags.
     */
    fun showFailureOrLogout() {

        if (isLoggedIn) {
            val alert = SweetAlertDialog(requireContext(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Failed")
                .setContentText("<p>" + resources.getString(R.string.text_timeout) + "</p>") // Dynamic message
                .setConfirmText("OK")
                .setConfirmClickListener { sDialog: SweetAlertDialog ->

                    onLogoutConfirmed(this@AccountFragment, sDialog)
                }

            alert.setCancelable(false)
            alert.show()
        } else {// Decline
            Toast.makeText(
                requireContext(),
                "Successfully Logged Out",
                Toast.LENGTH_SHORT
            ).show()

            startActivity(
                Intent(requireContext(), EBLSKYActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )

        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            // toString turns a missing extra into the text "null", which would then be sent as the
            // OTP; data!! throws if no Intent came back.
            otpResult = data!!.getStringExtra("otpResult").toString()
            createScheme()
        }
    }

}
