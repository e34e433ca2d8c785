package picker

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The one popup list a form shows (the branch picker), and its dismissal. */
object PopupHelper {

    private var dialog: Dialog? = null

    fun show(context: Context, customView: RecyclerView.Adapter<*>, onDismiss: () -> Unit) {
        dismiss()
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = customView
        dialog = Dialog(context).apply {
            setContentView(list)
            setOnDismissListener { onDismiss() }
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
