/*
 * Shows the app's help page by fetching HTML from the content API on a background thread and
 * placing it in a WebView. onCreate builds the UI, sets the "buttonAction" preference to "0" and,
 * if online, starts ContentLoader. ContentLoader reads and parses the response off the main
 * thread, then posts its result back through mainHandler. That posted block sets "buttonAction" to
 * "1", which is what lets the back key and back icon close the screen while a network is
 * available. The session timer is reset on resume and on each touch only when the account cache
 * holds entries.
 */
package com.zenneto.tbl.offline.homeandothers;

import app.config.AppConfig;

import storage.PreferenceStore;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;

import com.zenneto.tbl.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFAQActivity extends FragmentActivity {
    PreferenceStore prefs;
    ConnectionHelper networkChecker;
    DialogHelper dialogHelper;
    TextView titleText;
    LinearLayout footerLayout;
    HttpClient urlFetcher;
    /**
     * Built during construction on the main thread, so runnables posted here run on the UI thread;
     * ContentLoader uses it for every view change.
     */
    private final Handler mainHandler = new Handler();
    String helpText;
    String contentUrl;
    private JSONArray dataArray = null;
    InputStream inputStream;
    String responseBody;
    JSONObject responseJson = null;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    JSONObject resultJson = null;
    /**
     * Only the "DESCRIPTION" key is ever put here, so the map holds at most one entry and the
     * result loop creates at most one WebView.
     */
    HashMap contentMap = new HashMap();
    private WebView webView;

    public HelpFAQActivity() {
        this.dialogHelper = new DialogHelper();
    }

    @Override
    public void onBackPressed() {
        // Trace: while loading online, "buttonAction" is "0" and a network is present, so only the
        // toast shows; offline, the screen closes even though loading never finished.
        if (this.prefs.getString("buttonAction").equals("1")) {
            finish();
        } else if (this.networkChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        this.contentLayout = (LinearLayout) findViewById(R.id.content_help);
        this.networkChecker = new ConnectionHelper(this);
        this.urlFetcher = new HttpClient();
        this.titleText = (TextView) findViewById(R.id.satb_title);
        this.titleText.setText("Help");
        this.footerLayout = (LinearLayout) findViewById(R.id.footer);
        // An empty account cache is treated as logged out, so the footer is removed entirely with
        // GONE rather than left as blank space.
        if (AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            this.footerLayout.setVisibility(View.GONE);
        }
        this.prefs = new PreferenceStore(this);
        // The help page is selected by the machine_name query parameter on the configured base
        // URL.
        this.contentUrl = AppConfig.baseUrl + "api/get_app_content?machine_name=help";
        ((ImageView) findViewById(R.id.satb_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rule as onBackPressed, but a blocked tap does nothing and shows no toast.
                if (HelpFAQActivity.this.prefs.getString("buttonAction").equals("1") || !HelpFAQActivity.this.networkChecker.isNetworkAvailable()) {
                    HelpFAQActivity.this.finish();
                }
            }
        });
        this.progressBar = (ProgressBar) findViewById(R.id.activity_help_spinner);
        // "1" once loading has finished; until then going back is blocked while online
        this.prefs.putString("buttonAction", "0");
        // Offline, the loader never starts; "buttonAction" stays "0", but back still works because
        // the network check fails.
        if (!this.networkChecker.isNetworkAvailable()) {
            this.dialogHelper.showAlert(this, "Internet Connection Error", "Please connect to Internet", false);
            return;
        }
        // The network read runs off the main thread; all UI updates return through mainHandler.
        new Thread(new ContentLoader()).start();
    }

    /**
     * Fetches and parses the help content, and records any failure in status so the UI runnable
     * can choose between an alert and the WebView.
     */
    private class ContentLoader implements Runnable {
        /**
         * An empty string means success; "JSONException" and "Exception" mark the two failure
         * branches.
         */
        String status;

        ContentLoader() {
            this.status = "";
        }

        public void run() {
            HelpFAQActivity.this.mainHandler.post(new Runnable() {
                public void run() {
                    HelpFAQActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
            });
            try {
                URL url = new URL(HelpFAQActivity.this.contentUrl);
                url.toString();
                HelpFAQActivity.this.inputStream = HelpFAQActivity.this.urlFetcher.openStream(HelpFAQActivity.this.getBaseContext(), url);
                // Each line is appended with no separator, so line breaks in the response are
                // dropped before parsing; this is harmless for JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(HelpFAQActivity.this.inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String readLine = reader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    sb.append(readLine);
                }
                HelpFAQActivity.this.inputStream.close();
                HelpFAQActivity.this.responseBody = sb.toString();
                HelpFAQActivity.this.responseJson = new JSONObject(HelpFAQActivity.this.responseBody);
                // Expects a body shaped like {"data":[{"helpText":"<html>"}]}; a missing key or an
                // empty array throws JSONException.
                HelpFAQActivity.this.dataArray = HelpFAQActivity.this.responseJson.getJSONArray("data");
                HelpFAQActivity.this.helpText = HelpFAQActivity.this.dataArray.getJSONObject(0).getString("helpText");
                this.status = "";
            } catch (JSONException e) {
                this.status = "JSONException";
            } catch (Exception e2) {
                this.status = "Exception";
            }
            HelpFAQActivity.this.mainHandler.post(new Runnable() {
                public void run() {
                    // Runs whether loading succeeded or failed, so back navigation is always
                    // unblocked once the attempt ends.
                    HelpFAQActivity.this.prefs.putString("buttonAction", "1");
                    HelpFAQActivity.this.progressBar.setVisibility(View.INVISIBLE);
                    String title = HelpFAQActivity.this.getString(R.string.return_public_title);
                    String contentFailed = HelpFAQActivity.this.getString(R.string.return_public_error_content);
                    // Both failure kinds show the same title and message; they differ only in the
                    // status value.
                    if (ContentLoader.this.status.equals("JSONException")) {
                        HelpFAQActivity.this.dialogHelper.showAlert(HelpFAQActivity.this, title, contentFailed, false);
                    } else if (ContentLoader.this.status.equals("Exception")) {
                        HelpFAQActivity.this.dialogHelper.showAlert(HelpFAQActivity.this, title, contentFailed, false);
                    } else {
                        HelpFAQActivity.this.contentMap.put("DESCRIPTION", HelpFAQActivity.this.helpText);
                        Iterator it = HelpFAQActivity.this.contentMap.entrySet().iterator();
                        while (it.hasNext()) {
                            // Transparent background and smaller text let the HTML blend into the
                            // layout; JavaScript is enabled for the loaded markup.
                            HelpFAQActivity.this.webView = new WebView(HelpFAQActivity.this);
                            HelpFAQActivity.this.webView.getSettings().setJavaScriptEnabled(true);
                            HelpFAQActivity.this.webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                            HelpFAQActivity.this.webView.setBackgroundColor(Color.TRANSPARENT);
                            // An empty base URL and an empty history URL are passed, with the HTML
                            // given as UTF-8 text.
                            HelpFAQActivity.this.webView.loadDataWithBaseURL("", (String) ((Map.Entry) it.next()).getValue(), "text/html", "UTF-8", "");
                            HelpFAQActivity.this.contentLayout.addView(HelpFAQActivity.this.webView);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer is touched only for a signed-in session, which is judged by a non-empty
        // account cache.
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            this.dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            this.dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }
}
