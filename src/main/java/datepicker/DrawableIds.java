package datepicker;

public abstract class DrawableIds {
  public static final int iconAlert = 0x7f08019d;
}
