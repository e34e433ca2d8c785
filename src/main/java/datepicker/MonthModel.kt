/*
 * Holds one month entry: its value string, its display name and a mutable selection flag. Equality
 * and hash code cover all three fields, so toggling selection changes both, and an instance used
 * as a hash key must not be toggled while stored.
 */
package datepicker

internal class MonthModel {
    private var monthValue: String = ""
    /**
     * Declared lateinit but always assigned by the constructor, whose default is an empty string.
     */
    private lateinit var monthName: String
    private var selected = false


    val name: String
        get() = monthName

    val value: String
        get() = monthValue

    val isSelected: Boolean
        get() = selected

    fun setSelected(isSelectMonth: Boolean) {
        this.selected = isSelectMonth
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MonthModel) return false

        if (monthValue != other.monthValue) return false
        if (monthName != other.monthName) return false
        if (selected != other.selected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = monthValue.hashCode()
        result = 31 * result + monthName.hashCode()
        result = 31 * result + (if (selected) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MonthModel(monthValue=$monthValue, monthName=$monthName, isSelectMonth=$selected)"
    }

    /**
     * All parameters have defaults, so MonthModel() gives an empty value and name, unselected.
     */
    constructor(monthValue: String = "", monthName: String = "", isSelectMonth: Boolean = false) {
        this.monthValue = monthValue
        this.monthName = monthName
        this.selected = isSelectMonth
    }
}
