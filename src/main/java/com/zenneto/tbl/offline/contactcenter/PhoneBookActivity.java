/*
 * Shows branch contacts for a region picked in a spinner and lets the user call a branch by
 * tapping its row. Picking spinner positions 1 to 9 stores that region name and starts a
 * background thread running PhoneBookLoader. The loader posts progress views to the main thread
 * through the shared handler, fetches JSON through ApiUrls and builds PhoneBookEntry objects,
 * keeping only rows whose eblDivision code matches a named region. It then posts back to show an
 * error dialog or install a DetailAdapter over the new list. The worker thread writes the
 * activity's errorMessage and response fields, and the main thread reads errorMessage afterwards,
 * so each load resets errorMessage before it starts.
 */
package com.zenneto.tbl.offline.contactcenter;

import com.zenneto.tbl.R;

import adapters.DetailAdapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters2.StringSpinnerAdapter;

import app.auth.ApiUrls;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import core.PhoneBookEntry;
import app.auth.AppDataCache;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the swipe-refresh listener so that onRefresh can reload the current region after a
 * five second wait.
 */
public class PhoneBookActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; the two values
     * must stay the same for the denial toasts to appear.
     */
    private static final int PERMISSION_REQUEST_CODE = 333;
    private ProgressBar progressBar;
    private ListView listView;
    Spinner regionSpinner;
    private String[] regions;
    private LinearLayout resultLayout;
    private DetailAdapter adapter;
    ConnectionHelper networkChecker;
    LinearLayout emptyLayout;
    ImageView loadingImage;
    DialogHelper dialogHelper = new DialogHelper();

    /**
     * selectedRegion stays "" until a spinner position from 1 to 9 is picked. errorMessage is ""
     * after a good load, and "JSONException" or "Exception" after a failed one.
     */
    private String selectedRegion = "", errorMessage = "";
    /**
     * Created with no Looper argument while the activity is being built on the main thread, so its
     * posts run on the UI thread; the loader relies on this to touch views.
     */
    private final Handler handler = new Handler();
    private int refreshDelayMs = 500;
    private JSONArray phonebookArray = null;
    /**
     * Replaced wholesale by the loader's own list after each successful load rather than filled in
     * place.
     */
    private ArrayList<PhoneBookEntry> phoneBookList = new ArrayList<PhoneBookEntry>();

    /**
     * Only asks for CALL_PHONE. A grant does not place the call that prompted it; the row has to
     * be tapped again.
     */
    private void requestCallPermission() {

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
        ActivityCompat.requestPermissions(PhoneBookActivity.this,
                new String[]{Manifest.permission.CALL_PHONE},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Overwritten by every load from its worker thread with the raw server response; only the
     * "phonebook" array inside it is read.
     */
    JSONObject response = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, because window features have to be requested
        // before content is set.
        setContentView(R.layout.activity_phone_book);

        loadingImage = findViewById(R.id.loading_image);
        // Setting a listener, even a null one, makes the view clickable, so taps on the loading
        // image are taken by it instead of passing to the views beneath.
        loadingImage.setOnClickListener(null);

        emptyLayout = findViewById(R.id.lay_empty);
        // The empty layout is hidden only when the cache holds no account entries; otherwise it
        // keeps whatever visibility the layout file gives it.
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            emptyLayout.setVisibility(LinearLayout.GONE);
        }
        networkChecker = new ConnectionHelper(this);

        resultLayout = findViewById(R.id.filter_comment_lay);
        listView = findViewById(R.id.existing_list);

        regionSpinner = findViewById(R.id.spinner_region);
        regionSpinner.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.header_caption);
        title.setText("Branches");
        progressBar = findViewById(R.id.load_progressBar);

        // The names in this array are passed unchanged to the loader, which compares them exactly
        // with "All", "Dhaka", "Chittagong" and the other region strings. A name that matches none
        // of them gives an empty list and no error.
        regions = getResources().getStringArray(R.array.region_names);

        // Sizes the dropdown from the number of region names before the adapter is attached.
        limitSpinnerHeight(regionSpinner, regions.length);

        StringSpinnerAdapter regionSpinnerAdapter = new StringSpinnerAdapter(PhoneBookActivity.this, R.layout.custom_spinner_dropdown_item, regions, regionSpinner);
        regionSpinner.setAdapter(regionSpinnerAdapter);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each of positions 1 to 9 does the same thing with its own index. Position 0 and
                // any index above 9 start no load. Every pick starts a new thread, so quick
                // repeated picks can run several loads at once.
                if (position == 1) {
                    selectedRegion = getRegions()[position];
                    // The loader receives the region string now, so a later spinner change does
                    // not alter a load that is already running.
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 2) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 3) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 4) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 5) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 6) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 7) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 8) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
                if (position == 9) {
                    selectedRegion = getRegions()[position];
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImageView backButton = findViewById(R.id.back_image_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Click event for single list row
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position indexes into the adapter built by the last successful load.
                PhoneBookEntry phoneBookEntry = getAdapter().getItem(position);
                String contactNumber = phoneBookEntry.getMobile();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + contactNumber));
                // Without CALL_PHONE the ACTION_CALL intent is not started; the permission dialog
                // is shown in its place.
                if (ContextCompat.checkSelfPermission(PhoneBookActivity.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestCallPermission();
                } else {
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    public void onRefresh() {
        // With no network only the alert is shown and nothing reloads.
        if (!networkChecker.isNetworkAvailable()) {
            dialogHelper.showAlert(this, "Internet Connection Error", "Please connect to Internet", false);
        } else {
            dialogHelper.showAlert(this, "Updating Content", "Please wait while content is updating. It will take sometime.", true);
            // The reload starts 5000 ms after the alert. It uses whatever region is selected at
            // that moment, and with none selected ("") no branch in the loader matches.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new PhoneBookActivity.PhoneBookLoader(getSelectedRegion())).start();
                }
            }, 5000);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {

                // An empty grantResults array means the request was interrupted, and it is treated
                // the same as a denial. Both toasts are queued one after the other.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getApplicationContext(), "Phone permission was not granted.", Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "To enable Phone service feature,please go to Settings->Device->Apps->Demo Banking->Permissions.Then Enable Phone permissions.", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session timer is reset only when the cache holds account entries. The same check is
        // made on each user interaction below.
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    void limitSpinnerHeight(Spinner spinner, int itemsLength) {
        // Reads the Spinner's private popup field by reflection to cap the dropdown height. Any of
        // the caught errors leaves the popup at its default height without any message.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // The cast works only when the spinner's popup is a ListPopupWindow; any other popup
            // type throws ClassCastException, which is caught.
            android.widget.ListPopupWindow window = (android.widget.ListPopupWindow) popup.get(spinner);
            // Limit the popup height to the items' height, at most 750px
            int itemHeight = 42;
            // Converts 42 dp to pixels for the current screen. At a density of 2.0 this gives 84
            // px per row, so 10 items need 840 px.
            int systemItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, getResources().getDisplayMetrics());
            int popupHeightTemp = itemsLength * systemItemHeight;
            int maxPopupHeight = 750;
            int newPopupHeight;
            // Caps the height at 750 px. In the 10-item example, 840 px is cut to 750 and the list
            // scrolls; 8 items at 84 px need 672 px, which is kept.
            if (popupHeightTemp > maxPopupHeight) {
                newPopupHeight = maxPopupHeight;
            } else {
                newPopupHeight = popupHeightTemp;
            }
            window.setHeight(newPopupHeight);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    /**
     * Inner class, so it reads and writes activity fields such as response and errorMessage from
     * its worker thread. Each instance owns its result list, so one load never clears another
     * load's list.
     */
    private class PhoneBookLoader implements Runnable {
        String region;

        PhoneBookLoader(String region) {
            this.region = region;
        }

        // Each load fills its own list and array; the list is handed to the list view on the main thread
        private final ArrayList<PhoneBookEntry> loadedEntries = new ArrayList<PhoneBookEntry>();
        private JSONArray loadedArray = null;

        /**
         * Inside the loader, calls to getPhoneBookList, getPhonebookArray and setPhonebookArray
         * resolve to these loader members, which hide the activity's methods of the same names.
         */
        private ArrayList<PhoneBookEntry> getPhoneBookList() {
            return loadedEntries;
        }

        private JSONArray getPhonebookArray() {
            return loadedArray;
        }

        private void setPhonebookArray(JSONArray phonebookArray) {
            loadedArray = phonebookArray;
        }

        public void run() {
            // Clears the previous load's error before fetching, so the result check at the end
            // reflects only this run.
            setErrorMessage("");

            // Views may only be touched on the UI thread, so the progress bar and loading image
            // are shown through the main-thread handler.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getProgressBar().setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.VISIBLE);
                }
            });

            try {
                // "All" uses the unfiltered request and keeps every row. The named regions below
                // send the region name to the server and still filter each row by its eblDivision
                // code.
                if (region.equals("All")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBook(getBaseContext());
                    // getJSONArray throws JSONException when the response has no "phonebook" key.
                    // The load then ends in the JSON error dialog and no list is installed.
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    // This instance's list is new and empty, so the clear has nothing to remove on
                    // the first pass.
                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String title = branch.getString("branchName");
                        String managerName = branch.getString("managerName");
                        String email = branch.getString("email");
                        String mobile = branch.getString("mobile");
                        // The two address lines are joined with no separator. For example, "House
                        // 5" and "Road 2" become "House 5Road 2".
                        String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                        String phoneBookId = branch.getString("phoneBookId");
                        String division = branch.getString("eblDivision");
                        // getString throws JSONException for a missing field, so one incomplete
                        // row fails the whole load instead of being skipped.
                        getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                        getPhoneBookList().toString();
                    }
                }

                if (region.equals("Dhaka")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        // The division is read before the filter, so a row without eblDivision
                        // fails the load even though it would have been dropped.
                        String division = branch.getString("eblDivision");
                        // The match is exact string equality. A row whose code is "10" is not kept
                        // here, because "10" does not equal "1".
                        if (division.equals("1")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            String phoneBookId = branch.getString("phoneBookId");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }

                // Same steps as Dhaka, keeping only rows whose eblDivision is exactly "6". The
                // region blocks that follow differ only in the code they keep.
                if (region.equals("Chittagong")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String division = branch.getString("eblDivision");
                        if (division.equals("6")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            String phoneBookId = branch.getString("phoneBookId");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }

                if (region.equals("Rajshahi")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String division = branch.getString("eblDivision");
                        if (division.equals("8")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            String phoneBookId = branch.getString("phoneBookId");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }

                if (region.equals("Khulna")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String division = branch.getString("eblDivision");
                        if (division.equals("7")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String phoneBookId = branch.getString("phoneBookId");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }

                if (region.equals("Sylhet")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String division = branch.getString("eblDivision");
                        // Kept only when the code is exactly "10"; a row coded "1" falls through
                        // to no region here.
                        if (division.equals("10")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            String phoneBookId = branch.getString("phoneBookId");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }

                if (region.equals("Barisal")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String division = branch.getString("eblDivision");
                        if (division.equals("5")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String phoneBookId = branch.getString("phoneBookId");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }

                if (region.equals("Rangpur")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String division = branch.getString("eblDivision");
                        if (division.equals("9")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            String phoneBookId = branch.getString("phoneBookId");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }

                if (region.equals("Mymensingh")) {
                    ApiUrls apiUrls = new ApiUrls();
                    response = apiUrls.getPhoneBookByParam(getBaseContext(), region);
                    setPhonebookArray(response.getJSONArray("phonebook"));
                    String fullResponse = getPhonebookArray().toString();

                    if (!getPhoneBookList().isEmpty()) getPhoneBookList().clear();
                    for (int i = 0; i < getPhonebookArray().length(); i++) {
                        JSONObject branch = getPhonebookArray().getJSONObject(i);
                        String tol = "Number " + i + " element from the JSONArray";
                        String logString = branch.toString();
                        String division = branch.getString("eblDivision");
                        // The code compared here is the two-character string "75".
                        if (division.equals("75")) {
                            String title = branch.getString("branchName");
                            String managerName = branch.getString("managerName");
                            String email = branch.getString("email");
                            String mobile = branch.getString("mobile");
                            String phoneBookId = branch.getString("phoneBookId");
                            String address = branch.getString("addressLine1") + branch.getString("addressLine2");
                            getPhoneBookList().add(new PhoneBookEntry(phoneBookId, division, title, managerName, email, mobile, address));
                            getPhoneBookList().toString();
                        }
                    }
                }


            } catch (JSONException e) {

                // A JSON failure part way through leaves a partial list, but the post-back shows
                // only the error dialog and never installs that list.
                setErrorMessage("JSONException");

            } catch (Exception e) {
                // Any other exception thrown while fetching or reading the response, including a
                // null response, is reported with the generic request error.
                setErrorMessage("Exception");
            }

            // Runs on the UI thread after the loader thread has written errorMessage. It always
            // hides the progress views before checking which error, if any, occurred.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getProgressBar().setVisibility(View.GONE);
                    loadingImage.setVisibility(View.GONE);
                    // Checks "Exception" before "JSONException". Each load sets at most one of
                    // them, so the order only picks which dialog a failed load shows.
                    if (getErrorMessage().equals("Exception")) {
                        dialogHelper.showAlert(PhoneBookActivity.this, getString(R.string.error_title), getString(R.string.ERROR_REQUEST), false);
                    } else if (getErrorMessage().equals("JSONException")) {
                        dialogHelper.showAlert(PhoneBookActivity.this, getString(R.string.json_error_title), getString(R.string.JSON_ERROR_REQUEST), false);
                    } else {
                        // A successful load with zero matching rows still shows this toast and
                        // makes an empty list visible.
                        Toast.makeText(getApplicationContext(), "Please tap on the item to call.", Toast.LENGTH_LONG).show();
                        getResultLayout().setVisibility(View.VISIBLE);
                        // The activity field now points at this loader's list, and a fresh
                        // DetailAdapter over that list replaces the previous one, which is what
                        // row taps read from.
                        phoneBookList = getPhoneBookList();
                        setAdapter(new DetailAdapter(getBaseContext(), getPhoneBookList()));
                        getListView().setAdapter(getAdapter());
                    }
                }
            });

        }

    }

    /**
     * Read on the UI thread in the loader's post-back; it holds "", "JSONException" or
     * "Exception".
     */
    private String getErrorMessage() {
        return errorMessage;
    }

    private String[] getRegions() {
        return regions;
    }

    /**
     * Returns the list from the last successful load. Until one finishes, it is the empty list
     * created with the activity.
     */
    private ArrayList<PhoneBookEntry> getPhoneBookList() {
        return phoneBookList;
    }

    /**
     * The loader reaches this handler through the enclosing activity, because PhoneBookLoader has
     * no handler of its own.
     */
    private Handler getHandler() {
        return handler;
    }

    private String getSelectedRegion() {
        return selectedRegion;
    }

    private LinearLayout getResultLayout() {
        return resultLayout;
    }

    private ListView getListView() {
        return listView;
    }

    private DetailAdapter getAdapter() {
        return adapter;
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private JSONArray getPhonebookArray() {
        return phonebookArray;
    }

    private void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Set only by the loader's post-back on the UI thread. It stays null until the first
     * successful load, and the row click handler reads it.
     */
    private void setAdapter(DetailAdapter detailAdapter) {
        adapter = detailAdapter;
    }

    private void setPhonebookArray(JSONArray phonebookArray) {
        this.phonebookArray = phonebookArray;
    }

}
