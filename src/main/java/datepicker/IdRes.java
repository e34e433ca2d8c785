package datepicker;

import com.zenneto.tbl.R;

public abstract class IdRes {
  public static final int calendarView = R.id.calendarView;
  public static final int dateYearTab = R.id.dateYearTab;
  public static final int calendarTab = R.id.calendarTab;
  public static final int yearRecycler = R.id.yearRecycler;
  public static final int cancelButton = R.id.cancelButton;
  public static final int confirmButton = R.id.confirmButton;
  public static final int monthGrid = R.id.monthGrid;
  public static final int yearTab = R.id.yearTab;
  public static final int monthTab = R.id.monthTab;
  public static final int headerSectionLayout = R.id.headerSectionLayout;
  public static final int headerTitle = R.id.headerTitle;
  public static final int monthText = R.id.monthText;
  public static final int yearText = R.id.yearText;
}
