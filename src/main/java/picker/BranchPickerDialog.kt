package picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenneto.tbl.R
import com.zenneto.tbl.banking.servicerequest.BranchModel

/** The rows of the branch picker (PopupHelper shows it): each branch bound by the form, a tap picks it. */
class BranchPickerDialog(
    private var items: List<BranchModel>,
    private var binder: (BranchModel, View, Boolean) -> Unit,
    private val onPick: (BranchModel) -> Unit
) : RecyclerView.Adapter<BranchPickerDialog.Row>() {

    class Row(view: View) : RecyclerView.ViewHolder(view)

    /** New branches (one per key) and how to bind them. */
    fun updateData(list: List<BranchModel>, key: (BranchModel) -> Any?, bind: (BranchModel, View, Boolean) -> Unit) {
        items = list.distinctBy(key)
        binder = bind
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_branch_row, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        binder(item, holder.itemView, false)
        holder.itemView.setOnClickListener { onPick(item) }
    }

    override fun getItemCount() = items.size
}
