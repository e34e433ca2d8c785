/*
 * Drives a five-tab bottom bar inflated from a layout and keeps the chosen tab as an int under the
 * preference key "bottombar". onCreate builds the preference store and connectivity helper, and
 * onCreateView and every tap read them, so that lifecycle order matters. onCreateView binds each
 * tab's container, icon and label, reads the saved index (0 when none is stored) and tints that
 * tab through selectTab. Each tap first checks connectivity and shows a sheet when offline.
 * Otherwise it either asks the hosting MainActivity to switch tabs and recolors the bar, or
 * finishes the current activity and starts MainActivity with the index in the "fromIntent" extra;
 * tab five also needs the phone-state permission first.
 */
package com.zenneto.tbl.banking;

import app.config.ReceiptFragment;

import storage.PreferenceStore;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zenneto.tbl.R;
import com.zenneto.tbl.MainActivityScreen.MainActivity;

import app.auth.DialogHelper;
import app.auth.ConnectionHelper;

public class MainBarScrollFragment extends Fragment {

    /**
     * Tab containers map to indices 1 to 5 in the order One to Five, and these indices are the
     * values saved under "bottombar", passed to MainActivity.selectTab and put in the "fromIntent"
     * extra.
     */
    LinearLayout tabOne,tabTwo,tabThree,tabFour,tabFive;
    /**
     * Icons are colored through their background tint list, black for the active tab and text_gray
     * for the others.
     */
    ImageView tabOneIcon,tabTwoIcon,tabThreeIcon,tabFourIcon,tabFiveIcon;
    TextView tabOneLabel,tabTwoLabel,tabThreeLabel,tabFourLabel,tabFiveLabel;
    DialogHelper holder = new DialogHelper();
    /**
     * Shared by every listener to build the MainActivity relaunch; each navigating tap overwrites
     * it.
     */
    Intent intent;
    /**
     * Created in onCreate, which runs before onCreateView, so the view setup and every listener
     * can read "bottombar" from it.
     */
    PreferenceStore prefs;
    /**
     * Index of the tab that selectTab last tinted; the click listeners compare against the saved
     * preference rather than this field, and they do not assign it.
     */
    int selectedTab;

    /**
     * Created anew in each onCreateView, so it exists by the time any tab listener can show it.
     */
    ReceiptFragment internetSheet;
    ConnectionHelper networkChecker;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * lives in the lifecycle callbacks instead.
     */
    public MainBarScrollFragment() {
        // Required empty public constructor
    }

    /**
     * Asks the host activity for READ_PHONE_STATE with request code 0, so the grant or denial
     * arrives at that activity's permission callback, not in this fragment; the tab-five tap that
     * triggered it goes no further.
     */
    private void requestPhoneStatePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_PHONE_STATE);

        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE},
                0);
    }

    // Highlights the previously selected tab, then stores the new index
    public void selectTab(int navItemIndex) {
        // The switch reads the old value of selectedTab, not navItemIndex, so the tab tinted black
        // is the one already held. onCreateView sets selectedTab to the saved index just before
        // calling this, so a saved 3 hits case 3, tints tabThree black and leaves the field at 3.
        // A saved 0 matches no case and leaves every tab in its layout colors. Nothing here turns
        // a tab text_gray.
        switch (selectedTab){
            case 1:
                tabOneIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                tabOneLabel.setTextColor(getResources().getColor(R.color.black));
                break;
            case 2:
                tabTwoIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                tabTwoLabel.setTextColor(getResources().getColor(R.color.black));
                break;
            case 3:
                tabThreeIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                tabThreeLabel.setTextColor(getResources().getColor(R.color.black));
                break;
            case 4:
                tabFourIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                tabFourLabel.setTextColor(getResources().getColor(R.color.black));
                break;
            case 5:
                tabFiveIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                tabFiveLabel.setTextColor(getResources().getColor(R.color.black));
                break;
        }
        selectedTab = navItemIndex;
    }

    /**
     * Shown through the activity's fragment manager under the tag "internet_bottom", so the
     * fragment must be attached when a tap calls this.
     */
    void showInternetSheet() {
        internetSheet.show(getActivity().getSupportFragmentManager(), "internet_bottom");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(getContext());
        networkChecker = new ConnectionHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.bottom_nav_bar, container, false);

        internetSheet = new ReceiptFragment();

        tabOne = (LinearLayout) view.findViewById(R.id.messages_layout);
        tabTwo = (LinearLayout) view.findViewById(R.id.home_layout);
        tabThree = (LinearLayout) view.findViewById(R.id.accounts_layout);
        tabFour = (LinearLayout) view.findViewById(R.id.mobile_layout);
        tabFive = (LinearLayout) view.findViewById(R.id.profile_layout);

        tabOneIcon = (ImageView) view.findViewById(R.id.messages_icon);
        tabTwoIcon = (ImageView) view.findViewById(R.id.tabTwoBtn);
        tabThreeIcon = (ImageView) view.findViewById(R.id.accounts_icon);
        tabFourIcon = (ImageView) view.findViewById(R.id.mobile_icon);
        tabFiveIcon = (ImageView) view.findViewById(R.id.profile_icon);

        tabOneLabel = (TextView) view.findViewById(R.id.messages_text);
        tabTwoLabel = (TextView) view.findViewById(R.id.home_text);
        tabThreeLabel = (TextView) view.findViewById(R.id.account_text);
        tabFourLabel = (TextView) view.findViewById(R.id.mobile_text);
        tabFiveLabel = (TextView) view.findViewById(R.id.profile_text);

        // The saved index goes into selectedTab before selectTab runs, which is what makes
        // selectTab tint it.
        selectedTab = prefs.getInt("bottombar",0);

        selectTab(selectedTab);

        // Every listener follows the same three cases, shown here for index 3. Offline shows the
        // sheet. A saved index other than 3 saves 3 and then either switches MainActivity in place
        // or relaunches it. A saved 3 relaunches only when the host is some other activity.
        // Example inside MainActivity with 2 saved: 2 != 3, so 3 is saved,
        // MainActivity.selectTab(3) runs, tab three turns black and the rest turn gray; a second
        // tap finds 3 saved and does nothing.
        tabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the saved index, so an offline tap shows the
                // sheet even on the active tab and leaves "bottombar" unchanged.
                if (!networkChecker.isNetworkAvailable()){
                    showInternetSheet();
                } else {
                    if(prefs.getInt("bottombar",0)!=3){
                        // The index is saved before the host check, so it is already in the
                        // preferences on both the in-place and the relaunch path.
                        prefs.putInt("bottombar", 3);
                        // Inside MainActivity the bar is recolored by hand here, because this
                        // fragment's selectTab only tints one tab black and never grays the
                        // others.
                        if(getContext() instanceof MainActivity){
                            ((MainActivity)getContext()).selectTab(3);
                            tabThreeLabel.setTextColor(getResources().getColor(R.color.black));
                            tabTwoLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabOneLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFourLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFiveLabel.setTextColor(getResources().getColor(R.color.text_gray));

                            tabThreeIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                            tabTwoIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFourIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabOneIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFiveIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                        } else {
                            // Outside MainActivity the current activity is finished before
                            // MainActivity starts with the index in "fromIntent", so the old
                            // screen is not left beneath it.
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",3);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    } else {
                        // With 3 already saved, a tap inside MainActivity changes nothing, while
                        // any other host is still replaced by MainActivity so the tap is not lost.
                        if (!(getActivity() instanceof MainActivity)) {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",3);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        // Same flow for index 1; here the four other tabs are grayed first, and tab one is tinted
        // black last.
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!networkChecker.isNetworkAvailable()){
                    showInternetSheet();
                } else {
                    // Comparing with the stored value instead of selectedTab means the decision
                    // also holds after this fragment is recreated in another activity.
                    if(prefs.getInt("bottombar",0)!=1){
                        prefs.putInt("bottombar",1);
                        if(getContext() instanceof MainActivity){
                            ((MainActivity)getContext()).selectTab(1);
                            tabTwoLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabThreeLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFourLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFiveLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabTwoIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFourIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabThreeIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFiveIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabOneIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                            tabOneLabel.setTextColor(getResources().getColor(R.color.black));
                        } else {

                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",1);

                            getActivity().finish();
                            startActivity(intent);
                        }
                    } else {
                        if (!(getActivity() instanceof MainActivity)) {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",1);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Same flow for index 2.
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!networkChecker.isNetworkAvailable()){
                    showInternetSheet();
                } else {
                    if(prefs.getInt("bottombar",0)!=2){
                        prefs.putInt("bottombar",2);
                        if(getContext() instanceof MainActivity){
                            ((MainActivity)getContext()).selectTab(2);
                            tabTwoLabel.setTextColor(getResources().getColor(R.color.black));
                            tabOneLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabThreeLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFourLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFiveLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabTwoIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                            tabOneIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFourIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabThreeIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFiveIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                        } else {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",2);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    } else {
                        if (!(getActivity() instanceof MainActivity)) {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",2);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        // Same flow for index 5, with a permission gate ahead of the network check.
        tabFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without READ_PHONE_STATE the tap only requests it and returns, so nothing is
                // saved, recolored or shown; the user has to tap again after granting.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPhoneStatePermission();
                    return;
                }
                if (!networkChecker.isNetworkAvailable()){
                    showInternetSheet();
                } else {
                    if(prefs.getInt("bottombar",0)!=5){
                        prefs.putInt("bottombar",5);
                        if(getContext() instanceof MainActivity){
                            ((MainActivity)getContext()).selectTab(5);
                            tabFiveLabel.setTextColor(getResources().getColor(R.color.black));
                            tabTwoLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabThreeLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFourLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabOneLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFiveIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                            tabTwoIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFourIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabThreeIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabOneIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                        } else {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",5);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    } else {
                        if (!(getActivity() instanceof MainActivity)) {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",5);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Same flow for index 4, with no permission gate.
        tabFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!networkChecker.isNetworkAvailable()){
                    showInternetSheet();
                } else {
                    if(prefs.getInt("bottombar",0)!=4){
                        prefs.putInt("bottombar",4);
                        if(getContext() instanceof MainActivity){
                            ((MainActivity)getContext()).selectTab(4);
                            tabFourLabel.setTextColor(getResources().getColor(R.color.black));
                            tabTwoLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabThreeLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabOneLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFiveLabel.setTextColor(getResources().getColor(R.color.text_gray));
                            tabFourIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.black));
                            tabTwoIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabOneIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabThreeIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                            tabFiveIcon.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.text_gray));
                        } else {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",4);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    } else {
                        if (!(getActivity() instanceof MainActivity)) {
                            intent = new Intent(getActivity(), MainActivity.class);
                            intent.putExtra("fromIntent",4);
                            getActivity().finish();
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // The returned view carries the five listeners, which read prefs and networkChecker on
        // every tap.
        return view;
    }
}
