/*
 * Lets a signed-in user pick a different limit package group and submit a request to move to it.
 * On creation the activity posts to get_service_data. It reads the group named in appsGroupInfo
 * into the group* fields and every other entry of appsGroupList into the spinner. Picking an entry
 * copies its values into the selected* fields. The submit button, when the network is up, posts
 * type_code lp with the chosen appsGroupId to bankingServiceRequest and replaces the form with a
 * result card; both requests share requestClient, requestParams and the same progress and logout
 * callbacks.
 */
package com.zenneto.tbl.banking.servicerequest;

import app.config.ReceiptFragment;

import model.AppsGroupItem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.banking.MainBarScrollFragment;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import app.auth.ConnectionHelper;
import app.auth.AppDataCache;
import app.auth.DialogHelper;
import app.config.AppConfig;
import storage.PreferenceStore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields. The item*, selected* and group* sets each carry the same
 * sixteen limit strings (four per Oat, Pb, Eat and Obt), each set for a different purpose, and no
 * set is copied into another.
 */
public class ServiceRequestLimitPackageActivity extends AppCompatActivity {



    /**
     * The spinner lists the other groups, and limitDisplay shows the group named in appsGroupInfo.
     * amountInput is only used to hide the keyboard on submit.
     */
    private Spinner groupSpinner;
    private EditText amountInput, limitDisplay;
    /**
     * selectedGroupDescription starts as a single space and is written both by the parse loop, for
     * each entry's description, and by spinner selection. The item* fields are scratch values for
     * the list entry being parsed; after the loop they hold the last entry's values, whether or
     * not that entry was added.
     */
    private String selectedGroupDescription = " ", itemOatMinLimit,itemOatMaxLimit,itemOatDayLimit, itemOatNoOfTxn, itemPbMinLimit,itemPbMaxLimit,itemPbDayLimit, itemPbNoOfTxn,itemEatMinLimit,itemEatMaxLimit,itemEatDayLimit, itemEatNoOfTxn,itemObtMinLimit,itemObtMaxLimit,itemObtDayLimit, itemObtNoOfTxn;

    /**
     * Values of the spinner entry last chosen, filled by onItemSelected. Only selectedAppsGroupId
     * is sent by sendRequest, and it is null until the spinner reports a selection.
     */
    private String selectedAppsGroupId,selectedUserGroupName,selectedOatMinLimit,selectedOatMaxLimit,selectedOatDayLimit, selectedOatNoOfTxn, selectedPbMinLimit,selectedPbMaxLimit,selectedPbDayLimit, selectedPbNoOfTxn,selectedEatMinLimit,selectedEatMaxLimit,selectedEatDayLimit, selectedEatNoOfTxn,selectedObtMinLimit,selectedObtMaxLimit,selectedObtDayLimit, selectedObtNoOfTxn;

    /**
     * Values read from appsGroupInfo. groupAppsGroupId decides which list entry is left out of the
     * spinner, and groupUserGroupName and groupDescriptionText fill the two read-only views.
     */
    private String groupAppsGroupId,groupUserGroupName,groupDescriptionText = " ",groupOatMinLimit,groupOatMaxLimit,groupOatDayLimit, groupOatNoOfTxn, groupPbMinLimit,groupPbMaxLimit,groupPbDayLimit, groupPbNoOfTxn,groupEatMinLimit,groupEatMaxLimit,groupEatDayLimit, groupEatNoOfTxn,groupObtMinLimit,groupObtMaxLimit,groupObtDayLimit, groupObtNoOfTxn;

    /**
     * Scratch id and name of the list entry being parsed; the id is compared against
     * groupAppsGroupId.
     */
    private String itemAppsGroupId,itemUserGroupName;
    /**
     * Only ever appended to, by the parse loop; nothing in the activity clears it, so each
     * successful loadServiceData call adds its entries on top.
     */
    private ArrayList groupList = new ArrayList();
    /**
     * Array behind the adapter. buildView indexes it by position, so it has to stay the same array
     * the adapter was built from.
     */
    AppsGroupItem[] groupItems;
    GroupSpinnerAdapter groupAdapter;

    ImageView progressIcon, dropdownArrow;
    Button submitButton;
    /**
     * Bottom sheet shown instead of sending when the network check fails on submit.
     */
    ReceiptFragment internetSheet;
    CardView errorCard;
    ConnectionHelper networkStatus;
    PreferenceStore storage;
    RelativeLayout statusContainer;
    Button closeButton;
    ImageView statusIcon;
    TextView statusTitle, statusMessage, groupDescriptionView,selectedDescriptionView;
    /**
     * Success body from sendRequest, kept only to put into statusMessage.
     */
    private String responseMessage;


    InputMethodManager inputMethodManager;

    private ProgressBar progressBar;
    AppDataCache prefs;
    ConstraintLayout rootLayout;
    CardView detailsCard;
    LinearLayout detailsLayout;
    /**
     * Whole parsed get_service_data response; stays null if that request fails or the body is not
     * a JSON object.
     */
    JSONObject groupInfoJson = null;
    /**
     * Session timer, restarted from onResume and from every user interaction.
     */
    DialogHelper idleTimer = new DialogHelper();


    private FragmentManager fragmentManager;
    private Fragment contentFragment;
    private FrameLayout fragmentContainer;


    /**
     * Adds MainBarScrollFragment to fragment_container only when no fragment is there yet. When
     * the activity is recreated, the fragment manager restores the old fragment, and this check
     * keeps a second copy from being stacked.
     */
    public void initContentFragment() {
        fragmentManager = getSupportFragmentManager();
        contentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (contentFragment == null) {
            contentFragment = new MainBarScrollFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, contentFragment);
            transaction.commit();
        }
    }

    /**
     * System back leaves only when the stored buttonAction is "1" or there is no network.
     * Otherwise it shows a toast and stays. Example: buttonAction "0" with the network up gives
     * the toast; the same value with the network down finishes.
     */
    @Override
    public void onBackPressed() {

        if (!storage.getString("buttonAction").equals("1")) {
            if(networkStatus.isNetworkAvailable()){
                Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.request_form_transaction_limit);

        this.internetSheet = new ReceiptFragment();
        // This first client serves loadServiceData at the end of onCreate, so it must exist before
        // that call. sendRequest replaces it with one built with "bankingRequest".
        requestClient = new EfPostReqWithUserCredRetrofit(this,"");
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        this.progressIcon = (ImageView) findViewById(R.id.cardProgressBar);
        // Setting even a null listener marks the icon clickable in View, so while it is shown it
        // takes taps meant for the views beneath it.
        progressIcon.setOnClickListener(null);
        initContentFragment();

        fragmentContainer = findViewById(R.id.fragment_container);
        progressBar = findViewById(R.id.progressBar);
        networkStatus = new ConnectionHelper(this);
        prefs = AppDataCache.getInstance();
        storage = new PreferenceStore(this);
        errorCard = (CardView) findViewById(R.id.error_card);
        statusTitle = findViewById(R.id.response_title);
        statusMessage = findViewById(R.id.response_message);
        statusContainer = findViewById(R.id.status_container);
        statusIcon = findViewById(R.id.card_ok);
        closeButton = findViewById(R.id.closeExitScreen);
        detailsCard = findViewById(R.id.balance_info_container);
        detailsLayout = findViewById(R.id.details_all);
        rootLayout = findViewById(R.id.fragContainer);
        this.amountInput = (EditText) this.findViewById(R.id.amountInput);

        this.limitDisplay = (EditText) this.findViewById(R.id.groupNameDisplay);
        // A null key listener blocks typing, so the field only displays the group name set after
        // loading.
        limitDisplay.setKeyListener(null);
        groupSpinner = (Spinner) this.findViewById(R.id.groupNameInput);
        selectedDescriptionView = (TextView) findViewById(R.id.groupDescriptionInput);
        groupDescriptionView = (TextView) findViewById(R.id.groupNameDescription);
        // Each selection copies the chosen entry's values into the selected* fields and shows its
        // description. sendRequest reads only selectedAppsGroupId from these.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to groupItems because the adapter is built from that
                // array.
                AppsGroupItem item = (AppsGroupItem) groupAdapter.getItem(position);

                selectedAppsGroupId = item.getAppsGroupId();
                selectedUserGroupName = item.getUserGroupName();
                selectedGroupDescription = item.getGroupDescription();
                selectedDescriptionView.setText(selectedGroupDescription);

                selectedOatMinLimit = item.getOatMinTxnLim();
                selectedOatMaxLimit = item.getOatMaxTxnLim();
                selectedOatDayLimit = item.getOatDayTxnLim();
                selectedOatNoOfTxn = item.getOatNoOfTxn();

                selectedPbMinLimit = item.getPbMinTxnLim();
                selectedPbMaxLimit = item.getPbMaxTxnLim();
                selectedPbDayLimit = item.getPbDayTxnLim();
                selectedPbNoOfTxn = item.getPbNoOfTxn();

                selectedEatMinLimit = item.getEatMinTxnLim();
                selectedEatMaxLimit = item.getEatMaxTxnLim();
                selectedEatDayLimit = item.getEatDayTxnLim();
                selectedEatNoOfTxn = item.getEatNoOfTxn();

                selectedObtMinLimit = item.getObtMinTxnLim();
                selectedObtMaxLimit = item.getObtMaxTxnLim();
                selectedObtDayLimit = item.getObtDayTxnLim();
                selectedObtNoOfTxn = item.getObtNoOfTxn();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.submitButton = (Button) this.findViewById(R.id.submitBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Send Button
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs on every tap, before the network check, so the keyboard closes even when
                // nothing is sent.
                inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

                if (!networkStatus.isNetworkAvailable()) {
                    internetSheet.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    sendRequest();
                }

            }
        });

        //back button

        ImageView back = findViewById(R.id.backImageView);
        // Unlike system back, this icon does nothing when buttonAction is not "1" and the network
        // is up; no toast is shown.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!storage.getString("buttonAction").equals("1")) {
                    if (!networkStatus.isNetworkAvailable()) {
                        finish();
                    }
                }else{
                    finish();
                }
            }
        });

        // Called last, so every view its callbacks touch is already bound and requestClient
        // exists.
        loadServiceData();
    }


    /**
     * isResumed tells handleLogout whether a dialog can be shown; it is set true here and false in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        idleTimer.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        idleTimer.resetSessionTimer(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Shows the progress bar and the overlay icon together; called from both requests'
     * showProgressbar callbacks.
     */
    void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressIcon.setVisibility(View.VISIBLE);
    }


    /**
     * Starts true, so a logout reported before the first onResume still takes the dialog path.
     */
    boolean isResumed = true;

    /**
     * Hides both loading views again; the callbacks pair it with showLoading.
     */
    void hideLoading() {
        progressBar.setVisibility(View.GONE);
        progressIcon.setVisibility(View.GONE);
    }

    /**
     * Called by either request when the client reports a logout. While the activity is in the
     * foreground, it shows a non-cancelable warning whose OK starts EBLSKYActivity. Otherwise it
     * shows a toast and restarts at once.
     */
    void handleLogout() {

        if (isResumed) {
            Dialog alert = new SweetAlertDialog(ServiceRequestLimitPackageActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText("<p>" + getResources().getString(R.string.request_failed) + "</p>")
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            sDialog.dismiss();
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, so back cannot return to this screen.
                            startActivity(new Intent(ServiceRequestLimitPackageActivity.this, EBLSKYActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK));

                            finish();
                        }
                    });
            alert.setCancelable(false);

            alert.show();
        } else {
            Toast.makeText(ServiceRequestLimitPackageActivity.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(ServiceRequestLimitPackageActivity.this, EBLSKYActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK));

            finish();
        }
    }

    EfPostReqWithUserCredRetrofit requestClient;
    /**
     * Shared parameter list. sendRequest clears and refills it, while loadServiceData sends it as
     * it stands, which is empty when called from onCreate.
     */
    List requestParams = new ArrayList(20);

    /**
     * Rebuilds the client and the parameters on every tap, so a repeated submit sends only the
     * latest selection. Example: after choosing the entry with appsGroupId 7, the body carries
     * type_code=lp and appsGroupId=7.
     */
    void sendRequest() {
        requestClient = new EfPostReqWithUserCredRetrofit(this, "bankingRequest");
        // Clearing first keeps parameters from a previous tap from being sent twice.
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("type_code", "lp"));
        requestParams.add(new BasicNameValuePair("appsGroupId", selectedAppsGroupId));

        requestClient.PostForReqData(AppConfig.baseUrl + "postapi/bankingServiceRequest", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }

            // On error, the form and details are hidden and the error card shows the server
            // message with a retry hint. The title and icon keep whatever they already show.
            @Override
            public void getErrorResponse(String message, String statusCode) {

                detailsCard.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_error));
                errorCard.setVisibility(View.VISIBLE);

                statusMessage.setText(message + "\n" + " Please try again later.");
                fragmentContainer.setVisibility(View.GONE);
            }

            // On success, the same card is restyled with the done icon, a success background and a
            // blue close button. The form and fragment are hidden, so only the result and the
            // close button remain.
            @Override
            public void getResponse(String response) {
                try {
                    responseMessage = response;
                    statusIcon.setImageResource(R.drawable.card_done);
                    statusTitle.setText("Request is being processed Successfully!!!");
                    statusMessage.setText(responseMessage);
                    closeButton.setTextColor(getResources().getColor(R.color.Cerulean_Blue));
                    statusContainer.setBackground(getResources().getDrawable(R.drawable.bg_success));
                    detailsCard.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);
                    rootLayout.setBackground(getResources().getDrawable(R.drawable.bg_error));
                    errorCard.setVisibility(View.VISIBLE);
                    fragmentContainer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the current group and the list of groups. A server error shows a non-cancelable
     * alert whose only button closes the activity.
     */
    void loadServiceData() {

        requestClient.PostForReqData(AppConfig.baseUrl + "postapi/get_service_data", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }

            @Override
            public void getErrorResponse(String message, String statusCode) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ServiceRequestLimitPackageActivity.this);
                alert.setTitle("Attention!");
                alert.setIcon(R.drawable.ic_alert);
                alert.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }

            // Any missing key or non-object body makes a JSONObject call throw, and the catch only
            // logs it. The spinner then gets no adapter, and the read-only fields stay empty.
            @Override
            public void getResponse(String response) {
                try {



                    groupInfoJson = new JSONObject(response);


            // getString throws for a missing key, so every one of these sixteen limit keys plus
            // the three group keys must be present.
            JSONObject jsonObject=groupInfoJson.getJSONObject("appsGroupInfo");

            groupAppsGroupId= jsonObject.getString("appsGroupId");
            groupUserGroupName=jsonObject.getString("userGroupName");
            groupDescriptionText=jsonObject.getString("groupDescription");

            groupOatMinLimit=jsonObject.getString("oatMinTxnLim");
            groupOatMaxLimit=jsonObject.getString("oatMaxTxnLim");
            groupOatDayLimit=jsonObject.getString("oatDayTxnLim");
            groupOatNoOfTxn= jsonObject.getString("oatNoOfTxn");

            groupPbMinLimit=jsonObject.getString("pbMinTxnLim");
            groupPbMaxLimit=jsonObject.getString("pbMaxTxnLim");
            groupPbDayLimit=jsonObject.getString("pbDayTxnLim");
            groupPbNoOfTxn = jsonObject.getString("pbNoOfTxn");

            groupEatMinLimit=jsonObject.getString("eatMinTxnLim");
            groupEatMaxLimit=jsonObject.getString("eatMaxTxnLim");
            groupEatDayLimit=jsonObject.getString("eatDayTxnLim");
            groupEatNoOfTxn=jsonObject.getString("eatNoOfTxn");

            groupObtMinLimit=jsonObject.getString("obtMinTxnLim");
            groupObtMaxLimit=jsonObject.getString("obtMaxTxnLim");
            groupObtDayLimit=jsonObject.getString("obtDayTxnLim");
            groupObtNoOfTxn=jsonObject.getString("obtNoOfTxn");




            // Example: list ids "1", "2", "3" with appsGroupInfo id "2" give spinner entries for 1
            // and 3, with groupItems[0] holding entry 1. Ids are compared as strings, so "2" and
            // "02" count as different.
            JSONArray jsonArray = groupInfoJson.getJSONArray("appsGroupList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                itemAppsGroupId = itemObject.getString("appsGroupId");
                itemUserGroupName =itemObject.getString("userGroupName");
                // selectedGroupDescription carries this entry's description into the constructor
                // below; a later spinner selection overwrites it.
                selectedGroupDescription =itemObject.getString("groupDescription");

                 itemOatMinLimit = itemObject.getString("oatMinTxnLim");
                itemOatMaxLimit = itemObject.getString("oatMaxTxnLim");
                itemOatDayLimit = itemObject.getString("oatDayTxnLim");
                itemOatNoOfTxn = itemObject.getString("oatNoOfTxn");

                 itemPbMinLimit = itemObject.getString("pbMinTxnLim");
                 itemPbMaxLimit = itemObject.getString("pbMaxTxnLim");
                 itemPbDayLimit = itemObject.getString("pbDayTxnLim");
                  itemPbNoOfTxn = itemObject.getString("pbNoOfTxn");

                  itemEatMinLimit = itemObject.getString("eatMinTxnLim");
                  itemEatMaxLimit = itemObject.getString("eatMaxTxnLim");
                  itemEatDayLimit = itemObject.getString("eatDayTxnLim");
                  itemEatNoOfTxn = itemObject.getString("eatNoOfTxn");

                  itemObtMinLimit = itemObject.getString("obtMinTxnLim");
                  itemObtMaxLimit = itemObject.getString("obtMaxTxnLim");
                  itemObtDayLimit = itemObject.getString("obtDayTxnLim");
                  itemObtNoOfTxn = itemObject.getString("obtNoOfTxn");


                // skip the group the user currently belongs to
                if(!itemAppsGroupId.equals(groupAppsGroupId)){


                    // Argument order matches the getters read in onItemSelected: id, name,
                    // description, then min, max, day and count for Oat, Pb, Eat and Obt.
                    groupList.add(new AppsGroupItem( itemAppsGroupId, itemUserGroupName, selectedGroupDescription,
                            itemOatMinLimit, itemOatMaxLimit,  itemOatDayLimit, itemOatNoOfTxn,
                            itemPbMinLimit, itemPbMaxLimit,  itemPbDayLimit, itemPbNoOfTxn,
                            itemEatMinLimit, itemEatMaxLimit,  itemEatDayLimit, itemEatNoOfTxn,
                             itemObtMinLimit, itemObtMaxLimit, itemObtDayLimit, itemObtNoOfTxn));

                }


            }

                    // Converted once, after the loop; the adapter and buildView both read this one
                    // array.
                    groupItems = (AppsGroupItem[]) groupList.toArray(new AppsGroupItem[groupList.size()]);
                    // The layout id passed here is not used for rows, because buildView inflates
                    // its own.
                    groupAdapter = new GroupSpinnerAdapter(getBaseContext(), R.layout.dropdown_item, groupItems);
                    groupSpinner.setAdapter(groupAdapter);
                    // Shown only after the list is built, so a parse failure earlier leaves these
                    // views empty.
                    limitDisplay.setText(groupUserGroupName);
                    groupDescriptionView.setText(groupDescriptionText);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Adapter over groupItems that draws both the closed spinner and its dropdown rows through
     * buildView.
     */
    public class GroupSpinnerAdapter extends ArrayAdapter {
        public GroupSpinnerAdapter(Context context, int resource, AppsGroupItem[] items) {
            super(context, resource, items);
        }

        /**
         * Inflates a new row on each call; convertView is not used. In the dropdown, the row at
         * the spinner's selected position gets the list colour and a tick, except position 0,
         * which gets white and a transparent icon like the others. The closed spinner always shows
         * the down arrow.
         */
        public View buildView(int position, View convertView, ViewGroup parent, boolean isDropdown) {
            LayoutInflater inflater = getLayoutInflater();
            View listItem = inflater.inflate(R.layout.dropdown_item, parent, false);
            TextView textView = (TextView) listItem.findViewById(R.id.businessName1);

            // Reads the activity's groupItems rather than the adapter's own items; the two are the
            // same array here.
            textView.setText(groupItems[position].getUserGroupName());

            // dropdownArrow is an activity field, so it ends up pointing at the icon of the last
            // row built.
            dropdownArrow = (ImageView) listItem.findViewById(R.id.imageView7);
            if (isDropdown) {
                // Example: with three entries and position 2 selected, opening the dropdown marks
                // row 2. With position 0 selected, no row is marked.
                if (position > 0 && position == groupSpinner.getSelectedItemPosition()) {
                    listItem.setBackgroundColor(getResources().getColor(R.color.List_Color));
                    dropdownArrow.setImageDrawable(getResources().getDrawable(R.drawable.correct));
                } else {
                    listItem.setBackgroundColor(Color.WHITE);
                    dropdownArrow.setImageResource(android.R.color.transparent);
                }
            } else {
                dropdownArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            }
            return listItem;
        }

        /**
         * Dropdown rows get the selection highlight.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
            return buildView(position, convertView, viewGroup, true);
        }

        /**
         * The closed spinner shows the chosen name with the down arrow.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            return buildView(position, convertView, viewGroup, false);
        }
    }



}
