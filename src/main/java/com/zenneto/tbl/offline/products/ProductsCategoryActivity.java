/*
 * Shows a server-supplied list of categories of one type ("product", "benefit" or "partner") and
 * lets the user move from the first list into a second list or open a detail screen. onCreate
 * calls initViews, which reads the "categoryType" and "fromIntent" extras, builds the request URL
 * prefix, stores "0" as the "category" preference and starts the first fetch. loadCategories runs
 * FetchCategoriesTask on a new thread; it appends the stored category id to the URL, parses the
 * "categories" JSON array and posts the result back through mainHandler to fill the list. The
 * "buttonAction" preference is "0" while a fetch runs and "1" once it ends, and the back key and
 * header button refuse to leave while it is not "1" and the network is up.
 */
package com.zenneto.tbl.offline.products;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import adapters.SimpleLabelAdapter;

import storage.PreferenceStore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.offline.BenefitsPartnersActivity;
import com.zenneto.tbl.offline.benefits.BenefitsActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.zenneto.tbl.offline.partners.PartnersActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import app.auth.CategoryItem;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.AppDataCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCategoryActivity extends AppCompatActivity {

    ListView listView;

    /**
     * Backing data for the list; its contents are replaced on the UI thread after each fetch that
     * ends without an exception.
     */
    ArrayList<CategoryItem> categories = new ArrayList<>();
    /**
     * Request prefix ending in "&parent_id=", completed at fetch time with the "category"
     * preference.
     */
    String baseUrl;
    String categoryType, selectedId, selectedParentId, selectedName;
    TextView titleView;
    PreferenceStore prefs;
    /**
     * Assigned by the background fetch thread, not the UI thread.
     */
    InputStream inputStream;
    ImageView loadingIcon;
    LinearLayout containerLayout;
    DialogHelper dialogHelper = new DialogHelper();

    //<editor-fold desc="-- SETUP --">
    private ProgressBar progressBar;
    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread and may touch views.
     */
    private final Handler mainHandler = new Handler();
    ConnectionHelper networkChecker;
    HttpClient downloader;
    /**
     * 0 on the first list, set to 1 once a non-"0" parent id is clicked; decides whether leaving
     * goes to the caller or reopens this screen fresh.
     */
    private int depth = 0;
    /**
     * Read from the "fromIntent" extra; 0 and 2 pick the screen opened when leaving from depth 0.
     */
    private int fromIntent = 0;
    /**
     * Stays null until a fetch returns at least one category; the list click handler reads items
     * through it.
     */
    private SimpleLabelAdapter adapter;
    //</editor-fold desc="-- SETUP --">

    @Override
    public void onBackPressed() {
        // Example: during a fetch buttonAction is "0", so with network up the user gets a toast;
        // with no network leaving is allowed at once.
        if (!prefs.getString("buttonAction").equals("1") && networkChecker.isNetworkAvailable()) {
            Toast.makeText(this.getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        } else {
            if (depth == 0) {
                switch (this.fromIntent) {
                    case 0:
                        // No account entries sends the user to EBLSKYActivity, otherwise to
                        // MainActivity with fromIntent 1.
                        if(AppDataCache.getInstance().getAccountEntries().isEmpty()){
                            startActivity(new Intent(this, EBLSKYActivity.class));
                        }else{
                            startActivity(new Intent(this, MainActivity.class).putExtra("fromIntent", 1));
                        }
                        overridePendingTransition(R.anim.anim_nothing, R.anim.slide_to_right);
                        finish();
                        break;
                    case 2:
                        startActivity(new Intent(this, BenefitsPartnersActivity.class));
                        overridePendingTransition(R.anim.anim_nothing, R.anim.slide_to_right);
                        finish();
                        break;
                }
            } else {
                // From depth 1, a new instance of this activity is started with the same type and
                // origin, so it begins again at depth 0 with category "0".
                Intent myIntent = new Intent(this.getApplicationContext(), ProductsCategoryActivity.class).putExtra("categoryType", this.categoryType).putExtra("fromIntent", this.fromIntent);
                startActivity(myIntent);
                overridePendingTransition(R.anim.anim_nothing, R.anim.slide_to_right);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_category);
        // initViews starts the fetch before loadingIcon is looked up; this works because the fetch
        // touches loadingIcon only in runnables posted to mainHandler, which run after onCreate
        // returns.
        initViews();
        loadingIcon = (ImageView) findViewById(R.id.iv_loading_range_brand);
        // Setting even a null listener marks the view clickable, so taps on the loading icon are
        // consumed instead of reaching views beneath it.
        loadingIcon.setOnClickListener(null);
        containerLayout = findViewById(R.id.lin_app_title);
        // With no account entries the title bar container is hidden.
        if(AppDataCache.getInstance().getAccountEntries().isEmpty()){
            containerLayout.setVisibility(View.GONE);
        }
    }

    //<editor-fold desc="AUTO LOGOUT">
    @Override
    protected void onResume() {
        super.onResume();
        // Start timer when user returns to the screen
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            // The session timer is reset only when account entries exist, so screens opened
            // without them are not timed.
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Reset timer whenever user interacts with the screen
        if(!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    //</editor-fold> desc="AUTO LOGOUT">

    //<editor-fold desc="-- SETUP: Navigation Buttons --">
    public void setupNavigationButton() {
        // Same rules and targets as onBackPressed, bound to the header button.
        ImageView button = findViewById(R.id.btn_benefits);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!prefs.getString("buttonAction").equals("1") && networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
                } else {
                    if (depth == 0) {
                        switch (fromIntent) {
                            case 0:
                                if(AppDataCache.getInstance().getAccountEntries().isEmpty()){
                                    startActivity(new Intent(ProductsCategoryActivity.this, EBLSKYActivity.class));
                                }else{
                                    startActivity(new Intent(ProductsCategoryActivity.this, MainActivity.class).putExtra("fromIntent", 1));
                                }

                                overridePendingTransition(R.anim.anim_nothing, R.anim.slide_to_right);
                                finish();
                                break;
                            case 2:
                                startActivity(new Intent(ProductsCategoryActivity.this, BenefitsPartnersActivity.class));
                                overridePendingTransition(R.anim.anim_nothing, R.anim.slide_to_right);
                                finish();
                                break;
                        }
                    } else {
                        Intent myIntent = new Intent(getApplicationContext(), ProductsCategoryActivity.class).putExtra("categoryType", categoryType).putExtra("fromIntent", fromIntent);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.anim_nothing, R.anim.slide_to_right);
                        finish();
                    }
                }
            }
        });
    }
    //</editor-fold desc="-- SETUP: Navigation Buttons --">

    //<editor-fold desc="-- SERVER REQUEST: Products/Benefits/Partners Category --">
    public void loadCategories() {
        // Offline, a bottom sheet is shown and no thread is started, so buttonAction keeps its
        // previous value.
        if (!networkChecker.isNetworkAvailable()) {
            ReceiptFragment bottomSheet = new ReceiptFragment();
            bottomSheet.show(getSupportFragmentManager(), "internet_bottom");
        } else {
            // a potentially time consuming task
            Thread thread = new Thread(new ProductsCategoryActivity.FetchCategoriesTask());
            // Each call starts a separate thread; nothing stops an earlier one, and each posts its
            // own result.
            thread.start();
        }
    }

    /**
     * errorMessage and fetched belong to one task; the final runnable is posted after both are
     * written, so it reads the values from this run.
     */
    private class FetchCategoriesTask implements Runnable {

        String errorMessage = "";
        final ArrayList<CategoryItem> fetched = new ArrayList<>();

        @Override
        public void run() {

            //Background work goes here
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    //UI Thread work goes here
                    progressBar.setVisibility(View.VISIBLE);
                    loadingIcon.setVisibility(View.VISIBLE);
                    // Marks a load in progress, which blocks leaving through onBackPressed and the
                    // header button.
                    prefs.putString("buttonAction", "0");
                }
            });

            try {
                // Read from URL
                URL url = new URL(baseUrl + prefs.getString("category"));
                inputStream = downloader.openStream(getBaseContext(), url);
                // Lines are decoded as ISO-8859-1 and joined without separators, which JSON
                // parsing tolerates.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"), 8);

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // Close the stream
                inputStream.close();

                // The text is fixed here, so the later appends to sb do not reach the parser.
                final String result = sb.toString();
                sb.append(url.toURI());
                sb.append(result);

                // Parse JSON data
                fetched.clear();

                // Expected shape: an object whose "categories" array holds objects with pc_id,
                // name, child_count, parent_name and parent_id; any missing key throws
                // JSONException.
                JSONObject json_all = new JSONObject(result);
                JSONArray json_category_properties = json_all.getJSONArray("categories");
                for (int i = 0; i < json_category_properties.length(); i++) {
                    JSONObject jsonObject = json_category_properties.getJSONObject(i);
                    String id = jsonObject.getString("pc_id");
                    String name = jsonObject.getString("name");
                    String child_count = jsonObject.getString("child_count");
                    String parent_name = jsonObject.getString("parent_name");
                    String parent_id = jsonObject.getString("parent_id");


                    fetched.add(new CategoryItem(id, name, child_count, parent_name, parent_id));
                }

                // An empty message is the success signal checked in the UI runnable below.
                errorMessage = "";

            } catch (JSONException e) {
                errorMessage = "JSONException";
            } catch (Exception e) {
                errorMessage = "Exception";
            }

            // This runnable always runs, success or failure, so the loading state is cleared and
            // navigation is unblocked either way.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.putString("buttonAction", "1");
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.GONE);

                    String toastTitle = getString(R.string.toast_title_failed);
                    String toastMsg = getString(R.string.toast_title_subtitle);

                    // Both failure kinds show the same alert, and the list keeps whatever it
                    // showed before.
                    if (errorMessage.equals("JSONException")) {
                        dialogHelper.showAlert(ProductsCategoryActivity.this,
                                toastTitle, toastMsg, false);
                    } else if (errorMessage.equals("Exception")) {
                        dialogHelper.showAlert(ProductsCategoryActivity.this,
                                toastTitle, toastMsg, false);
                    } else {
                        // A successful but empty array clears categories and shows the "No product
                        // available yet." alert instead of setting a new adapter.
                        categories.clear();
                        categories.addAll(fetched);
                        if (!categories.isEmpty()) {
                            adapter = new SimpleLabelAdapter(ProductsCategoryActivity.this, categories);
                            listView.setAdapter(adapter);

                        } else {
                            dialogHelper.showAlert(ProductsCategoryActivity.this,
                                    "Attention!", "No product available yet.", false);
                        }
                    }
                }
            });
        }
    }
    //</editor-fold> // SERVER REQUEST: Products/Benefits/Partners Category

    @SuppressLint("SetTextI18n")
    public void updateTitle(){
        // Also caches titleView, which the list click handler later reuses to show the selected
        // name.
        titleView = (TextView) findViewById(R.id.tv_label);
        // categoryType must be non-null here, since a switch on a null String throws
        // NullPointerException; any other value leaves the layout's label unchanged.
        switch (categoryType) {
            case "product":
                titleView.setText("Products Category");
                break;
            case "benefit":
                titleView.setText("Benefit Catagory");
                break;
            case "partner":
                titleView.setText("Partners Category");
                break;
        }
    }

    //<editor-fold desc="-- SETUP --">
    public void initViews() {
        // prefs and downloader must exist before loadCategories, because the fetch thread reads
        // the "category" preference and uses downloader.
        progressBar = findViewById(R.id.progress_bar);
        networkChecker = new ConnectionHelper(this);
        downloader = new HttpClient();
        prefs = new PreferenceStore(this);
        // Storing "0" makes the first request ask for parent_id=0, whatever was saved by an
        // earlier screen.
        prefs.putString("category", "0");
        categoryType = getIntent().getStringExtra("categoryType");
        baseUrl = AppConfig.baseUrl + "api/get_categories?type=" + categoryType + "&parent_id=";
        listView = (ListView) findViewById(R.id.list_view_products_category);
        setupNavigationButton();
        loadCategories();
        depth = 0;
        // fromIntent is read after the fetch starts, which is fine because the fetch never uses
        // it.
        fromIntent = getIntent().getIntExtra("fromIntent", 0);
        //SETUP: on-click actions
        setupListClicks();
        updateTitle();
    }

    @SuppressLint("SetTextI18n")
    public void setupListClicks() {
        //List View
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle;
                // Clicks arrive only after a non-empty fetch has set the adapter, so position
                // indexes the list last shown.
                CategoryItem selectedValue = adapter.getItem(position);
                selectedId = selectedValue.getId();
                selectedName = selectedValue.getName();
                selectedParentId = selectedValue.getParentId();
                // Saved before branching so that loadCategories below requests the children of
                // this id.
                prefs.putString("category", selectedId);
                //if not the last category (showing subcategories)
                if (!selectedParentId.equals("0")) {
                    titleView.setText(selectedName);
                    depth = 1;
                    loadCategories();
                } else {
                    //if last categories (show products)
                    switch (categoryType) {
                        // Each branch passes the selected id as "pcId" and its name as "name", and
                        // this activity is not finished, so returning shows the same list.
                        case "product":
                            bundle = new Bundle();
                            bundle.putString("pcId", selectedId);
                            bundle.putString("name", selectedName);
                            Intent intent_products = new Intent(ProductsCategoryActivity.this, ProductsActivity.class);
                            intent_products.putExtras(bundle);
                            startActivity(intent_products);
                            break;
                        case "benefit":
                            bundle = new Bundle();
                            bundle.putString("pcId", selectedId);
                            bundle.putString("name", selectedName);
                            Intent intent_benefits = new Intent(ProductsCategoryActivity.this, BenefitsActivity.class);
                            intent_benefits.putExtras(bundle);
                            startActivity(intent_benefits);
                            break;
                        case "partner":
                            bundle = new Bundle();
                            bundle.putString("pcId", selectedId);
                            bundle.putString("name", selectedName);
                            Intent intent_partners = new Intent(ProductsCategoryActivity.this, PartnersActivity.class);
                            intent_partners.putExtras(bundle);
                            startActivity(intent_partners);
                            break;
                    }
                }
            }
        });
    }
    //</editor-fold desc="-- SETUP --">


}
