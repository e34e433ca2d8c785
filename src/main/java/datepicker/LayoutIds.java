package datepicker;

import com.zenneto.tbl.R;

public abstract class LayoutIds {
  public static final int layoutSpinnerItem = R.layout.datepicker_date_dialog;
  public static final int layoutCardItem = R.layout.datepicker_month_item;
  public static final int layoutDialog = R.layout.datepicker_month_year_dialog;
  public static final int layoutResult = R.layout.datepicker_year_item;
}
