package dps

import adapters2.StringSpinnerAdapter
import android.content.Context
import android.widget.Spinner

/** The DPS product spinner: the products' names in the app's spinner look; getItem gives the product. */
class ProductSpinnerAdapter(
    context: Context,
    resource: Int,
    private val products: Array<DpsProduct>,
    spinner: Spinner
) : StringSpinnerAdapter(context, resource, products.map { it.productName.toString() }.toTypedArray(), spinner) {

    override fun getItem(position: Int): Any = products[position]
}
