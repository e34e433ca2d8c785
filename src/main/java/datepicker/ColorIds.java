/*
 * Holds two color resource ids from R as static constants.
 */
package datepicker;

import com.zenneto.tbl.R;

public abstract class ColorIds {
  public static final int colorAccent = R.color.colorAccent;
  public static final int colorSurface = R.color.colorSurface;
}
