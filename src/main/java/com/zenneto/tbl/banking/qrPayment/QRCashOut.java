/*
 * A camera QR scanner screen: each decoded QR's text is posted to the UI thread, stored in qrData,
 * then sent with an optional cf_id to the decode_qr endpoint. The reply's data.response field is
 * Base64-decoded into JSON, saved to preferences and handed, with merchant code and category, to
 * QRFundTransfer, after which this screen closes. The preview starts on resume and on tap and is
 * released on pause, while resume and every user interaction reset the session timer.
 */
package com.zenneto.tbl.banking.qrPayment;

import com.google.zxing.Result;

import storage.PreferenceStore;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.DialogHelper;

import app.config.AppConfig;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;

import crypto.CryptoHelper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QRCashOut extends AppCompatActivity {

    private static String TAG = QRCashOut.class.getSimpleName();
    String decodedResponse;
    DialogHelper sessionTimer = new DialogHelper();
    PreferenceStore prefs;
    CryptoHelper cryptoHelper;
    EfPostReqWithUserCredRetrofit postRequest;
    /**
     * Written by QrDataUpdater just before it calls runDecodeQr, and decodeQr sends whatever value
     * it holds at that moment.
     */
    String qrData;

    private CodeScanner scanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qr_cash_out);
        postRequest = new EfPostReqWithUserCredRetrofit(this, "");
        cryptoHelper = new CryptoHelper();
        prefs = new PreferenceStore(this);

        initScanner();
    }

    /**
     * The scanner's decode callback posts to the UI thread, so qrData is written and the request
     * started there.
     */
    private void onQrScanned(Result result) {
        runOnUiThread(new QrDataUpdater(this, result));
    }

    /**
     * Tapping the scanner view restarts the camera preview.
     */
    private void onScanTapped(View view) {
        scanner.startPreview();
    }

    /**
     * Package-private so that QrDataUpdater, in the same package, can reach the private decodeQr.
     */
    void runDecodeQr(){
        decodeQr();
    }

    private void decodeQr() {

        List<NameValuePair> nameValuePairs = new ArrayList<>(20);
        // cf_id is sent only when the stored value is neither the text "null" nor "0". Otherwise
        // the request carries qr_data alone.
        String cfId = prefs.getString("cfId").toString();
        if (!(cfId.equals("null") || cfId.equals("0")))
            nameValuePairs.add(new BasicNameValuePair("cf_id", cfId));

        nameValuePairs.add(new BasicNameValuePair("qr_data", qrData));
        String url = AppConfig.baseUrl + "fund_transfer/decode_qr";

        postRequest.PostForReqData(url, nameValuePairs, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void showProgressbar() {
            }

            @Override
            public void hideProgressbar() {
            }

            @Override
            public void getResponse(String response) {
                response.toString();
                try {
                    // The java.util decoder needs API 26; older devices use the platform decoder
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The Base64 text sits at data.response in the reply. Its decoded form is
                        // itself a JSON document.
                        decodedResponse = new String(Base64.getDecoder().decode(new JSONObject(response).getJSONObject("data").getString("response")));
                    } else {
                        decodedResponse = new String(android.util.Base64.decode(new JSONObject(response).getJSONObject("data").getString("response"), android.util.Base64.DEFAULT));
                    }
                    // Stored in preferences and also passed as an intent extra, so QRFundTransfer
                    // can read it either way.
                    prefs.putString("qrCodeParserResponse", decodedResponse);
                    Intent mainIntent = new Intent(QRCashOut.this, QRFundTransfer.class);
                    mainIntent.putExtra("qrCodeParserResponse", decodedResponse);
                    // qrCodeData holds JSON as a string, so it is parsed a second time. A missing
                    // key, bad JSON or bad Base64 drops into the catch, which only shows a toast
                    // and keeps the scanner open.
                    JSONObject qrCodeData = new JSONObject(new JSONObject(decodedResponse).getString("qrCodeData"));
                    mainIntent.putExtra("MERCHANT_CODE_KEY", qrCodeData.getString("merchantCode"));
                    mainIntent.putExtra("MERCHANT_CATEGORY", qrCodeData.getString("merchantCategory"));
                    startActivity(mainIntent);
                    // Closing here means pressing back in QRFundTransfer does not return to the
                    // scanner.
                    finish();
                }catch (Exception e){
                    Toast.makeText(QRCashOut.this, "Can not scan Qr. please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void getErrorResponse(String response, String result) {
                // The server's error text is shown in an alert, and the screen stays open for
                // another scan.
                new DialogHelper().showAlert(QRCashOut.this, "Attention!", response, false);
            }

            @Override
            public void needToLogOut() {
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initScanner() {
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        this.scanner = new CodeScanner(this, scannerView);
        this.scanner.setDecodeCallback(this::onQrScanned);
        scannerView.setOnClickListener(this::onScanTapped);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is restarted on each resume because onPause releases the camera.
        this.scanner.startPreview();
        sessionTimer.resetSessionTimer(getApplication());
    }

    @Override
    protected void onPause() {
        // The camera is freed before the superclass pause runs.
        this.scanner.releaseResources();
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        sessionTimer.resetSessionTimer(getApplication());
    }


}
