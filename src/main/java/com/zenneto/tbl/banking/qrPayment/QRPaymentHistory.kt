package com.zenneto.tbl.banking.qrPayment

import N.TransactionAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.PaymentHistoryBinding
import com.zenneto.tbl.MainActivityScreen.MainActivity
import com.zenneto.tbl.R
import app.config.ReceiptFragment
import crypto.CryptoHelper
import crypto.KeyExchange
import storage.PreferenceStore
import app.auth.ConnectionHelper
import app.auth.DialogHelper
import app.auth.HttpClient
import app.auth.AppDataCache

class QRPaymentHistory : AppCompatActivity() {
    private lateinit var mBinding: PaymentHistoryBinding
    private lateinit var cryptoHelper: CryptoHelper
    private lateinit var storePreference: PreferenceStore
    private lateinit var keyExchange: KeyExchange
    private lateinit var httpClient: HttpClient
    private lateinit var userInfoList: ArrayList<Any>
    private lateinit var userSingleToneDatabase: AppDataCache
    private lateinit var alert: DialogHelper
    private lateinit var transactionList: ArrayList<Any>
    private lateinit var adapter: TransactionAdapter
    private var bottomDialog: ReceiptFragment? = null
    private lateinit var internetDetector: ConnectionHelper
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_qrstatement)
        setupScreen()
    }
    
    private fun setupScreen() {
        cryptoHelper = CryptoHelper()
        storePreference = PreferenceStore(this)
        keyExchange = KeyExchange()
        httpClient = HttpClient()
        userSingleToneDatabase = AppDataCache.getInstance()
        userInfoList = userSingleToneDatabase.accountEntries
        alert = DialogHelper()
        
        transactionList = ArrayList()
        adapter = TransactionAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        mBinding.historyList.layoutManager = layoutManager
        mBinding.historyList.adapter = adapter
        
        val backImage = findViewById<ImageView>(R.id.back_image)
        backImage.setOnClickListener { onBackClick(it) }
        
        val headerLabel = findViewById<TextView>(R.id.hdr_label)
        headerLabel.text = "QR Payment History"
        
        bottomDialog = ReceiptFragment()
        
        internetDetector = ConnectionHelper(this)
        if (!internetDetector.isNetworkAvailable) {
            showInternetDialog()
            return
        } else {
            // Store this tab for the bottom bar and relaunch the main screen
            if (storePreference.getInt("bottombar", 0) != 2) {
                storePreference.putInt("bottombar", 2)
                intent = Intent(this, MainActivity::class.java)
                getIntent().putExtra("fromIntent", 2)
                finish()
                startActivity(getIntent())
            }
        }
    }
    
    private fun onBackClick(view: View) {
        finish()
    }
    
    fun showInternetDialog() {
        bottomDialog?.show(supportFragmentManager, "internet_bottom")
    }
    
    override fun onResume() {
        super.onResume()
        alert.resetSessionTimer(applicationContext)
    }
    
    override fun onUserInteraction() {
        super.onUserInteraction()
        alert.resetSessionTimer(applicationContext)
    }
}
