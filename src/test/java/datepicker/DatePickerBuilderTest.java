package datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CalendarView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Calendar;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerBuilderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Calendar today = Calendar.getInstance();
    private final String[] chosen = new String[2];

    private Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void pick(Dialog dialog, int recycler, int position) {
        RecyclerView list = dialog.findViewById(recycler);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void dateModeHandsBackTheDayInTheYearPicked() {
        new DatePickerBuilder(activity)
                .setPickerType(DatePickerBuilder.PickerType.DATE)
                .setReturnDateCallback("yyyy-MM-dd", "dd/MM/yyyy", (post, view) -> {
                    chosen[0] = post;
                    chosen[1] = view;
                    return Unit.INSTANCE;
                })
                .show();
        Dialog dialog = shown();
        Calendar shownDay = Calendar.getInstance();
        shownDay.setTimeInMillis(((CalendarView) dialog.findViewById(IdRes.calendarView)).getDate());
        pick(dialog, IdRes.yearRecycler, 1);
        dialog.findViewById(IdRes.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int year = today.get(Calendar.YEAR) - 1, month = shownDay.get(Calendar.MONTH) + 1;
        int day = shownDay.get(Calendar.DAY_OF_MONTH);
        assertEquals(String.format("%d-%02d-%02d", year, month, day), chosen[0]);
        assertEquals(String.format("%02d/%02d/%d", day, month, year), chosen[1]);
        assertFalse(dialog.isShowing());
    }
}
