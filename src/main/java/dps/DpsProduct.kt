package dps

/** A DPS product of api/get_scheme_products: its tenures (months to label) and monthly installment amounts. */
data class DpsProduct(
    val categoryName: String? = null,
    val productName: String? = null,
    val productId: String? = null,
    val productCode: String? = null,
    val installmentAmount: ArrayList<String>,
    val termValue: MutableList<Pair<String, String>>,
    val serviceType: String? = null
)
