package com.zenneto.tbl.offline.partners;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import storage.PreferenceStore;

import adapters.BitmapAdapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.zenneto.tbl.Network.CustomTrust;
import com.zenneto.tbl.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.PartnerItem;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the partners of one category (pcId). The list is downloaded on a background thread, then
 * the logos are fetched one at a time, and the list appears only after the last logo. While this
 * runs, "buttonAction" is "0", which makes onBackPressed block leaving.
 */
public class PartnersActivity extends AppCompatActivity {
    PreferenceStore prefs;
    ListView partnersList;
    LinearLayout bannerLayout;
    private BitmapAdapter adapter;
    private ProgressBar progressBar;
    CustomTrust trustManager;
    OkHttpClient client;
    Request currentRequest;
    ConnectionHelper networkChecker;
    HttpClient httpClientHelper;
    ReceiptFragment noInternetSheet;
    DialogHelper dialogHelper = new DialogHelper();
    ImageView logoView;
    /**
     * Created while the activity is built on the main thread, so every post runs on the UI thread;
     * the loader and the OkHttp callbacks rely on this to touch views.
     */
    private final Handler handler = new Handler();
    /**
     * partners and images are parallel lists. A logo is appended only after the previous one is
     * done, so images.get(i) always belongs to partners.get(i).
     */
    ArrayList<PartnerItem> partners = new ArrayList<PartnerItem>();
    ArrayList<Bitmap> images = new ArrayList<>();
    InputStream responseStream;
    InputStream imageStream;
    /**
     * Index of the one logo request in flight. keepImageAndContinue reads it to know which partner
     * the finished image belongs to.
     */
    int currentIndex = 0;
    String pcId;
    String headerName;
    String partnersUrl;
    /**
     * Scratch values for the JSON item being parsed. Each loop pass overwrites them, so after the
     * loop they hold the last partner's values.
     */
    String partnerId = "";
    String categoryName = "";
    String merchantName = "";
    String mobile = "";
    String tenor = "";
    String zipId = "";
    String offerType = "";
    String fromDate = "";
    String toDate = "";
    String remarks = "";
    String merchantWebsite = "";
    String merchantImage = "";
    String parentId = "";
    String parentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_partners);

        noInternetSheet=new ReceiptFragment();
        trustManager = new CustomTrust(this);
        client = trustManager.getClient();

        initViews();
        // Must follow initViews, which reads headerName from the Intent.
        bindHeader();

        // Assigned after initViews has started the loader. This is still in time, because the
        // loader's first post runs only after onCreate returns.
        logoView = findViewById(R.id.icon_logo);
        logoView.setOnClickListener(null);
        bannerLayout = findViewById(R.id.offline_banner);
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session timer is only kept alive when account entries exist; otherwise there is no
        // session to extend.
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

    /**
     *
     * ======================================
     * INITIALIZE COMPONENTS
     * Set up all variables, views, and helpers
     * ======================================
     *
     * NOTE: The variables and objects set up here are used
     * throughout the rest of the code. For example:
     * - prefs = saves temporary data (like button state)
     * - partnersList = the ListView to show partner items
     */
    public void initViews() {

        // Progress bar shows spinning loading icon when waiting for data
        progressBar = findViewById(R.id.prog);

        // This helper lets the app check if internet is available
        networkChecker = new ConnectionHelper(this);

        // This is used to send requests to the server and get responses
        httpClientHelper = new HttpClient();

        // This saves and reads temporary preferences (like button states)
        prefs = new PreferenceStore(this);

        // Set default category in preferences
        prefs.putString("category", "0");

        // Get category ID from the Intent (passed from previous screen)
        Intent intent = getIntent();
        // A missing extra leaves this null, and the request URL then ends in the text "null".
        pcId = intent.getStringExtra("pcId");

        // Get header name from the Intent (used as screen title)
        headerName = intent.getStringExtra("name");

        // Combine base server address with partners end point
        partnersUrl = AppConfig.baseUrl + "api/get_zip_partners?pc_id=";

        // Find the ListView in layout to show list of partners
        partnersList = findViewById(R.id.partnersList);
        setupBackButton();
        // Start loading partner data from server
        loadPartners();

        // When user taps an item in list, open its details
        setupItemClick();
    }

    public void setupBackButton() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     *
     * ======================================
     * SET UP LOADING PARTNER DATA
     * This method checks internet, then if available
     * it starts a background "thread" to download the data
     * ======================================
     */
    public void loadPartners() {

        // Check if the phone is connected to internet
        if (!networkChecker.isNetworkAvailable()) {

            // If not, show a message to the user
            noInternetSheet.show(getSupportFragmentManager(),"internet_bottom");

            // No thread starts, so the spinner and logo are never shown.
            return; // Stop here — don't continue
        }

        // Start a background job to download partner data
        // This is important because downloading data can take time
        // and we don't want to freeze the app UI
        new Thread(new PartnerLoader()).start();
    }

    /**
     *
     * ======================================
     * BACKGROUND PARTNER DOWNLOADER
     * This code runs in a separate thread to download
     * partner info from the server
     * ======================================
     */
    private class PartnerLoader implements Runnable {

        /**
         * Written on the loader thread and read in the second post. The post runs after the try
         * block, so it always sees the final value.
         */
        String status = ""; // To remember if there is an error

        @Override
        public void run() {

            // Run code on main UI thread (so we can update the screen)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE); // Show loader
                    logoView.setVisibility(View.VISIBLE);
                    // Every way out of the loader (error, empty list, list shown) sets "1" again.
                    prefs.putString("buttonAction", "0");     // Disable back button temporarily
                }
            });

            try {
                // Build the URL using partner API + category ID
                URL url = new URL(partnersUrl + pcId);

                // Open a connection to server and get stream
                responseStream = httpClientHelper.openStream(getBaseContext(), url);

                // Read the stream line by line
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(responseStream, "iso-8859-1"), 8
                );

                StringBuilder builder = new StringBuilder();
                String line;

                // Read all lines and append to builder
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                // Close input stream
                responseStream.close();

                // Convert result to STRING
                String jsonResponse = builder.toString();

                // Debug text; built but never used
                new StringBuilder()
                        .append(url.toString())
                        .append("     ")
                        .append(jsonResponse);

                // Prepare to receive partner list
                partners.clear();                          // Clear any previous data
                // partners was cleared first. If parsing fails midway it holds only the items read
                // so far, but the list is then not shown.
                JSONObject jObject = new JSONObject(jsonResponse); // Create JSONObject from string

                // A missing or non-array "partners" throws JSONException and ends in the server
                // error alert.
                JSONArray json = jObject.getJSONArray("partners");

                for (int i = 0; i < json.length(); i++) {

                    JSONObject item = json.getJSONObject(i);
                    new StringBuilder()
                            .append("Number ")
                            .append(i)
                            .append(" JSONArray");;

                    item.toString();

                    // getString throws when any of these keys is absent, which fails the whole
                    // list rather than skipping one partner. A JSON null comes back as the text
                    // "null".
                    partnerId = item.getString("pc_id");

                    categoryName = item.getString("category_name");

                    merchantName = item.getString("merchant_name");

                    mobile = item.getString("mobile");

                    tenor = item.getString("tenor");

                    zipId = item.getString("zipId");

                    offerType = item.getString("offerType");

                    fromDate = item.getString("fromDate");

                    toDate = item.getString("toDate");

                    remarks = item.getString("remarks");

                    merchantWebsite = item.getString("merchant_web_site");

                    merchantImage = item.getString("merchant_image");

                    parentName = item.getString("parent_name");

                    parentId = item.getString("parent_id");

                    // Add the partner to our list
                    partners.add(new PartnerItem(partnerId, categoryName, merchantName,mobile,tenor,zipId, offerType,fromDate,toDate,remarks,merchantWebsite,merchantImage,parentName,parentId));

                }

                // NO ERROR occurred
                status = "";

            } catch (JSONException e) {
                // If JSON format is wrong
                status = "JSONException";

            } catch (Exception e) {
                // Any other error
                status = "Exception";
            }

            // After background download is done, go back to UI thread
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // These are error messages we may show
                    String errTitle = getString(R.string.servErr);
                    String errMsg = getString(R.string.dserrs);

                    // Both error kinds show the same alert; they differ only in the status string.
                    if (status.equals("JSONException")) {

                        // JSON had a problem
                        prefs.putString("buttonAction", "1");
                        progressBar.setVisibility(View.INVISIBLE);
                        logoView.setVisibility(View.INVISIBLE);
                        dialogHelper.showAlert(PartnersActivity.this, errTitle, errMsg, false);

                    } else if (status.equals("Exception")) {

                        // Something else went wrong
                        prefs.putString("buttonAction", "1");
                        progressBar.setVisibility(View.INVISIBLE);
                        logoView.setVisibility(View.INVISIBLE);
                        dialogHelper.showAlert(PartnersActivity.this, errTitle, errMsg, false);

                    } else {

                        // No error — check if any partners were found
                        if (!partners.isEmpty()) {

                            // Start downloading logos for the partners
                            currentIndex = 0;
                            // Starts the logo chain at the first partner. Later steps run on
                            // OkHttp callback threads, which is why showPartnerList posts to the
                            // handler.
                            loadImageAt(currentIndex);

                        } else {

                            // No partners to show
                            prefs.putString("buttonAction", "1");
                            progressBar.setVisibility(View.INVISIBLE);
                            logoView.setVisibility(View.INVISIBLE);
                            dialogHelper.showAlert(PartnersActivity.this, "Attention!", "No product available yet.", false);
                        }
                    }
                }
            });
        }
    }

    // Loads partner logos one after another; the list is shown after the last one
    void loadImageAt(int index) {

        // No request is made for an empty or "null" image value. The partner gets a null logo and
        // the chain moves on at once.
        if (partners.get(index).getMerchantImage().length() > 0 && !partners.get(index).getMerchantImage().equals("null")) {
            fetchImage(partners.get(index).getMerchantImage());
        } else {
            images.add(null);

            // The list is shown only when the last index has been handled.
            if (index == partners.size() - 1) {
                showPartnerList();
            } else if (partners.size() > index) {
                currentIndex = index + 1;
                loadImageAt(currentIndex);
            }
        }
    }
    void fetchImage(final String imageUrl) {
        try {
            // An invalid URL makes the builder throw. The catch below stores null and continues
            // the chain on the calling thread.
            currentRequest = new Request.Builder()
                    .url(imageUrl)
                    .build();
            client.newCall(currentRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    keepImageAndContinue(null);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    // The body is decoded whatever the HTTP status is. Data that is not an image
                    // decodes to a null Bitmap and counts as no logo.
                    imageStream = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream((imageStream));
                    keepImageAndContinue(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            keepImageAndContinue(null);
        }
    }

    // Keeps the partner's logo (null when it could not be had) and loads the next one; the list shows after the last
    void keepImageAndContinue(Bitmap image) {
        images.add(image);

        // currentIndex is still the index of this image, because the next fetch starts only below.
        if (currentIndex == partners.size() - 1) {
            showPartnerList();
        } else if (partners.size() > currentIndex) {
            currentIndex = currentIndex + 1;
            loadImageAt(currentIndex);
        }
    }

    /**
     *
     * ======================================
     * SHOW PARTNER LIST IN APP
     * Once we have all partner data and images, put them into a list on screen
     * ======================================
     */
    void showPartnerList() {

        // Give the main thread a task to update the screen
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Allow back button again
                prefs.putString("buttonAction", "1");

                // Hide the logo while we show list
                logoView.setVisibility(View.GONE);

                // Stop the spinning loading icon
                progressBar.setVisibility(View.INVISIBLE);

                // Create an adapter to show partners in the listview
                adapter = new BitmapAdapter(PartnersActivity.this, partners, images);

                // Set the adapter to the ListView so items are visible
                partnersList.setAdapter(adapter);
            }
        });
    }

    /**
     *
     * ======================================
     * HANDLE LIST CLICKS
     * When user taps a partner, move to the detail screen with its data
     * ======================================
     */
    public void setupItemClick() {
        partnersList.setClickable(true);
        partnersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Get the clicked item data from the adapter
                PartnerItem item = adapter.getItem(position);

                // Extract details from the partner item
                String title = item.getMerchantName();
                String tenor = item.getTenor();
                String phone = item.getMobile();
                String website = item.getMerchantWebSite();
                String validFrom = item.getFromDate();
                String validTo = item.getToDate();
                String partnerRemarks = item.getRemarks();

                // Bundle data to send to next screen
                Bundle b = new Bundle();
                // The receiving screen must read these exact keys, including the capital in
                // "Tenor".
                b.putString("Tenor", tenor);
                b.putString("header", title);
                b.putString("url", website);
                b.putString("mobile", phone);
                b.putString("toDate", validTo);
                b.putString("fromDate", validFrom);
                b.putString("remarks", partnerRemarks);

                // Prepare intent to open PartnerDetailActivity
                Intent intent = new Intent(PartnersActivity.this, PartnerDetailActivity.class);

                // Attach data bundle to intent
                intent.putExtras(b);

                // Start the next screen
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // =========================================================
        // BACK PRESS HANDLER
        // =========================================================
        // Going back is blocked only while content is loading
        // (buttonAction is not "1") and internet is available;
        // then a toast is shown. Otherwise finish() closes the activity.
        // =========================================================

        if (prefs.getString("buttonAction").equals("1") || !networkChecker.isNetworkAvailable()) {

            // Close this activity and go back
            finish();

        } else {

            // Show warning if user presses back during loading
            Toast.makeText(
                    getApplicationContext(),
                    "Please wait while content is loading",
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    public void bindHeader() {
        TextView header = findViewById(R.id.header_label);
        TextView headerText = findViewById(R.id.txtHeader);
        headerText.setText(headerName);
    }
}
