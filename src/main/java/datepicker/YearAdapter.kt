/*
 * Shows YearModel values in a RecyclerView as text cells, enlarging and accenting selected years
 * and greying the rest. setData must be called before the adapter is used, since it sets the
 * lateinit list, the current-year string and the tap callback. A tap passes the bound YearModel
 * and its position to that callback.
 */
package datepicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.R
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

internal class YearAdapter(private val context: Context) :
    RecyclerView.Adapter<YearAdapter.YearViewHolder>() {
    private lateinit var years: ArrayList<YearModel>
    /**
     * Matched against year.value by string equality, not by position.
     */
    private lateinit var currentYear: String
    private lateinit var onYearSelected: (YearModel, Int) -> Unit

    fun setData(
        list: ArrayList<YearModel>,
        currentYear: String,
        selectedYear: (YearModel, Int) -> Unit
    ) {
        // Stores the caller's list by reference; it is not copied.
        years = list
        this.currentYear = currentYear
        onYearSelected = selectedYear
    }

    inner class YearViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val textView: TextView = itemview.findViewById(IdRes.yearText)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearViewHolder {
        return YearViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.yearItem,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return years.size
    }

    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        val year = years[position]
        // After the first match, currentYear becomes "0000", so rebinding this row later leaves
        // its styling to the isSelected check alone.
        if (year.value == currentYear) {
            holder.textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    ColorIds.colorAccent
                )
            )
            holder.textView.textSize = 24f
            // highlight the current year only once
            currentYear = "0000"
        }

        // Runs after the current-year check, so the final color and size come from here: 24f
        // accent for selected years, 20f disabled grey otherwise.
        if (year.isSelected) {
            holder.textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    ColorIds.colorAccent
                )
            )
            holder.textView.textSize = 24f
        } else {
            holder.textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.primary_text_disabled_material_light
                )
            )
            holder.textView.textSize = 20f
        }
        holder.textView.text = year.value
        // Replaced on every bind, so a recycled view reports its newest year and position.
        holder.itemView.setOnClickListener {
            onYearSelected(year, position)
        }
    }
}
