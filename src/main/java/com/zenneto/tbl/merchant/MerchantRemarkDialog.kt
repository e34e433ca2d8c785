/*
 * Shows a remark entry dialog and passes the typed text to a RemarkListener when submit is
 * pressed, then dismisses itself. The listener is either set through setRemarkListener or, at
 * submit time, looked up on the parent fragment or the host activity.
 */
package com.zenneto.tbl.merchant

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.binding.RemarkDialogBinding
import com.zenneto.tbl.R

class MerchantRemarkDialog : DialogFragment() {
    private lateinit var remarkListener: RemarkListener
    
    interface RemarkListener {
        fun onRemarkEntered(remark: String)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val mBinding: RemarkDialogBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_dispute_confirm, null, false)
        // Needs an attached context: without one, dialog stays null and the return below throws.
        val dialog = context?.let { Dialog(it, R.style.DialogTheme) }
        dialog?.setContentView(mBinding.root)
        
        mBinding.submitButton.setOnClickListener { onRemarkSubmit(mBinding, it) }
        
        return dialog!!
    }
    
    private fun onRemarkSubmit(mBinding: RemarkDialogBinding, view: View) {
        // An explicitly set listener takes priority. If neither the parent fragment nor the
        // activity implements RemarkListener, the text is dropped but the dialog still closes.
        val listener = if (::remarkListener.isInitialized) remarkListener else (parentFragment ?: activity) as? RemarkListener
        listener?.onRemarkEntered(mBinding.remarkInput.text.toString())
        dismiss()
    }
    
    fun setRemarkListener(listener: RemarkListener) {
        remarkListener = listener
    }
}
