/*
 * Settings tab that shows a list of information, security and account actions plus an exit button,
 * and routes each tap to a web page, another activity, a phone call or a server request. The menu
 * is built once in onCreate and trimmed in onCreateView to match fingerprint support and whether a
 * biometric ID is stored, so tap positions are remapped to fixed action codes before
 * onMenuItemSelected switches on them. Logout and sync share one request helper and the same
 * progress overlay, and a successful sync leads into logout, which clears the cached session and
 * opens the login screen. Networked menu actions and exit first check connectivity and show a
 * bottom sheet instead when offline.
 */
package app.transfer;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.WebActivity;
import com.zenneto.tbl.banking.ChangePassword;
import com.zenneto.tbl.banking.ChangeSecurityQuestionActivity;
import com.zenneto.tbl.fingerprint.FingerprintActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.zenneto.tbl.offline.homeandothers.HelpFAQActivity;

import storage.PreferenceStore;
import app.auth.ConnectionHelper;
import app.auth.AppDataCache;
import biometric.BiometricHelper;
import device.DeviceSupport;

import java.util.ArrayList;

public class TabFifthFragment extends Fragment {

    /* Internal State */
    ConnectionHelper networkChecker;
    PreferenceStore prefs;
    /**
     * Bottom sheet shown whenever a networked action finds no connection.
     */
    ReceiptFragment noInternetSheet;

    /**
     * Held as a field, not a local, so the call intent outlives the permission request that may
     * replace dialing.
     */
    Intent callIntent;
    /**
     * Shared by logout and both sync variants; its callbacks drive the progress overlay.
     */
    EfPostReqWithUserCredRetrofit apiRequester;
    /**
     * Nine entries in a fixed order that the trimming and remapping in onCreateView depend on.
     */
    ArrayList<MenuItem> menuItems = new ArrayList<>();

    /* UI References */
    RecyclerView menuList;
    Button exitButton;
    FrameLayout frameContainer, headerFrame;
    LinearLayout contentLayout;
    ProgressBar progressBar;
    ImageView loadingImage;

    /* --------------------------------------------------------------- */
    /* Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment rather than per view, with an empty string as its second
        // argument.
        apiRequester = new EfPostReqWithUserCredRetrofit(getActivity(), "");

        // Order matters: the list has nine entries but the switch has eight codes, because only
        // one biometric row ever survives and either one maps to code 1; inserting or reordering
        // items means updating the trimming and remapping below.
        menuItems.add(new MenuItem(R.drawable.home_info_blue, "About us"));
        menuItems.add(new MenuItem(R.drawable.home_fp_blue, "Biometric Registration"));
        menuItems.add(new MenuItem(R.drawable.home_no_fp_blue, "Disable Biometric Registration"));
        menuItems.add(new MenuItem(R.drawable.home_call_blue, "Call Helpline"));
        menuItems.add(new MenuItem(R.drawable.home_password_change_blue, "Password Change"));
        menuItems.add(new MenuItem(R.drawable.home_help_center_blue, "Quick Help"));
        menuItems.add(new MenuItem(R.drawable.home_password_change_blue, "Security Question Change"));
        menuItems.add(new MenuItem(R.drawable.home_sync_account_blue, "Sync Account"));
        menuItems.add(new MenuItem(R.drawable.home_web_blue, "Website"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        // Preferences, connectivity checker and no-internet sheet are recreated with each view.
        prefs = new PreferenceStore(getActivity());
        networkChecker = new ConnectionHelper(getActivity());
        noInternetSheet = new ReceiptFragment();

        contentLayout = (LinearLayout) rootView.findViewById(R.id.lyt_main_home);
        frameContainer = (FrameLayout) rootView.findViewById(R.id.topUpHeaderTitle);
        headerFrame = (FrameLayout) rootView.findViewById(R.id.frame_header_container);
        exitButton = (Button) rootView.findViewById(R.id.exit_button);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        loadingImage = (ImageView)rootView.findViewById(R.id.img_loading);
        menuList = (RecyclerView) rootView.findViewById(R.id.recycleMenu);

        // A null listener still makes the view clickable, so the loading image swallows taps on
        // whatever lies beneath it while visible.
        loadingImage.setOnClickListener(null);

        //Remove the biometric options that don't apply to this device
        if(!DeviceSupport.isFingerprintSupported(getActivity())) {
            // Without fingerprint hardware, both biometric rows go: the first remove(1) drops
            // Biometric Registration, which shifts Disable into slot 1, and the second drops that,
            // leaving seven items.
            menuItems.remove(1);
            menuItems.remove(1);
        }
        else {
            // With hardware, exactly one biometric row stays. A stored ID removes Registration in
            // slot 1; otherwise Disable in slot 2 goes. Either way eight items remain, and the
            // survivor sits at position 1.
            if(BiometricHelper.getBiometricId(getActivity()) != null)
                menuItems.remove(1);
            else
                menuItems.remove(2);
        }

        // With eight items, positions equal the action codes. With seven, every row after About us
        // sits one slot early: position 1 (Call Helpline) becomes code 2 and position 6 (Website)
        // becomes 7, while position 0 stays 0.
        MenuAdapter menuAdapter = new MenuAdapter(menuItems,
                index -> onMenuItemSelected(menuItems.size() == 7 && index > 0 ? index + 1 : index));

        menuList.setAdapter(menuAdapter);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuList.setHasFixedSize(true);

        /* Exit Button */
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming needs a connection and a non-empty cached account list before logout
                // runs; offline it shows the sheet instead, and with no cached accounts the dialog
                // just closes.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("EXIT")
                        .setContentText("Are you sure ?")
                        .setConfirmText("YES")
                        .setConfirmClickListener(sDialog -> {
                            sDialog.dismissWithAnimation();
                            if(!networkChecker.isNetworkAvailable()) {
                                showNoInternetSheet();
                                return;
                            }
                            if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
                                logout();
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .setCancelButton("NO", sDialog -> sDialog.dismissWithAnimation())
                        .show();
            }

        });

        return rootView;
    }

    /**
     * Takes a remapped action code, not a raw list position; any code without a case, such as
     * above 7 or negative, does nothing.
     */
    void onMenuItemSelected(int index) {
        Intent intent;
        switch (index) {
            case 0: {
                if(!networkChecker.isNetworkAvailable()) {
                    showNoInternetSheet();
                    return;
                }
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", "https://www.bank.example/about-us/");
                startActivity(intent);
                break;
            }
            case 1: {
                // A stored biometric ID means the surviving row reads Disable, so the activity
                // opens with the remove extra set to 0; without an ID it opens for registration
                // with no extra.
                if(BiometricHelper.getBiometricId(getActivity()) != null) {
                    startActivity(new Intent(getActivity(), FingerprintActivity.class)
                            .putExtra("biometric_register_remove_extra", 0));
                }
                else
                    startActivity(new Intent(getActivity(), FingerprintActivity.class));
                break;
            }
            case 2: {
                callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100"));
                // CALL_PHONE is a runtime permission; when it is not granted, the permission
                // request happens here instead of dialing, and no call is placed on this tap.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestCallPermission();
                } else
                    startActivity(callIntent);
                break;
            }
            case 3: {
                if(!networkChecker.isNetworkAvailable()) {
                    showNoInternetSheet();
                    return;
                }
                intent = new Intent(getActivity(), ChangePassword.class)
                        .putExtra("expiry", "2")
                        .putExtra("firstTime", "")
                        .putExtra("goMyNrbc",1);
                startActivity(intent);
                break;
            }
            case 4: {
                if(!networkChecker.isNetworkAvailable()) {
                    showNoInternetSheet();
                    return;
                }
                startActivity(new Intent(getActivity(), HelpFAQActivity.class));
                break;
            }
            case 5: {
                if(!networkChecker.isNetworkAvailable()) {
                    showNoInternetSheet();
                    return;
                }
                intent = new Intent(getActivity(), ChangeSecurityQuestionActivity.class)
                        .putExtra("isSecurityQuestionReset", "1")
                        .putExtra("fromLogin",false);
                startActivity(intent);
                break;
            }
            case 6: {
                // Sync asks for confirmation first. The confirm handler shows the overlay before
                // checking connectivity, so the offline branch must hide it again; the online
                // branch leaves hiding to the request helper's callback.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Attention!!!")
                        .setContentText("Are you sure, want to sync account?")
                        .setConfirmText("Yes")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                showProgress();
                                if(!networkChecker.isNetworkAvailable()) {
                                    showNoInternetSheet();
                                    hideProgress();
                                    return;
                                }
                                // false selects the account-sync endpoint rather than the card
                                // one.
                                syncAccount(false);
                            }
                        })
                        .setCancelText("No").show();
                break;
            }
            case 7: {
                if(!networkChecker.isNetworkAvailable()) {
                    showNoInternetSheet();
                    return;
                }
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", "https://www.bank.example/");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts an empty parameter list to the logout endpoint. Success and error both clear the
     * cached session and open the login screen with loginModule "01", but the error path waits for
     * Done on a non-cancelable dialog.
     */
    void logout() {
        String url = AppConfig.baseUrl + "login/logOut";
        apiRequester.PostForReqData(url, new ArrayList<>(), new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String warning, String reason) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(getString(R.string.app_name));
                dialogBuilder.setIcon(R.drawable.tbl_ic_launcher);
                dialogBuilder.setMessage("Log out issue & "+getString(R.string.sistemaErro)).setCancelable(false)
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AppDataCache.getInstance().clearAll();
                                Bundle b = new Bundle();
                                b.putString("loginModule", "01");
                                Intent loginIntent = new Intent(getActivity(), EBLSKYActivity.class);
                                loginIntent.putExtras(b);
                                startActivity(loginIntent);
                            }
                        });
                AlertDialog alert = dialogBuilder.create();
                alert.show();
            }

            @Override
            public void getResponse(String message) {
                AppDataCache.getInstance().clearAll();
                Bundle bundle = new Bundle();
                bundle.putString("loginModule", "01");
                Intent intent = new Intent(getActivity(), EBLSKYActivity.class);
                intent.putExtras(bundle);
                // CLEAR_TOP removes any activities above an existing login screen instance in the
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Only the success path blanks the stored token; the error path leaves it as it
                // was.
                prefs.putString("token", "");

                Toast.makeText(getActivity(), "Successfully Logged Out!!", Toast.LENGTH_LONG).show();
                startActivity(intent);
            }

            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            // Assumes the host activity is MainActivity; any other host makes this cast throw.
            @Override
            public void needToLogOut() {
                ((MainActivity)getActivity()).showLogoutResult();
            }

        });
    }

    void requestCallPermission() {
        // Uses the activity-level API, so the result for request code 333 goes to the host
        // activity's permission callback, not to this fragment.
        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, 333);
    }

    /**
     * cardSync picks both the endpoint and the success text; no parameters are posted. After a
     * successful sync the user must press OK, and logout then runs only if cached accounts remain,
     * forcing a fresh login.
     */
    void syncAccount(boolean cardSync) {
        String url;
        if(!cardSync)
            url = AppConfig.baseUrl + "info_pull/sync_account";
        else
            url = AppConfig.baseUrl + "api_cards/sync_card";
        apiRequester.PostForReqData(url, new ArrayList<>(), new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String warning, String reason) {

            }

            @Override
            public void getResponse(String message) {
                if(cardSync) {
                    // The content text carries HTML paragraph tags and is passed to the dialog
                    // exactly as written.
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success!!!")
                            .setContentText("<p>Your card has been synced successfully. Please Login Again</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    if (!AppDataCache.getInstance().getAccountEntries().isEmpty())
                                        logout();
                                }
                            })
                            .show();
                }
                else {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Success!!!")
                            .setContentText("<p>Your account has been synced successfully. Please Login Again</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    if (!AppDataCache.getInstance().getAccountEntries().isEmpty())
                                        logout();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void showProgressbar() {
                showProgress();
            }

            @Override
            public void hideProgressbar() {
                hideProgress();
            }

            @Override
            public void needToLogOut() {
                ((MainActivity)getActivity()).showLogoutResult();
            }
        });
    }

    /* --------------------------------------------------------------- */
    /* Local Usage */
    void showNoInternetSheet() {
        // getActivity() must be non-null, so this only works while the fragment is attached;
        // "internet_bottom" is the sheet's tag in the fragment manager.
        noInternetSheet.show(getActivity().getSupportFragmentManager(), "internet_bottom");
    }

    /**
     * The progress bar and loading image are always toggled together; the request helper's hide
     * callbacks and the offline sync branch route here.
     */
    void hideProgress() {
        progressBar.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * Also reached from the request helper's show callbacks and from the sync confirmation before
     * its connectivity check.
     */
    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
    }

}
