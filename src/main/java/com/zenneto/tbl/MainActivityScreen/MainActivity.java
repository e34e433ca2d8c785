package com.zenneto.tbl.MainActivityScreen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.BillsPay.MobileRechargeNew;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.MainBarScrollFragment;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.lang.reflect.Field;

import app.auth.DialogHelper;
import app.transfer.BeneficiaryListFragment;
import app.transfer.HomeFragment;
import app.transfer.TabFifthFragment;
import app.transfer.TransferHistoryFragment;
import storage.PreferenceStore;

/**
 * The logged-in main screen: the tab fragments in R.id.frame under MainBarScrollFragment's bottom bar.
 * The tab is picked by the "fromIntent" extra, else by the "bottombar" preference (1 = home).
 */
public class MainActivity extends AppCompatActivity {

    /** The tab shown in R.id.frame; 0 while a fragment opened from a tab is on top. */
    public int currentTab;
    /** The page of a multi-page fragment (dps.AccountFragment); 0 when it is left. */
    public int currentPage;

    PreferenceStore prefs;
    DialogHelper dialogHelper = new DialogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new PreferenceStore(this);

        int tab = getIntent().getIntExtra("fromIntent", prefs.getInt("bottombar", 1));
        if (tab < 1 || tab > 5 || (tab == 4 && !getIntent().hasExtra("fromIntent"))) {
            tab = 1;
        }
        prefs.putInt("bottombar", tab);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_bottom_bar, new MainBarScrollFragment())
                    .commitNow();
            if (tab == 4) {
                selectTab(1);
            }
            selectTab(tab);
        }
    }

    /** Shows tab 1..5 in R.id.frame, leaving any fragment opened from the previous tab. */
    public void selectTab(int tab) {
        if (tab == 4) {
            startActivity(new Intent(this, MobileRechargeNew.class));
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = tab == 2 ? new TransferHistoryFragment() : tab == 3 ? new BeneficiaryListFragment()
                : tab == 5 ? new TabFifthFragment() : new HomeFragment();
        fm.beginTransaction().replace(R.id.frame, fragment).commit();
        currentTab = tab;
        currentPage = 0;
    }

    /** The server call ended the session (EfPostResponse.needToLogOut): say so, then back to the login screen. */
    public void showLogoutResult() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Attention!")
                .setContentText("Your session has expired. Please log in again.")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent login = new Intent(MainActivity.this, EBLSKYActivity.class);
                        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(login);
                        finish();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Caps a spinner's drop-down at five rows when it has more items. */
    public void setSpinnerHeight(Spinner spinner, int itemCount) {
        if (itemCount <= 5) {
            return;
        }
        try {
            Field popupField = Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object popup = popupField.get(spinner);
            if (popup instanceof ListPopupWindow) {
                ((ListPopupWindow) popup).setHeight(5 * (int) (48 * getResources().getDisplayMetrics().density));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // the drop-down keeps its own height
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialogHelper.resetSessionTimer(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        dialogHelper.resetSessionTimer(this);
    }
}
