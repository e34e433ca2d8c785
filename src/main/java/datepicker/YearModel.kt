/*
 * Holds a year value string and a mutable selection flag; equals and hashCode use both, so two
 * models for the same year differ when only one is selected.
 */
package datepicker

internal class YearModel {
    private var yearValue: String = ""
    private var selected = false


    val value: String
        get() = this.yearValue

    val isSelected: Boolean
        get() = selected

    fun setSelected(isSelectYear: Boolean) {
        this.selected = isSelectYear
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YearModel) return false

        if (yearValue != other.yearValue) return false
        if (selected != other.selected) return false

        return true
    }

    /**
     * For a selected model the result is 31 times the string's hash plus 1; unselected adds 0.
     */
    override fun hashCode(): Int {
        var result = yearValue.hashCode()
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }


    override fun toString(): String {
        return "YearModel(yearValue=$yearValue, isSelectYear=$selected)"
    }

    constructor(yearValue: String = "", isSelectYear: Boolean = false) {
        this.yearValue = yearValue
        this.selected = isSelectYear
    }

}
