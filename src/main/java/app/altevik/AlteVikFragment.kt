/*
 * Shows a screen with a title label, an image that acts as a back control, and a row that opens a
 * web login page in another app. onCreateView inflates the layout, sets the host activity's
 * currentTab to 0, then wires both click handlers before returning the root view.
 */
package app.altevik

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import app.binding.ImageRowBinding
import com.zenneto.tbl.MainActivityScreen.MainActivity
import com.zenneto.tbl.R
import storage.PreferenceStore
import app.auth.ConnectionHelper
import app.auth.DialogHelper

class AlteVikFragment : Fragment() {

    private lateinit var mBinding: ImageRowBinding
    private var helper = DialogHelper()
    private var firstLoad = true
    private var storePreference: PreferenceStore? = null
    private var internetDetector: ConnectionHelper? = null
    private val title = "School Fees Payment"

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The inflated binding is cast to ImageRowBinding, so this layout must produce that
        // binding type.
        mBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_school_payment_home, container, false) as ImageRowBinding
        (context as MainActivity).currentTab = 0
        setupViews()
        setupLinkButton()
        return mBinding.root
    }

    private fun setupViews() {
        mBinding.labelView.text = title
        // Both helpers are created here, and goBack dereferences them, so goBack relies on
        // onCreateView having run first.
        storePreference = PreferenceStore(requireContext())
        internetDetector = ConnectionHelper(requireContext())

        mBinding.rightImage.setOnClickListener { onPayClick(it) }
    }

    private fun onPayClick(view: View) {
        goBack()
    }

    private fun setupLinkButton() {
        mBinding.rowLayout.setOnClickListener {
            openCollegeLogin(it)
        }
    }

    private fun openCollegeLogin(view: View) {
        // An implicit view intent lets the system choose an app that can open the link.
        val openUrl = Intent(Intent.ACTION_VIEW)
        openUrl.data = Uri.parse("https://school-portal.example/login/")
        startActivity(openUrl)
    }

    fun goBack() {
        // Going back is blocked while content may still be loading
        if (storePreference!!.getString("buttonAction") != "1") {
            if (internetDetector!!.isNetworkAvailable) {
                Toast.makeText(requireContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show()
                return
            }
        }
        val fm = fragmentManager
        // Pops only when the back stack holds at least one entry; with zero entries nothing
        // happens.
        if (fm?.backStackEntryCount!! > 0)
            fm.popBackStack()
    }
}
