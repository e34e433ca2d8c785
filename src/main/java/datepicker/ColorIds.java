package datepicker;

public abstract class ColorIds {
  public static final int colorAccent = 0x7f060025;
  public static final int colorSurface = 0x7f060114;
}
