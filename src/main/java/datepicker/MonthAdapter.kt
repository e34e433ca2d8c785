/*
 * Binds a list of MonthModel entries into a RecyclerView as text cells, drawing a highlighted
 * background and surface-colored text on selected entries. setData must run before the adapter is
 * used, because it fills the lateinit list, callback and colors that getItemCount and
 * onBindViewHolder read. A tap reports the bound model and its position through the stored
 * callback.
 */
package datepicker

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

internal class MonthAdapter(private val context: Context) :
    RecyclerView.Adapter<MonthAdapter.MonthViewHolder>() {
    /**
     * Holds the same list reference passed to setData, so the caller's later changes show up on
     * the next bind.
     */
    private lateinit var months: ArrayList<MonthModel>
    /**
     * Compared with the row position as text: a value of "3" matches the fourth row.
     */
    private lateinit var currentMonth: String
    private lateinit var onMonthSelected: (MonthModel, Int) -> Unit

    /**
     * Zero means no custom text color, so unselected rows keep the layout's own color.
     */
    private var textColor: Int = 0
    /**
     * Zero means the drawable is used untinted; any other value makes setData build
     * selectedMonthBackground.
     */
    private var selectedBgColor: Int = 0
    /**
     * Only initialized when selectedBgColor is nonzero, and onBindViewHolder reads it only under
     * that same condition.
     */
    private lateinit var selectedMonthBackground: GradientDrawable

    fun setData(
        list: ArrayList<MonthModel>,
        currentMonth: String,
        selectMonth: (MonthModel, Int) -> Unit,
        textColor: Int,
        selectedBgColor: Int
    ) {
        this.months = list
        this.currentMonth = currentMonth
        this.onMonthSelected = selectMonth
        this.textColor = textColor
        this.selectedBgColor = selectedBgColor
        if (selectedBgColor != 0) {
            tintSelectedBackground(selectedBgColor)
        }
    }

    /**
     * Loads the month background drawable and fills it with the given color; the cast throws
     * ClassCastException if the resource is not a GradientDrawable.
     */
    private fun tintSelectedBackground(color: Int) {
        val res = context.resources
        selectedMonthBackground =
            ResourcesCompat.getDrawable(res, DrawableIds.monthSelected, null) as GradientDrawable
        selectedMonthBackground.setColor(color)
    }

    inner class MonthViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        val textView: TextView = itemview.findViewById(IdRes.monthText)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        return MonthViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.monthItem, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return months.size
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val month = months[position]
        // After a match, currentMonth becomes "22", so a later bind of the same row skips this
        // branch and only a position of 22 could match again.
        if (position.toString() == currentMonth) {
            holder.textView.background = if (selectedBgColor == 0) {
                ContextCompat.getDrawable(context, DrawableIds.monthSelected)
            } else {
                selectedMonthBackground
            }
            holder.textView.setTextColor(
                ContextCompat.getColor(context, ColorIds.colorSurface)
            )
            // highlight the current month only once
            currentMonth = "22"
        }

        // Runs after the current-month check, so the background and text color set here are what
        // the cell finally shows.
        if (month.isSelected) {
            holder.textView.background =
                if (selectedBgColor == 0) {
                    ContextCompat.getDrawable(context, DrawableIds.monthSelected)
                } else {
                    selectedMonthBackground
                }
            holder.textView.setTextColor(
                ContextCompat.getColor(
                    context,
                    ColorIds.colorSurface
                )
            )
        } else {
            holder.textView.background = null
            // The color is applied only when nonzero, which resets a recycled view that previously
            // showed surface-colored text.
            if (textColor != 0) textColor.also { holder.textView.setTextColor(it) }
        }
        holder.textView.text = month.name

        // Replaced on every bind, so the lambda captures the position that was current at bind
        // time.
        holder.itemView.setOnClickListener {
            onMonthSelected(month, position)
        }
    }
}
