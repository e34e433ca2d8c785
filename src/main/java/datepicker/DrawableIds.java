/*
 * Holds the month-selected drawable resource id from R as a constant.
 */
package datepicker;

import com.zenneto.tbl.R;

public abstract class DrawableIds {
  public static final int monthSelected = R.drawable.datepicker_month_selected;
}
