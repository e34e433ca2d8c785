package datepicker;

public abstract class LayoutIds {
  public static final int layoutSpinnerItem = 0x7f0d008c;
  public static final int layoutCardItem = 0x7f0d00e2;
  public static final int layoutDialog = 0x7f0d00e3;
  public static final int layoutResult = 0x7f0d013a;
}
