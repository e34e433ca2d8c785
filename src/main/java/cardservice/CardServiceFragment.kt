/*
 * Runs a debit card service screen where the user can set a PIN, activate a card or block it. On
 * view creation the fragment builds its helpers and loads the customer's cards from the server
 * into a spinner. It also fills an expiry spinner and wires the service type radio group, the SMS
 * and email channel icons and the submit button. Submitting validates the fields for the chosen
 * type and shows a summary, then requests an OTP and opens the OTP screen. The OTP result returns
 * through onActivityResult, which posts the service request and, if the reply parses as a JSON
 * object, replaces this screen with a result fragment. The chosen card, channel, OTP id and code
 * are kept in fields that these steps share, so each step relies on the earlier ones having run.
 */
package cardservice

import adapters2.CardServiceConfirmation
import adapters2.OtpCallback
import adapters2.ResultFragment
import adapters2.StringSpinnerAdapter
import adapters2.TransferService
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.auth.ConnectionHelper
import app.auth.DialogHelper
import app.auth.EncryptedRequestTask
import app.auth.AppDataCache
import app.binding.CardServiceBinding
import app.config.AppConfig
import storage.PreferenceStore
import com.zenneto.tbl.R
import com.zenneto.tbl.MainActivityScreen.MainActivity
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit
import com.zenneto.tbl.banking.register.RegisterOTPActivity
import models.DetailRow
import org.apache.http.message.BasicNameValuePair
import org.json.JSONArray
import org.json.JSONObject

/**
 * Must be hosted by MainActivity, because onCreateView casts its context to that type.
 */
class CardServiceFragment : Fragment() {

    // ─────────────────────────────────────────────────────────────────────────
    // Lateinit / nullable fields
    // ─────────────────────────────────────────────────────────────────────────
    private lateinit var mBinding: CardServiceBinding
    /**
     * Set to PIN_SET in initViews and changed only by the radio group. Validation, the summary and
     * the request parameters all branch on it.
     */
    private lateinit var currentServiceType: ServiceType
    /**
     * Assigned only inside setupCardSpinner, which runs after the card list reply arrives.
     */
    private lateinit var cardSpinnerAdapter: StringSpinnerAdapter
    private lateinit var expirySpinnerAdapter: ExpirySpinnerAdapter
    private lateinit var sessionManager: AppDataCache
    /**
     * Nullable, but created in initViews. requestOtp dereferences it with !!, so it is needed
     * before any OTP request.
     */
    private var otpRequester: TransferService? = null
    private lateinit var postRequest: EfPostReqWithUserCredRetrofit
    private lateinit var storePreference: PreferenceStore
    private lateinit var internetDetector: ConnectionHelper
    /**
     * Taken from the selected card entry's name and used in the summary and the result text.
     */
    private var cardHolderName = ""
    private var showErrors = true

    /**
     * Used as the header title, the confirmation dialog title and the OTP screen text.
     */
    private val serviceTitle = "Debit Card Service"

    // ─────────────────────────────────────────────────────────────────────────
    // State
    // ─────────────────────────────────────────────────────────────────────────
    private var otpChannel: JsonFetcher? = null
    /**
     * Holds the request-side name of the chosen channel: "sms", "email", or empty when none is
     * chosen. selectOtpChannel keeps it in step with otpChannel.
     */
    private var otpChannelValue  = ""
    /**
     * Sent both to the OTP request and to the OTP screen, so the two use the same type.
     */
    private var otpType = "ea_fund_transfer"
    private val alertDialog = DialogHelper()
    /**
     * Filled from the OTP screen's result in onActivityResult and sent as the "otp" parameter.
     */
    private var otpCode          = ""
    /**
     * Returned by the OTP request and sent with the final service request.
     */
    private var otpId          = ""
    /**
     * Index 0 is a placeholder, so list indices line up with spinner positions. Real cards are
     * appended after it, and position 0 counts as no card chosen.
     */
    private var cardList: MutableList<CardEntry> = mutableListOf(CardEntry("Select a Card", ""))

    /**
     * Updated only when a non-placeholder card is selected. Re-selecting the placeholder keeps the
     * last card, but validation still blocks submission in that case.
     */
    private var cardNumber       = ""

    // ─────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment framework adds the returned root view
        // itself.
        mBinding = DataBindingUtil.inflate<CardServiceBinding>(
            inflater, R.layout.fragment_debit_card_service, container, false)
        (context as MainActivity).currentTab = 0
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews must run first because it creates the helpers and sets the default service
        // type that the later steps and listeners use.
        initViews()
        // Starts an asynchronous request. The card spinner gets its adapter only when the reply
        // arrives, so until then it has none.
        fetchCards()
        setupExpirySpinner()
        setupServiceTypeRadio()
        setupOtpChannelButtons()
        setupSubmitButton()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Initialisation
    // ─────────────────────────────────────────────────────────────────────────

    private fun initViews() {
        mBinding.headerTitle.text = serviceTitle
        currentServiceType = ServiceType.PIN_SET

        sessionManager     = AppDataCache.getInstance()
        otpRequester    = TransferService(requireContext())
        storePreference = PreferenceStore(requireContext())
        internetDetector = ConnectionHelper(requireContext())
        postRequest = EfPostReqWithUserCredRetrofit(requireContext(), "")
        mBinding.backButton.setOnClickListener { navigateBack() }
    }

    private fun fetchCards() {
        // The list stays empty, so the endpoint is called with no extra fields.
        val paramsList = ArrayList<BasicNameValuePair>()

        EncryptedRequestTask(requireContext(), AppConfig.baseUrl + "api_cards/get_cards_list_by_cif", paramsList, object : EncryptedRequestTask.ResponseListener{
            override fun getErrorResponse(warning: String, reason: String) {
                if (isShowErrors()) {
                    // Only the warning text is shown; the reason argument is not used.
                    getAlertDialog().showAlert(requireContext(), "Attention!!", warning, false)
                }
            }

            override fun getResponse(jsonResponse: String) {
                try {
                    // Each array element must carry CARD and CARD_NAME, which become a CardEntry
                    // appended after the placeholder. A reply that is not a JSON array, or an
                    // element missing either key, throws into the catch. Entries added before the
                    // failure stay in cardList, but the spinner is not built.
                    val jsonArray = JSONArray(jsonResponse)
                    for (i in 0 until jsonArray.length()) {
                        val jObj = jsonArray.getJSONObject(i)
                        cardList.add(CardEntry(jObj.getString("CARD"), jObj.getString("CARD_NAME")))
                    }
                    setupCardSpinner()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Unit.toString()
                }
            }

            override fun hideProgressbar() {
                // The progress callbacks show and dismiss the shared loading dialog around the
                // request.
                ConnectionHelper.dismissDialog(requireContext())
            }

            override fun showProgressbar() {
                ConnectionHelper.showDialog(requireContext())
            }

        })
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Card Spinner
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupCardSpinner() {
        // Labels are built from cardList in the same order, so spinner position n maps to
        // cardList[n].
        val adapter = StringSpinnerAdapter(
            requireContext(),
            R.layout.card_wallet_spinner,
            cardList.map { "${it.number} ${it.name}" }.toTypedArray(),
            mBinding.cardSpinner
        )
        cardSpinnerAdapter = adapter
        mBinding.cardSpinner.adapter  = cardSpinnerAdapter
        mBinding.cardSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder and leaves the card fields untouched.
                if (position != 0) {
                    val card = cardList[position]
                    cardHolderName = card.name
                    cardNumber = card.number
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Expiry Spinner
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupExpirySpinner() {
        // The options list is a placeholder at index 0 followed by 72 MM/YY entries, 73 in all.
        val expiryOptions = buildExpiryOptions()
        expirySpinnerAdapter = ExpirySpinnerAdapter(
            requireContext(),
            R.layout.card_wallet_spinner,
            expiryOptions,
            mBinding.cardExpirySpinnerId,
            ExpiryFormat
        )
        mBinding.cardExpirySpinnerId.adapter = expirySpinnerAdapter
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Service Type Radio
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupServiceTypeRadio() {
        // Each branch stores the new type and updates field visibility. updateVisibility is not
        // called at start-up, so until the first change the layout's own visibility applies.
        mBinding.serviceTypeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.pin_change_id   -> {
                    currentServiceType = ServiceType.PIN_SET
                    updateVisibility(currentServiceType)
                }
                R.id.card_activate_id -> {
                    currentServiceType = ServiceType.CARD_ACTIVE
                    updateVisibility(currentServiceType)
                }
                R.id.card_block_id   -> {
                    currentServiceType = ServiceType.CARD_BLOCK
                    updateVisibility(currentServiceType)
                }
            }
        }
    }

    /**
     * Shows the card spinner for every type. The expiry spinner and both PIN fields appear only
     * for PIN_SET, and the block reason only for CARD_BLOCK, matching what validateInputs checks
     * for each type.
     */
    private fun updateVisibility(type: ServiceType) {
        when (type) {
            ServiceType.PIN_SET    -> {
                mBinding.cardSpinner.visibility  = View.VISIBLE
                mBinding.cardExpirySpinnerId.visibility  = View.VISIBLE
                mBinding.newPinLayout.visibility  = View.VISIBLE
                mBinding.confirmPinLayout.visibility  = View.VISIBLE
                mBinding.blockReasonLayout.visibility  = View.GONE
            }
            ServiceType.CARD_ACTIVE -> {
                mBinding.cardSpinner.visibility  = View.VISIBLE
                mBinding.cardExpirySpinnerId.visibility  = View.GONE
                mBinding.newPinLayout.visibility  = View.GONE
                mBinding.confirmPinLayout.visibility  = View.GONE
                mBinding.blockReasonLayout.visibility  = View.GONE
            }
            ServiceType.CARD_BLOCK -> {
                mBinding.cardSpinner.visibility  = View.VISIBLE
                mBinding.cardExpirySpinnerId.visibility  = View.GONE
                mBinding.newPinLayout.visibility  = View.GONE
                mBinding.confirmPinLayout.visibility  = View.GONE
                mBinding.blockReasonLayout.visibility  = View.VISIBLE
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // OTP Channel
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupOtpChannelButtons() {
        // Both icons go through selectOtpChannel, which keeps otpChannel and otpChannelValue
        // together.
        mBinding.smsChannelIcon.setOnClickListener {
            selectOtpChannel(JsonFetcher.SMS)
        }
        mBinding.emailChannelIcon.setOnClickListener {
            selectOtpChannel(JsonFetcher.EMAIL)
        }
    }

    private fun selectOtpChannel(channel: JsonFetcher) {
        // Tapping the channel that is already chosen clears it, so the icons act as a toggle with
        // at most one channel set.
        if (otpChannel == channel) {
            otpChannel  = null
            updateChannelIcons()
            otpChannelValue = ""
        } else {
            otpChannel = channel
            updateChannelIcons()
            // The icons depend only on otpChannel, so setting otpChannelValue after
            // updateChannelIcons does not change what is shown.
            otpChannelValue = when (channel) {
                JsonFetcher.SMS   -> "sms"
                JsonFetcher.EMAIL -> "email"
            }
        }
    }

    private fun updateChannelIcons() {
        // The null branch shows both icons unselected.
        when (otpChannel) {
            JsonFetcher.SMS -> {
                mBinding.smsChannelIcon.setImageResource(R.drawable.card_wallet_select_mobile)
                mBinding.emailChannelIcon.setImageResource(R.drawable.card_wallet_un_select_email)
            }
            JsonFetcher.EMAIL   -> {
                mBinding.smsChannelIcon.setImageResource(R.drawable.card_wallet_unselect_mobile)
                mBinding.emailChannelIcon.setImageResource(R.drawable.card_wallet_select_email)
            }
            null -> {
                mBinding.smsChannelIcon.setImageResource(R.drawable.card_wallet_unselect_mobile)
                mBinding.emailChannelIcon.setImageResource(R.drawable.card_wallet_un_select_email)
            }
        }
    }

    /**
     * This is the last check in validateInputs.
     */
    private fun hasOtpChannel(): Boolean = otpChannel != null

    // ─────────────────────────────────────────────────────────────────────────
    // Submit
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupSubmitButton() {
        mBinding.submitButton.setOnClickListener { onSubmitClicked() }
    }

    private fun onSubmitClicked() {
        // Invalid input only shows a toast and returns, leaving the form as it is.
        if (validateInputs(currentServiceType)) {
            // Builds the summary rows: type, holder and number, plus the expiry for PIN_SET or the
            // reason for CARD_BLOCK.
            val details = ArrayList<DetailRow>()
            when (currentServiceType) {
                ServiceType.PIN_SET -> details.add(DetailRow("Service Type", "Pin Set"))
                ServiceType.CARD_ACTIVE -> details.add(DetailRow("Service Type", "Card Active"))
                ServiceType.CARD_BLOCK -> details.add(DetailRow("Service Type", "Card Block"))
            }
            details.add(DetailRow("Card Holder Name", cardHolderName))
            details.add(DetailRow("Card Number", cardNumber))
            when (currentServiceType) {
                // The MM/YY label is shown as it stands; it is reformatted only when sent.
                ServiceType.PIN_SET -> details.add(DetailRow("Expiry Date", mBinding.cardExpirySpinnerId.selectedItem.toString()))
                ServiceType.CARD_BLOCK -> details.add(DetailRow("Block Reason", mBinding.blockReasonInput.text.toString()))
                else -> {}
            }
            // The OTP is requested only after the user confirms the summary
            CardServiceConfirmation().show(requireContext(), details, serviceTitle) { requestOtp() }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: card, expiry for PIN_SET,
     * the type's own fields, then the OTP channel.
     */
    private fun validateInputs(type: ServiceType): Boolean {
        type.toString()
        // Position 0 is the placeholder and a negative position means nothing is selected, so both
        // count as no card.
        if (mBinding.cardSpinner.selectedItemPosition <= 0) {
            showToast("Please select a card")
            return false
        }

        if (type == ServiceType.PIN_SET) {
            // The same rule applies to the expiry spinner, whose index 0 is its placeholder.
            if (mBinding.cardExpirySpinnerId.selectedItemPosition <= 0) {
                showToast("Please select your card expiry")
                return false
            }
        }

        // Type-specific fields
        when (type) {
            ServiceType.PIN_SET -> {
                val pin        = mBinding.newPinInput.text?.toString()
                val confirmPin = mBinding.confirmPinInput.text?.toString()

                // isNullOrBlank smart-casts pin and confirmPin to non-null for the length and
                // equality checks below.
                if (pin.isNullOrBlank()) {
                    showToast("Please enter your 4-digit PIN")
                    return false
                }
                if (confirmPin.isNullOrBlank()) {
                    showToast("Please confirm your PIN")
                    return false
                }
                // Both entries must be exactly 4 characters long; a 3-character PIN fails even if
                // the two entries match.
                if (pin.length != 4 || confirmPin.length != 4) {
                    showToast("PIN must be exactly 4 digits")
                    return false
                }
                if (pin != confirmPin) {
                    showToast("PINs do not match")
                    return false
                }
            }
            ServiceType.CARD_ACTIVE -> {
                // Card number from spinner — already validated above
            }
            ServiceType.CARD_BLOCK -> {
                val reason = mBinding.blockReasonInput.text?.toString()
                // A reason made only of spaces counts as blank and is rejected.
                if (reason.isNullOrBlank()) {
                    showToast("Please enter your block reason")
                    return false
                }
            }
        }

        // The channel is checked last, so field errors are reported before a missing channel.
        if (!hasOtpChannel()) {
            showToast("Please select an OTP channel")
            return false
        }
        return true
    }

    private fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Navigation
    // ─────────────────────────────────────────────────────────────────────────

    fun navigateBack() {
        val fm: FragmentManager? = fragmentManager
        // Leaving is allowed when the stored "buttonAction" preference equals "1" or there is no
        // network. Otherwise the user is asked to wait and the fragment stays.
        if (storePreference.getString("buttonAction") == "1" || !internetDetector.isNetworkAvailable) {
            // Pops only when the back stack has an entry.
            if (fm?.backStackEntryCount!! > 0) fm?.popBackStack()
        } else {
            Toast.makeText(requireContext(), "Please wait while content is loading",
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Turns an MM/YY label into YYMM for the request. For example, "03/27" splits into "03" and
     * "27" and returns "2703". Text without exactly one slash, such as the placeholder, gives an
     * empty string.
     */
    fun formatExpiry(expiry: String): String {
        val parts = expiry.split("/")
        if (parts.size != 2) return "" // invalid format
        val month = parts[0]
        val year = parts[1]

        return year + month
    }

    /**
     * Returns the one DialogHelper created with the fragment, shared by all alert calls.
     */
    fun getAlertDialog(): DialogHelper {
        return alertDialog
    }

    /**
     * Runs only from the confirmation dialog's callback. It sends the chosen channel and card
     * number and waits for an OTP id.
     */
    private fun requestOtp() {
        otpRequester!!.generateOtp(requireContext(), otpType, otpChannelValue, cardNumber, "debit_card", object : OtpCallback {
            override fun onError(warning: String) {
                // Unlike the two card requests, OTP errors are shown without the isShowErrors
                // check.
                getAlertDialog().showAlert(requireContext(), "Attention!!", warning, false)
            }

            override fun onLogOut() {}

            override fun onOtpId(mOtpId: String) {
                // The id is kept in a field because submitService sends it after the OTP screen
                // returns.
                otpId = mOtpId

                val otpIntent = Intent(requireContext(), RegisterOTPActivity::class.java)
                otpIntent.putExtra("extra_intent", true)
                otpIntent.putExtra("channel", otpChannelValue)
                otpIntent.putExtra("text", "OTP for " + serviceTitle)
                otpIntent.putExtra("otp_id", otpId)
                otpIntent.putExtra("otpType", otpType)
                // Request code 55 must match the check in onActivityResult, which is the only path
                // that continues to submitService.
                startActivityForResult(otpIntent, 55)
            }

            override fun hideProgressbar() {
                ConnectionHelper.dismissDialog(requireContext())
            }

            override fun showProgressbar() {
                ConnectionHelper.showDialog(requireContext())
            }
        })
    }

    private fun submitService() {
        // Fields common to every service type come first: the OTP id and code, the card number and
        // the channel.
        val paramsList = ArrayList<BasicNameValuePair>()

        paramsList.add(BasicNameValuePair("otp_id", otpId))
        paramsList.add(BasicNameValuePair("card_number", cardNumber))

        paramsList.add(BasicNameValuePair("otp_channel", otpChannelValue))
        paramsList.add(BasicNameValuePair("otp", otpCode))

        when (currentServiceType) {
            ServiceType.PIN_SET -> {
                paramsList.add(BasicNameValuePair("service_type", "set_pin"))
                // The expiry is sent in YYMM form via formatExpiry, so a selected "11/28" goes out
                // as "2811".
                paramsList.add(BasicNameValuePair("expiry", formatExpiry(mBinding.cardExpirySpinnerId.selectedItem.toString())))
                // The PIN fields are read at send time, so they carry whatever the inputs hold
                // when the OTP screen returns.
                paramsList.add(BasicNameValuePair("new_pin", mBinding.newPinInput.text.toString()))
                paramsList.add(BasicNameValuePair("confirm_pin", mBinding.confirmPinInput.text.toString()))

                submitCardService(paramsList)
            }
            ServiceType.CARD_ACTIVE -> {
                paramsList.add(BasicNameValuePair("service_type", "activate"))

                submitCardService(paramsList)
            }
            ServiceType.CARD_BLOCK -> {
                // Blocking is sent as service type "deactivate", together with the reason typed by
                // the user.
                paramsList.add(BasicNameValuePair("service_type", "deactivate"))
                paramsList.add(BasicNameValuePair("reason", mBinding.blockReasonInput.text.toString()))

                submitCardService(paramsList)
            }
            else -> {}
        }
    }

    fun openFragment(fragment: Fragment) {
        // Replaces the content of R.id.frame and adds the transaction to the back stack, so going
        // back returns to this screen.
        val transaction = requireActivity().supportFragmentManager.beginTransaction().replace(R.id.frame, fragment).addToBackStack(null)
        transaction.commit()
    }

    private fun submitCardService(params: List<BasicNameValuePair>) {
        EncryptedRequestTask(requireContext(), AppConfig.baseUrl + "api_cards/card_service_update", params, object : EncryptedRequestTask.ResponseListener {
            override fun hideProgressbar() {
                ConnectionHelper.dismissDialog(requireContext())
            }

            override fun showProgressbar() {
                ConnectionHelper.showDialog(requireContext())
            }

            override fun getErrorResponse(warning: String, reason: String) {
                // Uses the same error gate as the card list request.
                if (isShowErrors()) {
                    getAlertDialog().showAlert(requireContext(), "Attention!!", warning, false)
                }
            }

            override fun getResponse(jsonResponse: String) {
                try {
                    // Parsing as a JSONObject is the only success check. A reply that is not a
                    // JSON object throws into the catch and no result screen opens; nothing from
                    // the parsed body is used.
                    JSONObject(jsonResponse)
                    jsonResponse.toString()

                    // The result text lists the card number and the holder name on two lines.
                    val details = "Card Number " + cardNumber + " \n" +  "Card Holder Name " + cardHolderName

                    // The result title follows the service type that was current when the request
                    // was sent.
                    when (currentServiceType) {
                        ServiceType.PIN_SET -> {
                            openFragment(ResultFragment(true, "Card Pin Set Successfully", details))
                        }
                        ServiceType.CARD_ACTIVE -> {
                            openFragment(ResultFragment(true, "Card Active Successfully", details))
                        }
                        ServiceType.CARD_BLOCK -> {
                            openFragment(ResultFragment(true, "Card Block Successfully", details))
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    Unit.toString()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request 55 submits. A cancel or any other code leaves the form
        // as it was and sends nothing.
        if (requestCode == 55 && resultCode == Activity.RESULT_OK) {

            // The code entered on the OTP screen arrives under the "otpResult" extra and is stored
            // for submitService.
            otpCode = data!!.getStringExtra("otpResult").toString()

            submitService()
        }
    }

    fun buildExpiryOptions(): MutableList<String> {
        val expiryOptions = mutableListOf<String>()
        // Index 0 is a placeholder that validation treats as no expiry chosen.
        expiryOptions.add("Select Card Expiry")
        for (year in 25..30) {       // every month of the years 25..30, as MM/YY
            for (month in 1..12) {
                // %02d pads both parts, so month 3 of year 27 becomes "03/27".
                expiryOptions.add("%02d/%02d".format(month, year))
            }
        }
        return expiryOptions
    }

    fun isShowErrors(): Boolean {
        // Read by both server request listeners to decide whether to show error alerts.
        return showErrors
    }
}
