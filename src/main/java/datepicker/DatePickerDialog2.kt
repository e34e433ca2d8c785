/*
 * Builds and shows one dialog for picking a full date, a month and year, a year alone or a month
 * alone, chosen by the picker type held when show runs. show loads one of two layouts, wires the
 * tab, list, grid and button listeners, and seeds the selected year, month and day fields from the
 * current calendar. Those fields are the shared state: list and calendar callbacks overwrite them
 * as the user picks, and each confirm handler passes them to returnSelectedDate. That method
 * reformats them with formatDate into a post string and a view string and hands both to the
 * callback stored by configure, which must run before any confirm.
 */
package datepicker

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import datepicker.DatePickerBuilder.PickerType
import java.text.SimpleDateFormat
import java.util.Calendar

class DatePickerDialog2(private val context: Context) {

    private val yearAdapter = YearAdapter(context)
    private val monthAdapter = MonthAdapter(context)
    private val dialog = Dialog(context)

    /**
     * Selections are held as strings with a one-based month; values from the calendar are not zero
     * padded (calendar month index 2 becomes "3"), while values from monthItems are ("03"), and
     * the numeric parse patterns used later accept both.
     */
    private var selectedMonth = ""
    private var selectedMonthName = ""
    private var selectedDay = ""
    private var selectedYear = ""
    /**
     * Row indexes of the highlighted month and year; the click handlers clear the row at these
     * indexes before marking the new one, so only one row of each list stays selected.
     */
    private var selectedMonthIndex = 0
    private var selectedYearIndex = 0
    private var pickerType: DatePickerBuilder.PickerType = DatePickerBuilder.PickerType.MONTH_YEAR
    private val yearItems = ArrayList<YearModel>()
    private var headerText: String = ""
    /**
     * Number of years populateYears lists, counting back from the current year.
     */
    private var yearRange = 20
    /**
     * Patterns for the first and second strings passed to the callback; configure replaces both.
     */
    private var postDateFormat: String = "yyyy-mm-dd"
    private var viewDateFormat: String = ""
    private var selectedTextColor = 0
    private var normalTextColor = 0
    private var headerBackgroundRes = 0

    /**
     * Twelve entries in calendar order, so a zero-based Calendar.MONTH value indexes the matching
     * entry directly.
     */
    private val monthItems: ArrayList<MonthModel> = arrayListOf(
        MonthModel("01", "Jan"),
        MonthModel("02", "Feb"),
        MonthModel("03", "Mar"),
        MonthModel("04", "Apr"),
        MonthModel("05", "May"), MonthModel("06", "Jun"),
        MonthModel("07", "Jul"), MonthModel("08", "Aug"),
        MonthModel("09", "Sep"), MonthModel("10", "Oct"),
        MonthModel("11", "Nov"), MonthModel("12", "Dec")
    )

    /**
     * Assigned only in configure; reading it earlier throws UninitializedPropertyAccessException,
     * so configure must be called before any confirm button is pressed.
     */
    private lateinit var selectDateReturnAction: (String, String) -> Unit

    /**
     * Sets the background only when a nonzero resource id is held, and uses a fixed prompt for the
     * picker type when headerText is empty; DATE and any other type leave the title as the layout
     * has it.
     */
    private fun updateHeader(headerLayout: LinearLayout, headerTitle: TextView) {
        if (headerBackgroundRes != 0) {
            headerLayout.setBackgroundResource(headerBackgroundRes)
        }
        when (pickerType) {
            PickerType.YEAR -> headerTitle.text = if (headerText.isEmpty()) "Please Select Year" else headerText
            PickerType.MONTH_YEAR -> headerTitle.text = if (headerText.isEmpty()) "Please Select Month and Year" else headerText
            PickerType.MONTH -> headerTitle.text = if (headerText.isEmpty()) "Please Select Month" else headerText
            else -> {}
        }
    }

    /**
     * Each type builds a string from just the pieces it receives and parses it with a matching
     * pattern, e.g. MONTH_YEAR with month "3" builds "<year>/3", parses it with "yyyy/MM", then
     * formats it once per output pattern; types outside the four listed send two empty strings.
     */
    private fun returnSelectedDate(year: String? = null, month: String? = null, day: String? = null) {
        val postDate: String
        val viewDate: String
        
        when (pickerType) {
            PickerType.DATE -> {
                postDate = formatDate("$year/$month/$day", "yyyy/MM/dd", postDateFormat)
                viewDate = formatDate("$year/$month/$day", "yyyy/MM/dd", viewDateFormat)
            }
            PickerType.MONTH_YEAR -> {
                postDate = formatDate("$year/$month", "yyyy/MM", postDateFormat)
                viewDate = formatDate("$year/$month", "yyyy/MM", viewDateFormat)
            }
            PickerType.YEAR -> {
                postDate = formatDate(year.toString(), "yyyy", postDateFormat)
                viewDate = formatDate(year.toString(), "yyyy", viewDateFormat)
            }
            PickerType.MONTH -> {
                postDate = formatDate(month.toString(), "MM", postDateFormat)
                viewDate = formatDate(month.toString(), "MM", viewDateFormat)
            }
            else -> {
                postDate = ""
                viewDate = ""
            }
        }
        selectDateReturnAction(postDate, viewDate)
    }

    /**
     * Parses with the input pattern and reformats with the output pattern, both in the default
     * locale; any exception from a pattern or the parse returns convertDate unchanged, so callers
     * always get a string back. For example "3" read as "MM" and written as "MMM" gives the
     * locale's short name of the third month.
     */
    fun formatDate(convertDate: String, inputDateFormat: String, outputFormat: String): String {
        try {
            val sdf = SimpleDateFormat(inputDateFormat)
            val oldDate = sdf.parse(convertDate)
            val sdf2 = SimpleDateFormat(outputFormat)
            return sdf2.format(oldDate)
        } catch (_: Exception) {
            return convertDate
        }
    }

    /**
     * Stores both output patterns and the callback, which receives the post string first and the
     * view string second.
     */
    fun configure(postDateFormat: String, viewDateFormat: String, returnDate: (String, String) -> Unit) {
        this.postDateFormat = postDateFormat
        this.viewDateFormat = viewDateFormat
        this.selectDateReturnAction = returnDate
    }

    /**
     * Should be set before show, since show picks the layout and listeners from this value once,
     * and returnSelectedDate reads it again when confirming.
     */
    fun setPickerType(type: PickerType) {
        this.pickerType = type
    }

    // Fills the year list with the current year and the years before it
    private fun populateYears() {
        // With yearRange 20 this appends the current year down to the current year minus 19,
        // newest first, so index 0 is the current year that setupYearList marks selected;
        // selectedYear is reset to the current year as well.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        selectedYear = currentYear.toString()
        for (i in 0..<yearRange) {
            yearItems.add(YearModel((currentYear - i).toString()))
        }
    }

    /**
     * Brings the year list over the calendar and dims the calendar tab to half opacity; INVISIBLE
     * keeps the hidden view's space, so the layout keeps its size.
     */
    private fun showYearListTab(
        yearRecycler: RecyclerView,
        calendarView: CalendarView,
        calendarTab: TextView,
        yearTab: TextView,
        clickedView: View
    ) {
        yearRecycler.visibility = View.VISIBLE
        calendarView.visibility = View.INVISIBLE
        calendarTab.alpha = 0.5f
        yearTab.alpha = 1f
    }

    /**
     * Reverse of showYearListTab: calendar shown, year list hidden, year tab dimmed.
     */
    private fun showCalendarTab(
        yearRecycler: RecyclerView,
        calendarView: CalendarView,
        yearTab: TextView,
        calendarTab: TextView,
        clickedView: View
    ) {
        yearRecycler.visibility = View.INVISIBLE
        calendarView.visibility = View.VISIBLE
        yearTab.alpha = 0.5f
        calendarTab.alpha = 1f
    }

    /**
     * Cancel handlers only dismiss, so the callback is not called on cancel.
     */
    private fun onYearCancel(view: View) {
        dialog.dismiss()
    }

    /**
     * Passes the year alone; the YEAR branch of returnSelectedDate reads nothing else.
     */
    private fun onYearConfirm(view: View) {
        returnSelectedDate(selectedYear, null, null)
        dialog.dismiss()
    }

    private fun onMonthCancel(view: View) {
        dialog.dismiss()
    }

    /**
     * selectedMonth was seeded in show to the current month, so confirming without tapping a month
     * returns the current month.
     */
    private fun onMonthConfirm(view: View) {
        returnSelectedDate(null, selectedMonth, null)
        dialog.dismiss()
    }

    /**
     * Shows the month grid over the year list and makes the month tab the active one.
     */
    private fun showMonthGrid(
        monthGrid: RecyclerView,
        yearRecycler: RecyclerView,
        monthTab: TextView,
        yearTab: TextView,
        clickedView: View
    ) {
        monthGrid.visibility = View.VISIBLE
        yearRecycler.visibility = View.INVISIBLE
        monthTab.alpha = 1f
        yearTab.alpha = 0.5f
    }

    /**
     * Shows the year list and dims the month tab; the year tab in MONTH_YEAR mode calls this.
     */
    private fun showMonthGridTab(
        monthGrid: RecyclerView,
        yearRecycler: RecyclerView,
        yearTab: TextView,
        monthTab: TextView,
        clickedView: View
    ) {
        monthGrid.visibility = View.INVISIBLE
        yearRecycler.visibility = View.VISIBLE
        yearTab.alpha = 1f
        monthTab.alpha = 0.5f
    }

    /**
     * CalendarView months are zero based, hence the plus one: month 0 is stored as "1"; year and
     * day are stored as given.
     */
    private fun onCalendarDateChanged(
        calendarView: CalendarView,
        year: Int,
        month: Int,
        day: Int
    ) {
        selectedYear = year.toString()
        selectedMonth = (month + 1).toString()
        selectedDay = day.toString()
        val selectedDate = "$selectedYear-$selectedMonth-$selectedDay"
    }

    /**
     * Sends all three fields, seeded in show from the calendar's shown day and updated by
     * onCalendarDateChanged or by a year pick.
     */
    private fun onDateConfirm(view: View) {
        val selectedDate = "$selectedYear-$selectedMonth-$selectedDay"
        returnSelectedDate(selectedYear, selectedMonth, selectedDay)
        dialog.dismiss()
    }

    private fun onMonthYearCancel(view: View) {
        dialog.dismiss()
    }

    /**
     * Sends year and month; the day is null and unused by the MONTH_YEAR branch.
     */
    private fun onMonthYearConfirm(view: View) {
        returnSelectedDate(selectedYear, selectedMonth, null)
        dialog.dismiss()
        val selectedDate = "$selectedYear-$selectedMonth"
    }

    /**
     * Highlights row 0, the current year, to match selectedYearIndex starting at 0. A click moves
     * the highlight, notifying only the old and new rows, writes the picked year into yearText,
     * then runs onDone for any mode-specific follow-up.
     */
    private fun setupYearList(yearText: TextView, yearRecycler: RecyclerView, currentYear: String, onDone: () -> Unit) {
        yearItems[0].setSelected(true)
        yearAdapter.setData(yearItems, currentYear) { item, index ->
            selectedYear = item.value
            yearItems[selectedYearIndex].setSelected(false)
            yearAdapter.notifyItemChanged(selectedYearIndex)
            yearItems[index].setSelected(true)
            yearAdapter.notifyItemChanged(index)
            selectedYearIndex = index
            yearText.text = selectedYear
            onDone()
        }
        yearRecycler.adapter = yearAdapter
        yearRecycler.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Reads the current year and month once, then builds one layout per picker type; each branch
     * seeds the selection fields before listeners can change them, and the dialog is shown last.
     */
    fun show() {
        populateYears()
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero based (0 to 11); branches use it as the monthItems index and add
        // one for selectedMonth.
        val thisMonth = calendar.get(Calendar.MONTH)
        val thisYear = calendar.get(Calendar.YEAR)

        when (pickerType) {
            PickerType.DATE -> {
                dialog.setContentView(LayoutIds.dateDialog)
                val calendarView = dialog.findViewById<CalendarView>(IdRes.calendarView)
                val yearTab = dialog.findViewById<TextView>(IdRes.dateYearTab)
                val calendarTab = dialog.findViewById<TextView>(IdRes.calendarTab)
                val yearRecycler = dialog.findViewById<RecyclerView>(IdRes.yearRecycler)
                val cancelButton = dialog.findViewById<TextView>(IdRes.cancelButton)
                val confirmButton = dialog.findViewById<TextView>(IdRes.confirmButton)

                // Tabs toggle between the year list and the calendar; calendar taps update the
                // selection fields through onCalendarDateChanged.
                yearTab.setOnClickListener { view ->
                    showYearListTab(yearRecycler, calendarView, calendarTab, yearTab, view)
                }
                calendarTab.setOnClickListener { view ->
                    showCalendarTab(yearRecycler, calendarView, yearTab, calendarTab, view)
                }
                calendarView.setOnDateChangeListener { cv, y, m, d ->
                    onCalendarDateChanged(cv, y, m, d)
                }
                // calendarView.date is the shown day in milliseconds; copying it into the fields
                // means confirming without a tap returns that day.
                val date = calendarView.date
                val shownDay = Calendar.getInstance()
                shownDay.setTimeInMillis(date)
                
                selectedYear = shownDay.get(Calendar.YEAR).toString()
                selectedMonth = (shownDay.get(Calendar.MONTH) + 1).toString()
                selectedDay = shownDay.get(Calendar.DAY_OF_MONTH).toString()
                val selectedDate = "$selectedYear-$selectedMonth-$selectedDay"
                // After a year is picked, go back to the calendar and move it to that year
                setupYearList(yearTab, yearRecycler, thisYear.toString()) {
                    yearRecycler.visibility = View.INVISIBLE
                    calendarView.visibility = View.VISIBLE
                    yearTab.alpha = 0.5f
                    calendarTab.alpha = 1f
                    // Calendar is lenient by default, so a day past the end of the month in the
                    // picked year rolls into the following month; the time of day stays the
                    // current one.
                    calendarView.date = Calendar.getInstance().apply {
                        set(Calendar.YEAR, selectedYear.toInt())
                        set(Calendar.MONTH, selectedMonth.toInt() - 1)
                        set(Calendar.DAY_OF_MONTH, selectedDay.toInt())
                    }.timeInMillis
                }

                cancelButton.setOnClickListener { dialog.dismiss() }
                confirmButton.setOnClickListener { view -> onDateConfirm(view) }
            }

            PickerType.MONTH_YEAR -> {
                dialog.setContentView(LayoutIds.monthYearDialog)
                // Full width and content height for the month-year layout, reused by the next two
                // branches.
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val monthGrid = dialog.findViewById<RecyclerView>(IdRes.monthGrid)
                val yearRecycler = dialog.findViewById<RecyclerView>(IdRes.yearRecycler)
                val yearTab = dialog.findViewById<TextView>(IdRes.yearTab)
                val monthTab = dialog.findViewById<TextView>(IdRes.monthTab)
                val cancelButton = dialog.findViewById<TextView>(IdRes.cancelButton)
                val confirmButton = dialog.findViewById<TextView>(IdRes.confirmButton)
                val headerLayout = dialog.findViewById<LinearLayout>(IdRes.headerSectionLayout)
                val headerTitle = dialog.findViewById<TextView>(IdRes.headerTitle)
                updateHeader(headerLayout, headerTitle)

                // Seeds month state so the current month is highlighted and returned if the user
                // confirms without tapping.
                selectedMonth = (thisMonth + 1).toString()
                monthItems[thisMonth].setSelected(true)
                selectedMonthIndex = thisMonth
                // A month tap stores its name and value, moves the highlight, then swaps to the
                // year list so the user picks the year next; the tabs show both choices.
                monthAdapter.setData(monthItems, thisMonth.toString(), { item, index ->
                    selectedMonthName = item.name
                    selectedMonth = item.value
                    monthItems[selectedMonthIndex].setSelected(false)
                    monthAdapter.notifyItemChanged(selectedMonthIndex)
                    monthItems[index].setSelected(true)
                    monthAdapter.notifyItemChanged(index)
                    selectedMonthIndex = index
                    monthGrid.visibility = View.INVISIBLE
                    yearRecycler.visibility = View.VISIBLE
                    monthTab.text = selectedMonthName
                    yearTab.text = selectedYear
                    yearTab.alpha = 1f
                    monthTab.alpha = 0.5f
                },
                    selectedTextColor,
                    normalTextColor
                )
                monthGrid.adapter = monthAdapter
                // Four columns lay the twelve months out in three rows.
                monthGrid.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)

                monthTab.setOnClickListener { view -> showMonthGrid(monthGrid, yearRecycler, monthTab, yearTab, view) }
                yearTab.setOnClickListener { view -> showMonthGridTab(monthGrid, yearRecycler, yearTab, monthTab, view) }
                cancelButton.setOnClickListener { view -> onMonthYearCancel(view) }
                confirmButton.setOnClickListener { view -> onMonthYearConfirm(view) }
                // Empty onDone: a year pick only updates the highlight and the year tab text.
                setupYearList(yearTab, yearRecycler, thisYear.toString()) {}
            }

            PickerType.YEAR -> {
                dialog.setContentView(LayoutIds.monthYearDialog)
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val monthGrid = dialog.findViewById<RecyclerView>(IdRes.monthGrid)
                val yearRecycler = dialog.findViewById<RecyclerView>(IdRes.yearRecycler)
                val cancelButton = dialog.findViewById<TextView>(IdRes.cancelButton)
                val confirmButton = dialog.findViewById<TextView>(IdRes.confirmButton)
                val monthTab = dialog.findViewById<TextView>(IdRes.monthTab)
                val yearTab = dialog.findViewById<TextView>(IdRes.yearTab)
                val headerLayout = dialog.findViewById<LinearLayout>(IdRes.headerSectionLayout)
                val headerTitle = dialog.findViewById<TextView>(IdRes.headerTitle)
                updateHeader(headerLayout, headerTitle)

                // Reuses the month-year layout with the month tab removed and the grid hidden,
                // leaving the year list with a centred year tab.
                monthGrid.visibility = View.INVISIBLE
                yearRecycler.visibility = View.VISIBLE
                monthTab.visibility = View.GONE
                yearTab.text = selectedYear
                yearTab.alpha = 1f
                yearTab.gravity = Gravity.CENTER
                
                // Month state is set up as in the other modes, though onYearConfirm reads only
                // selectedYear.
                selectedMonth = (thisMonth + 1).toString()
                monthItems[thisMonth].setSelected(true)
                selectedMonthIndex = thisMonth
                monthAdapter.setData(monthItems, thisMonth.toString(), { item, index ->
                    selectedMonthName = item.name
                    selectedMonth = item.value
                    monthItems[selectedMonthIndex].setSelected(false)
                    monthAdapter.notifyItemChanged(selectedMonthIndex)
                    monthItems[index].setSelected(true)
                    monthAdapter.notifyItemChanged(index)
                    selectedMonthIndex = index
                    monthGrid.visibility = View.INVISIBLE
                    yearRecycler.visibility = View.VISIBLE
                    monthTab.text = selectedMonthName
                    yearTab.text = selectedYear
                    yearTab.alpha = 1f
                    monthTab.alpha = 0.5f
                },
                    selectedTextColor,
                    normalTextColor
                )
                monthGrid.adapter = monthAdapter
                monthGrid.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)

                cancelButton.setOnClickListener { view -> onYearCancel(view) }
                confirmButton.setOnClickListener { view -> onYearConfirm(view) }
                setupYearList(yearTab, yearRecycler, thisYear.toString()) {}
            }

            PickerType.MONTH -> {
                dialog.setContentView(LayoutIds.monthYearDialog)
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val monthGrid = dialog.findViewById<RecyclerView>(IdRes.monthGrid)
                val yearRecycler = dialog.findViewById<RecyclerView>(IdRes.yearRecycler)
                val cancelButton = dialog.findViewById<TextView>(IdRes.cancelButton)
                val confirmButton = dialog.findViewById<TextView>(IdRes.confirmButton)
                val monthTab = dialog.findViewById<TextView>(IdRes.monthTab)
                val yearTab = dialog.findViewById<TextView>(IdRes.yearTab)
                val headerLayout = dialog.findViewById<LinearLayout>(IdRes.headerSectionLayout)
                val headerTitle = dialog.findViewById<TextView>(IdRes.headerTitle)
                updateHeader(headerLayout, headerTitle)
                
                // The year tab is removed; unlike MONTH_YEAR, the month tap handler here does not
                // swap views, so the grid stays shown.
                yearTab.visibility = View.GONE
                monthTab.gravity = Gravity.CENTER
                
                selectedMonth = (thisMonth + 1).toString()
                monthItems[thisMonth].setSelected(true)
                selectedMonthIndex = thisMonth
                monthAdapter.setData(monthItems, thisMonth.toString(), { item, index ->
                    selectedMonthName = item.name
                    selectedMonth = item.value
                    monthItems[selectedMonthIndex].setSelected(false)
                    monthAdapter.notifyItemChanged(selectedMonthIndex)
                    monthItems[index].setSelected(true)
                    monthAdapter.notifyItemChanged(index)
                    selectedMonthIndex = index
                    monthTab.text = selectedMonthName
                    yearTab.text = selectedYear
                },
                    selectedTextColor,
                    normalTextColor
                )
                monthGrid.adapter = monthAdapter
                monthGrid.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)

                cancelButton.setOnClickListener { view -> onMonthCancel(view) }
                confirmButton.setOnClickListener { view -> onMonthConfirm(view) }
                // The year list is still filled, but onMonthConfirm reads only selectedMonth.
                setupYearList(yearTab, yearRecycler, thisYear.toString()) {}
            }

            else -> {}
        }
        // Listeners set above fire only once the dialog is showing.
        dialog.show()
    }
}
