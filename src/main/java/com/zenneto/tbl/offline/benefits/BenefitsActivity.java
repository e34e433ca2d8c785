/*
 * Fetches the discount partners for one category from the server, then downloads each partner's
 * image in turn and shows them together in a list; tapping a row opens the partner's detail
 * screen. A worker thread reads and parses the JSON into the partners list, then posts the result
 * to the main thread. From there loadImageAt, loadImage and keepImageAndContinue walk the partners
 * one index at a time, appending one entry to images per partner so both lists line up. The
 * "buttonAction" preference is set to "0" while loading and to "1" when loading ends, and back
 * presses check it.
 */
package com.zenneto.tbl.offline.benefits;

import com.zenneto.tbl.R;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import storage.PreferenceStore;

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

import adapters.BitmapAdapter;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.PartnerItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefitsActivity extends AppCompatActivity {
    LinearLayout containerLayout;
    HttpClient httpHelper;
    String headerName;
    ConnectionHelper networkChecker;
    private final Handler handler = new Handler();
    DialogHelper dialogHelper = new DialogHelper();
    ArrayList partners = new ArrayList();
    PreferenceStore prefs;
    String apiUrl;
    OkHttpClient httpClient;
    CustomTrust customTrust;
    ListView partnersList;
    int currentIndex = 0;
    private ProgressBar progressBar;
    ImageView actionImage;
    InputStream inputStream;
    InputStream responseStream;
    ArrayList images = new ArrayList();
    String pcId;
    private BitmapAdapter adapter;
    ReceiptFragment internetSheet;

    /**
     * Applies five passes in order: remove each one-line tag, remove a "<" up to the end of its
     * line together with the newline, remove everything up to and including the first remaining
     * ">", then delete "&nbsp;" and "&amp;" outright rather than turning them into characters.
     * Example: "<p>Hi&amp;you</p>" loses both tags in the first pass, then "&amp;", giving
     * "Hiyou".
     */
    private String stripHtml(String text) {
        return text
                .replaceAll("<(.*?)\\>", "")
                .replaceAll("<(.*?)\\\n", "")
                .replaceFirst("(.*?)\\>", "")
                .replaceAll("&nbsp;", "")
                .replaceAll("&amp;", "");
    }

    public void setupBackButton() {
        ((ImageView) findViewById(R.id.back_icon))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    /**
     * A "buttonAction" other than "1" means partners are still loading, so back is refused with a
     * toast while online; offline, back always closes the screen.
     */
    public void onBackPressed() {
        if (!prefs.getString("buttonAction").equals("1") && networkChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
            return;
        }
        finish();
    }

    /**
     * initViews reads the intent extras and starts the fetch, so it must run before showTitle,
     * which shows headerName. The fetch's Runnables are posted to a Handler on the main thread and
     * run only after onCreate returns, so actionImage and httpClient are assigned before that code
     * uses them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefits);
        internetSheet = new ReceiptFragment();
        initViews();
        showTitle();
        customTrust = new CustomTrust(this);
        httpClient = customTrust.getClient();
        actionImage = (ImageView) findViewById(R.id.loading_icon);
        actionImage.setOnClickListener(null);
        // The footer is hidden when the shared cache holds no account entries.
        containerLayout = (LinearLayout) findViewById(R.id.logged_in_footer);
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            containerLayout.setVisibility(View.GONE);
        }
    }

    // Images are loaded one after another; the list is shown once the last one is done.
    void loadImageAt(int imageIndex) {
        // An empty image address or the text "null" is skipped without a request, but a null
        // placeholder is still added so images[i] stays matched to partners[i]. Example: three
        // partners with the middle image "" give [bitmap, null, bitmap].
        if ((((PartnerItem) partners.get(imageIndex)).getImage().length() <= 0)
                || (((PartnerItem) partners.get(imageIndex)).getImage().equals("null"))) {
            images.add(null);
            if (imageIndex == partners.size() - 1) {
                showPartners();
            } else {
                currentIndex = imageIndex + 1;
                loadImageAt(currentIndex);
            }
        } else {
            // The request is asynchronous, so the next index is started from keepImageAndContinue
            // once this image has arrived or failed.
            loadImage(((PartnerItem) partners.get(imageIndex)).getImage());
        }
    }

    Request request;

    void loadImage(String fileUrl) {
        try {


            request = new Request.Builder()
                    .url(fileUrl)
                    .build();

            // OkHttp runs these callbacks on its own thread, which is why showPartners posts its
            // UI work to handler rather than touching views here.
            httpClient.newCall(request).enqueue(new Callback() {
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    keepImageAndContinue(null);
                }

                public void onResponse(Call call, Response response)  {
                    responseStream=response.body().byteStream();
                    // BitmapFactory returns null for data it cannot decode, so a bad image becomes
                    // a null placeholder rather than stopping the chain.
                    keepImageAndContinue(BitmapFactory.decodeStream(responseStream));
                }
            });


        } catch (Exception ex) {

            ex.printStackTrace();
            // If building the request throws, for example on a malformed address, the chain still
            // moves on with a null image.
            keepImageAndContinue(null);
        }
    }

    // Keeps the partner's image (null when it could not be had) and loads the next one; the list shows after the last
    void keepImageAndContinue(Bitmap image) {
        images.add(image);
        // On the last index the list is shown; otherwise currentIndex moves forward and
        // loadImageAt takes the next partner, which may recurse through several partners that have
        // no image.
        if (currentIndex == partners.size() - 1)
            showPartners();
        else if (partners.size() > currentIndex) {
            currentIndex++;
            loadImageAt(currentIndex);
        }
    }

    public void startFetch() {
        // When offline, the bottom sheet is shown under the tag "internet_bottom" and no fetch
        // starts, so the list stays empty.
        if (!networkChecker.isNetworkAvailable()) {
            internetSheet.show(getSupportFragmentManager(), "internet_bottom");
        } else {
            new Thread(new PartnersFetchTask()).start();
        }
    }

    public void showTitle() {
        ((TextView) findViewById(R.id.screen_title)).setText(headerName);
    }

    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);

        // These helpers are created before startFetch runs below, because the fetch thread and
        // onBackPressed rely on them.
        networkChecker = new ConnectionHelper(this);
        httpHelper = new HttpClient();
        prefs = new PreferenceStore(this);
        prefs.putString("category", "0");
        pcId = getIntent().getStringExtra("pcId");
        headerName = getIntent().getStringExtra("name");
        // The category id is appended when the request is made; for example, pcId "7" gives
        // baseUrl + "api/get_discount_partners?pc_id=7".
        this.apiUrl = (AppConfig.baseUrl + "api/get_discount_partners?pc_id=");
        partnersList = (ListView) findViewById(R.id.benefits_list);
        setupBackButton();
        startFetch();
        setupItemClick();
    }

    public void setupItemClick() {
        partnersList.setClickable(true);
        partnersList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // adapter is assigned only in showPartners, and the list has no rows
                        // before then, so a click always finds it set.
                        PartnerItem pi = adapter.getItem(position);
                        String header = pi.getPartnerName();
                        String details = pi.getDetails();
                        String address = pi.getAddress();
                        String mobile = pi.getMobile();
                        String percentage = pi.getDiscountPercentage();
                        String url = pi.getUrl();
                        String todate = pi.getToDate();
                        String fromdate = pi.getFromDate();

                        // These keys must match the getStringExtra names that
                        // BenifitsPartnerDetailActivity reads, including "mobileno", "todate" and
                        // "fromdate".
                        Bundle bundle = new Bundle();
                        bundle.putString("details", details);
                        bundle.putString("header", header);
                        bundle.putString("address", address);
                        bundle.putString("mobileno", mobile);
                        bundle.putString("percentage", percentage);
                        bundle.putString("url", url);
                        bundle.putString("todate", todate);
                        bundle.putString("fromdate", fromdate);

                        Intent intent = new Intent(BenefitsActivity.this,BenifitsPartnerDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    void showPartners() {

        handler.post(new Runnable() {
            public void run() {
                // Setting "buttonAction" to "1" lets onBackPressed close the screen again.
                prefs.putString("buttonAction", "1");
                actionImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                // The adapter gets partners and images as parallel lists of equal length, one
                // image or null per partner.
                adapter = new BitmapAdapter(BenefitsActivity.this, partners, images);
                partnersList.setAdapter(adapter);
            }
        });
    }

    private class  PartnersFetchTask implements Runnable {
        /**
         * Carries the outcome from the worker thread to the main-thread Runnable: "" on success,
         * otherwise the name of the exception type that was caught.
         */
        String status = "";

        PartnersFetchTask() {
        }

        public void run() {
            // Views may only be changed on the main thread, so the loading state is posted; "0"
            // makes back presses wait.
            handler.post(new Runnable() {
                public void run() {
                    actionImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);

                    prefs.putString("buttonAction", "0");
                }
            });

            try {
                URL requestUrl = new URL(apiUrl + pcId);
                inputStream = httpHelper.openStream(getBaseContext(),requestUrl);
                // The body is decoded as ISO-8859-1 and its lines are joined with no separator
                // before being parsed as one JSON object.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                inputStream.close();
                String response = sb.toString();
                // Clearing first means a repeated fetch does not keep partners from an earlier
                // response.
                partners.clear();
                JSONObject jsonResponse = new JSONObject(response);
                // The response must be an object whose "partners" array holds objects with all
                // fifteen keys read below; a missing key makes getString throw JSONException,
                // which ends the whole parse.
                JSONArray jsonMainNode = jsonResponse.getJSONArray("partners");
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                    new StringBuilder().append("Number ").append(i)
                            .append(" JSONArray");
                    jsonChildNode.toString();
                    pcIdValue = jsonChildNode.getString("pc_id");
                    categoryName = jsonChildNode.getString("category_name");
                    partnerName = jsonChildNode.getString("partner_name");
                    mobile = jsonChildNode.getString("mobile");
                    discountPercentage = jsonChildNode
                            .getString("discountPercentage");
                    discountId = jsonChildNode.getString("discount_id");
                    offerType = jsonChildNode.getString("offerType");
                    fromDate = jsonChildNode.getString("fromDate");
                    toDate = jsonChildNode.getString("toDate");
                    details = stripHtml(jsonChildNode.getString("details"));
                    url = jsonChildNode.getString("url");
                    image = jsonChildNode.getString("image");
                    parentName = jsonChildNode.getString("parent_name");
                    parentId = jsonChildNode.getString("parent_id");
                    address = stripHtml(jsonChildNode.getString("address"));
                    partners.add(new PartnerItem(pcIdValue,
                            categoryName, partnerName, mobile,
                            discountPercentage, discountId, offerType,
                            fromDate, toDate, details, url, image,
                            parentName, parentId, address));
                }
                status = "";
            } catch (JSONException ex) {
                status = "JSONException";
            } catch (Exception exe) {
                status = "Exception";
            }
            // Both error kinds end loading and show the same alert. A non-empty list starts the
            // image chain at index 0, and that chain later calls showPartners. An empty list ends
            // loading with a "no product" alert.
            handler.post(new Runnable() {
                public void run() {
                    String dialogTitle = getString(R.string.load_error_title);
                    String dialogMessage = getString(R.string.load_error_msg);
                    if (status.equals("JSONException")) {
                        prefs.putString("buttonAction", "1");
                        actionImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        dialogHelper.showAlert(BenefitsActivity.this, dialogTitle,
                                dialogMessage, false);
                    } else if (status.equals("Exception")) {
                        prefs.putString("buttonAction", "1");
                        actionImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        dialogHelper.showAlert(BenefitsActivity.this, dialogTitle,
                                dialogMessage, false);
                    } else if (!partners.isEmpty()) {
                        currentIndex = 0;
                        loadImageAt(0);
                    } else {
                        prefs.putString("buttonAction", "1");
                        actionImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        dialogHelper.showAlert(BenefitsActivity.this,
                                "Attention!", "No product available yet.",
                                false);
                    }
                }
            });
        }
    }

    /**
     * Scratch values for the partner being parsed; each loop pass overwrites them before they are
     * copied into a new PartnerItem.
     */
    String partnerName = "";
    String fromDate = "";
    String categoryName = "";
    String pcIdValue = "";
    String toDate = "";
    String mobile = "";
    String discountId = "";
    String discountPercentage = "";
    String details = "";
    String parentId = "";
    String parentName = "";
    String image = "";
    String url = "";
    String address = "";
    String offerType = "";
}
