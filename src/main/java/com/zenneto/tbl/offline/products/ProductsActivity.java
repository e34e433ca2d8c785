/*
 * Lists the products of one category fetched from the server and opens the details of a tapped
 * product. Each request runs on its own background thread (ProductListLoader or
 * ProductDetailLoader), which reads and parses the JSON into fields of the activity. The thread
 * then posts a runnable through uiHandler that, on the main thread, updates the views, shows an
 * alert or starts ProductDetailsActivity. The "buttonAction" preference is "0" while a request
 * runs and "1" once it ends, and onBackPressed reads it. A tap sets selectedProductId and
 * selectedProductName before the detail thread reads them.
 */
package com.zenneto.tbl.offline.products;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.ProductItem;
import app.auth.AppDataCache;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import storage.PreferenceStore;

import adapters.TwoLineAdapter;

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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsActivity extends AppCompatActivity {
    ListView productList;
    private ProgressBar progressBar;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so it posts
     * to the main looper; the worker threads route every view change through it.
     */
    private final Handler uiHandler = new Handler();
    private TwoLineAdapter productAdapter;
    ArrayList products = new ArrayList();
    DialogHelper appHelper = new DialogHelper();
    HttpClient httpFetcher;
    ConnectionHelper networkChecker;
    PreferenceStore preferences;
    InputStream responseStream;
    TextView titleText;
    /**
     * Filled by ProductDetailLoader; of these, only detailDescription is passed on to the details
     * screen.
     */
    String categoryId, detailCategoryId = "", detailCategoryName = "", detailProductName = "", detailTagline = "", detailDescription = "";
    String selectedProductName, selectedProductId, productDetailsUrl, productsUrl;
    ImageView loadingIndicator;

    public void setupBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProductsActivity.this.finish();
            }
        });
    }

    public void loadProducts() {
        // When offline, only the bottom sheet is shown and no thread starts, so the current list
        // stays as it was.
        if (!networkChecker.isNetworkAvailable()) {
            noInternetSheet.show(getSupportFragmentManager(), "internet_bottom");
        } else {
            new Thread(new ProductListLoader()).start();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed once a load has finished ("1") or when there is no network; while a
        // request is running the user gets a toast instead.
        if (preferences.getString("buttonAction").equals("1") || !networkChecker.isNetworkAvailable()) {
            finish();

        } else {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    ReceiptFragment noInternetSheet;
    LinearLayout footerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_products);
        // Created before initViews because initViews calls loadProducts, which may show this sheet
        // at once.
        noInternetSheet = new ReceiptFragment();
        initViews();
        // Assigned after initViews has started the list thread; the thread's first posted runnable
        // uses it, but posted runnables run on the main thread only after onCreate returns, so it
        // is set by then.
        loadingIndicator = (ImageView)findViewById(R.id.letter_loading);
        // Setting even a null listener marks the view clickable, so taps on the loading image are
        // consumed rather than passed to the views beneath it.
        loadingIndicator.setOnClickListener(null);
        footerLayout = findViewById(R.id.main_footer);
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()){
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty())
            appHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty())
            appHelper.resetSessionTimer(getApplicationContext());
    }

    public void loadProductDetails() {
        if (!networkChecker.isNetworkAvailable()) {
            noInternetSheet.show(getSupportFragmentManager(), "internet_bottom");
        } else {
            new Thread(new ProductDetailLoader()).start();
        }
    }

    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        networkChecker = new ConnectionHelper(this);
        httpFetcher = new HttpClient();
        preferences = new PreferenceStore(this);
        titleText = (TextView) findViewById(R.id.page_title);
        // Resets the stored "category" value to "0" each time this screen is set up.
        preferences.putString("category", "0");
        categoryId = getIntent().getStringExtra("pcId");
        titleText.setText(getIntent().getStringExtra("name"));
        final String baseUrl = AppConfig.baseUrl;
        // The category id is appended at request time, so a pcId of "7" gives baseUrl +
        // "api/get_products?pc_id=7".
        productsUrl = baseUrl + "api/get_products?pc_id=";
        productDetailsUrl = baseUrl + "api/get_product_info?product_id=";
        productList = findViewById(R.id.product_list);
        setupBackButton();
        loadProducts();
        setupProductList();
    }

    public void setupProductList() {
        productList.setClickable(true);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter built from products, so the item returned is the
                // row that was tapped.
                ProductItem product = productAdapter.getItem(position);
                selectedProductId = product.getProductId();
                selectedProductName = product.getProductName();
                loadProductDetails();
            }

        });
    }

    private class ProductListLoader implements Runnable {
        /**
         * Written on the worker thread and read in the posted runnable: "" means success,
         * otherwise it holds the kind of exception that was caught.
         */
        String errorType = "";

        public void run() {
            // Posted rather than run directly because views may only be touched on the main
            // thread; "0" marks a load in progress for onBackPressed.
            uiHandler.post(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    preferences.putString("buttonAction", "0");
                }
            });
            try {
                URL url = new URL(productsUrl + categoryId);
                responseStream = httpFetcher.openStream(getBaseContext(), url);
                // Decodes the bytes as ISO-8859-1 through an 8-character buffer; readLine strips
                // line breaks, which JSON parsing does not need.
                BufferedReader jsonDataReader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder jsonDataBuilder = new StringBuilder();
                while (true) {
                    String line = jsonDataReader.readLine();
                    if (line == null) {
                        break;
                    }
                    jsonDataBuilder.append(line);
                }
                responseStream.close();
                String jsonDataString = jsonDataBuilder.toString();
                // Cleared only after the whole response has been read, so a failed read keeps the
                // earlier items; a parse failure partway leaves only the items added so far.
                products.clear();
                // Expects an object with a "products" array whose elements each have all seven
                // keys read below; a missing key makes getString throw JSONException, and the
                // whole load is reported as failed.
                JSONArray jsonArray = new JSONObject(jsonDataString).getJSONArray("products");
                int i = 0;
                while (i < jsonArray.length()) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Number ");
                    sb.append(i);
                    sb.append(" JSONArray");
                    jsonObj.toString();
                    String pcId = jsonObj.getString("pc_id");
                    String catName = jsonObj.getString("category_name");
                    String prodName = jsonObj.getString("productName");
                    String tag = jsonObj.getString("tagline");
                    String prodId = jsonObj.getString("product_id");
                    String parentName = jsonObj.getString("parent_name");
                    String parentId = jsonObj.getString("parent_id");
                    products.add(new ProductItem(pcId, catName, prodName, tag, prodId, parentName, parentId));
                    i++;
                }
                errorType = "";
            } catch (JSONException e) {
                // JSONException is caught before Exception because it is a subclass of it; both
                // kinds lead to the same alert.
                errorType = "JSONException";
            } catch (Exception e) {
                errorType = "Exception";
            }
            // Posted whether the request succeeded or failed, so the progress views are hidden and
            // "buttonAction" becomes "1" in every case.
            uiHandler.post(new Runnable() {
                public void run() {
                    preferences.putString("buttonAction", "1");
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                    String title = getString(R.string.popup_text_error_warning);
                    String message = getString(R.string.popup_text_error_load);
                    if (errorType.equals("JSONException")) {
                        appHelper.showAlert(ProductsActivity.this, title, message, false);
                    } else if (errorType.equals("Exception")) {
                        appHelper.showAlert(ProductsActivity.this, title, message, false);
                    } else if (!products.isEmpty()) {
                        // A new adapter is built over products on each successful load.
                        productAdapter = new TwoLineAdapter(ProductsActivity.this, products);
                        productList.setAdapter(productAdapter);
                    } else {
                        appHelper.showAlert(ProductsActivity.this, "Attention!", "No product available yet.", false);
                    }
                }
            });
        }
    }

    private class ProductDetailLoader implements Runnable {
        String errorType = "";

        public void run() {
            uiHandler.post(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    preferences.putString("buttonAction", "0");
                }
            });
            try {
                // selectedProductId was set by the list tap just before this thread started.
                URL url = new URL(productDetailsUrl + selectedProductId);
                url.toURI().toString();
                InputStream jsonDataInput = httpFetcher.openStream(getBaseContext(), url);
                BufferedReader jsonDataReader = new BufferedReader(new InputStreamReader(jsonDataInput, "iso-8859-1"), 8);
                StringBuilder jsonDataBuilder = new StringBuilder();

                while (true) {
                    String line = jsonDataReader.readLine();
                    if (line == null) {
                        break;
                    }
                    jsonDataBuilder.append(line);
                }

                jsonDataInput.close();
                String jsonDataString = jsonDataBuilder.toString();
                // Expects a "product_info" array; with several elements the loop overwrites the
                // detail fields on each pass, so the last element's values are kept.
                JSONArray jsonArray = new JSONObject(jsonDataString).getJSONArray("product_info");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Number ");
                    sb.append(i);
                    sb.append(" JSONArray");
                    jsonObj.toString();
                    detailCategoryId = jsonObj.getString("pc_id");
                    detailCategoryName = jsonObj.getString("category_name");
                    detailProductName = jsonObj.getString("productName");
                    detailTagline = jsonObj.getString("tagline");
                    detailDescription = jsonObj.getString("productDetails");
                }
                errorType = "";
            } catch (JSONException e) {
                errorType = "JSONException";
            } catch (Exception e) {
                errorType = "Exception";
            }
            uiHandler.post(new Runnable() {
                public void run() {
                    preferences.putString("buttonAction", "1");
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIndicator.setVisibility(View.GONE);
                    String title = getString(R.string.popup_text_error_warning);
                    String message = getString(R.string.popup_text_error_load);
                    if (errorType.equals("JSONException")) {
                        appHelper.showAlert(ProductsActivity.this, title, message, false);
                    } else if (errorType.equals("Exception")) {
                        appHelper.showAlert(ProductsActivity.this, title, message, false);
                    } else if (!products.isEmpty()) {
                        // The details screen gets the name from the tapped list item, the HTML
                        // description from the response and the same product id.
                        Bundle bundle = new Bundle();
                        bundle.putString("Deposit Name", selectedProductName);
                        bundle.putString("Description", detailDescription);
                        bundle.putString("ProductId", selectedProductId);
                        Intent intent = new Intent(getApplicationContext(), ProductDetailsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        appHelper.showAlert(ProductsActivity.this, "Attention!", "No product details available yet.", false);
                    }
                }
            });
        }
    }
}
