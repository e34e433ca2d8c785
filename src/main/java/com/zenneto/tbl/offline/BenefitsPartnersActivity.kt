/*
 * Presents a two-entry partner menu and sends each choice to ProductsCategoryActivity with a
 * category type. Both routes are guarded by a network check, which shows the ReceiptFragment sheet
 * instead when offline. init must run after the binding is set, because it wires the home button
 * through it. Home and back both leave with the same slide animation. Home picks its destination
 * by whether cached account entries exist, while back always opens EBLSKYActivity.
 */
package com.zenneto.tbl.offline

import adapters.TextListAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.binding.ListCardBinding
import com.zenneto.tbl.MainActivityScreen.MainActivity
import com.zenneto.tbl.R
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity
import com.zenneto.tbl.offline.products.ProductsCategoryActivity
import app.config.ReceiptFragment
import app.auth.ConnectionHelper
import app.auth.DialogHelper
import app.auth.AppDataCache

class BenefitsPartnersActivity : AppCompatActivity() {
    private lateinit var mBinding: ListCardBinding
    private lateinit var internetDetector: ConnectionHelper
    private lateinit var helper: DialogHelper
    /**
     * Created once in onCreate and reused by both offline branches, so the same instance is shown
     * each time.
     */
    lateinit var bottomDialog: ReceiptFragment
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_benefit_partner)
        bottomDialog = ReceiptFragment()
        init()
        
        // Setup option list
        val spinnerData = arrayOf("Discounts Partners", "EMI Partners")
        // The label order matters: onTabItemSelected matches indexes 0 and 1, so reordering these
        // labels changes which category each one opens.
        val arrayList = ArrayList(spinnerData.toList())
        val emiAdapter = TextListAdapter(this, arrayList)
        mBinding.partnerList.adapter = emiAdapter
        
        mBinding.partnerList.setOnItemClickListener { parent, view, position, id ->
            onTabItemSelected(parent, view, position, id)
        }
    }
    
    private fun init() {
        helper = DialogHelper()
        internetDetector = ConnectionHelper(baseContext)
        
        mBinding.homeButton.setOnClickListener {
            onHomeButtonClick(it)
        }
    }
    
    private fun openBenefitsCategory() {
        if (!internetDetector.isNetworkAvailable) {
            bottomDialog.show(supportFragmentManager, "internet_bottom")
        } else {
            val bundle = Bundle()
            // The first list entry, "Discounts Partners", opens the category screen with type
            // "benefit" and fromIntent 2.
            bundle.putString("categoryType", "benefit")
            bundle.putInt("fromIntent", 2)
            val intent = Intent(baseContext, ProductsCategoryActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }
    
    private fun onHomeButtonClick(view: View) {
        // Home depends on the account cache: when it is empty the user goes to EBLSKYActivity,
        // otherwise MainActivity opens with fromIntent 1.
        if (AppDataCache.getInstance().accountEntries.isEmpty()) {
            val intent = Intent(this, com.zenneto.tbl.offline.homeandothers.EBLSKYActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent.putExtra("fromIntent", 1))
        }
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right)
    }
    
    private fun onTabItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions other than 0 and 1 match neither check and do nothing. Using two separate ifs
        // works because a position can match only one of them.
        if (position == 0) {
            openBenefitsCategory()
        }
        if (position == 1) {
            openPartnersCategory()
        }
    }
    
    private fun openPartnersCategory() {
        if (!internetDetector.isNetworkAvailable) {
            bottomDialog.show(supportFragmentManager, "internet_bottom")
        } else {
            val bundle = Bundle()
            bundle.putInt("fromIntent", 2)
            // The second entry, "EMI Partners", maps to category type "partner", with the same
            // fromIntent 2 as the first route.
            bundle.putString("categoryType", "partner")
            val intent = Intent(baseContext, ProductsCategoryActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }
    
    override fun onBackPressed() {
        // super.onBackPressed is not called, so this screen is not finished. Back always starts
        // EBLSKYActivity, whether or not account entries exist.
        val intent = Intent(this, EBLSKYActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right)
    }
}
