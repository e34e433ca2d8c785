/*
 * Holds four layout resource ids from R: two dialogs and their month and year item rows.
 */
package datepicker;

import com.zenneto.tbl.R;

public abstract class LayoutIds {
  public static final int dateDialog = R.layout.datepicker_date_dialog;
  public static final int monthItem = R.layout.datepicker_month_item;
  public static final int monthYearDialog = R.layout.datepicker_month_year_dialog;
  public static final int yearItem = R.layout.datepicker_year_item;
}
