package cardservice

import adapters2.StringSpinnerAdapter
import android.content.Context
import android.widget.Spinner

/** How an expiry option is shown: as MM/YY, the form that CardServiceFragment.formatExpiry reads back. */
object ExpiryFormat {
    fun label(option: String): String = option.trim()
}

/** The card expiry spinner of CardServiceFragment, in the app's spinner look. */
class ExpirySpinnerAdapter(
    context: Context,
    resource: Int,
    options: MutableList<String>,
    spinner: Spinner,
    format: ExpiryFormat
) : StringSpinnerAdapter(context, resource, options.map { format.label(it) }.toTypedArray(), spinner)
