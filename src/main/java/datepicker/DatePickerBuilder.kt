/*
 * Configures a DatePickerDialog2 through chained calls, each returning the builder, then shows it
 * with show. A caller receives dates either as a function or as a DateSelectListener; both paths
 * hand configure the post and view format strings and a (post, view) callback.
 */
package datepicker

import android.content.Context

class DatePickerBuilder(private val context: Context) {
    private val picker: DatePickerDialog2 = DatePickerDialog2(context)
    /**
     * Assigned only in setReturnDateCallback; the lambda given to configure reads it at call time.
     */
    private lateinit var returnDateCallback: (String, String) -> Unit

    fun setReturnDateCallback(
        postFormate: String,
        viewFormat: String,
        returnDateFormate: (String, String) -> Unit
    ): DatePickerBuilder {
        returnDateCallback = returnDateFormate
        picker.apply {
            configure(postFormate, viewFormat) { p, v ->
                returnDateCallback(p, v)
            }
        }
        return this
    }

    fun setDateSelectListener(
        postFormate: String,
        viewFormat: String,
        returnDateFormat: DateSelectListener
    ): DatePickerBuilder {

        picker.apply {
            // Adapts the listener to the function type configure takes, passing both strings
            // through unchanged.
            configure(postFormate, viewFormat, object : ((String, String) -> Unit) {
                private var listener = returnDateFormat
                override fun invoke(p: String, v: String) {
                    listener.onDateSelected(p, v)
                }

            })
        }
        return this
    }

    fun setPickerType(type: PickerType): DatePickerBuilder {
        picker.setPickerType(type)
        return this
    }

    enum class PickerType {
        DATE,
        MONTH_YEAR,
        YEAR,
        MONTH
    }

    interface DateSelectListener {
        fun onDateSelected(post: String, view: String)
    }

    fun show() {
        picker.show()
    }
}
