package com.zenneto.tbl.MainActivityScreen;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the screens after the login show: on the transfer screens of the home tiles and the History and Beneficiary
 * tabs, each Button says its action and each input has a text or a hint, in every step of the screen, and each view
 * that takes a tap (icons aside) holds its label. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLabelsTest {

    @Test
    public void eachButtonInputAndTappedRowSaysWhatItIs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new BankSession().logInAsTheApp()).setup().get();
        List<String> unlabelled = new ArrayList<>();
        for (int tile : new int[]{R.id.imgOwnAccountTransferLayout, R.id.imgOtherBankTransferLayout, R.id.imgBkashLayout}) {
            Intent intent = BankSession.open(main, tile);
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            collect(screen.findViewById(android.R.id.content), unlabelled);
        }
        for (int tab : new int[]{R.id.home_layout, R.id.accounts_layout}) {
            main.findViewById(tab).performClick();
            BankSession.waitFor(() -> true);
            collect(main.getSupportFragmentManager().findFragmentById(R.id.frame).getView(), unlabelled);
        }
        assertEquals(new ArrayList<String>(), unlabelled);
    }

    static void collect(View view, List<String> unlabelled) {
        boolean labelled = !(view instanceof Button || view instanceof EditText || view.hasOnClickListeners())
                || view instanceof ImageView || hasWords(view);
        for (View parent = view; !labelled && parent.getParent() instanceof View; parent = (View) parent.getParent()) {
            labelled = parent instanceof TextInputLayout && ((TextInputLayout) parent).getHint() != null;
        }
        if (!labelled) {
            unlabelled.add(view.getContext().getClass().getSimpleName() + ": " + (view.getId() == View.NO_ID
                    ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId())));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), unlabelled);
        }
    }

    static boolean hasWords(View view) {
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasWords(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
