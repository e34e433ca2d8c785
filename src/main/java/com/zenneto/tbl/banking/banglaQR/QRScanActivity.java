/*
 * Scans a QR code with the camera, sends its text and the stored session values to the server's
 * fund_transfer/decode_qr endpoint, and routes the user by the reply. The scanner's decode
 * callback hands the result to the UI thread, which stores it in qrData and starts a DecodeQrTask
 * thread. The task encrypts two parameter sets, posts them, decrypts the reply with the same
 * derived key, and stores the token the server returns. Results come back to the UI through the
 * main-thread Handler: a success opens QRPaymentActivity, and anything else shows a toast or an
 * alert.
 */
package com.zenneto.tbl.banking.banglaQR;

import com.google.zxing.Result;

import storage.PreferenceStore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.config.AppConfig;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.zenneto.tbl.R;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class QRScanActivity extends AppCompatActivity {
    private CodeScanner codeScanner;
    PreferenceStore preferences;
    CryptoHelper cipher;
    KeyExchange keyExchange;
    /**
     * Used both to restart the session timer and to show the alert after a failed request.
     */
    DialogHelper inactivityTimer = new DialogHelper();
    /**
     * Derived inside the task and used twice: it encrypts post_data_in and decrypts the server's
     * reply.
     */
    String sharedKey;

    HttpClient httpPoster;
    /**
     * Built with no looper argument while the activity is being created, so it posts to the main
     * thread and onDecodeFinished can touch the UI.
     */
    private Handler handler = new Handler();
    /**
     * Written on the UI thread before the task thread starts, so starting the thread makes the
     * value visible to run.
     */
    String qrData;


    private void processScanResult(Result result) {
         qrData = result.getText();

            // Each decoded result starts its own thread, which keeps the network call off the UI
            // thread.
            new Thread(new DecodeQrTask()).start();


    }

    private void onScanResult(Result result) {
        // Moves handling onto the UI thread before any activity state changes.
        runOnUiThread(() -> processScanResult(result));
    }

    private void onScannerClick(View view) {
        // Tapping the scanner view restarts the camera preview so another code can be scanned.
        codeScanner.startPreview();
    }

    private void setupScanner() {
        CodeScannerView view = findViewById(R.id.scanner_view);
        codeScanner = new CodeScanner(this, view);
        codeScanner.setDecodeCallback(this::onScanResult);
        view.setOnClickListener(this::onScannerClick);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        preferences = new PreferenceStore(this);
        setupScanner();
        cipher = new CryptoHelper();
        keyExchange = new KeyExchange();

    }

    @Override
    protected void onPause() {
        // Frees the camera while paused; onResume starts the preview again.
        codeScanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the session timer on each return to the screen, as each touch does in
        // onUserInteraction.
        inactivityTimer.resetSessionTimer(getApplicationContext());

        codeScanner.startPreview();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        inactivityTimer.resetSessionTimer(getApplicationContext());
    }

    private class DecodeQrTask implements Runnable {

        String token;
        /**
         * Stays null until run ends. It is then "" on success or "Exception" on any failure, and
         * onDecodeFinished reads it only after that.
         */
        String errorType;
        String qrPaymentResponse;
        InputStream responseStream;
        String responseBody;
        /**
         * Holds the ISSUCCESS value of the last element in the decode_qr array.
         */
        String paymentStatus;
        String successKey = "ISSUCCESS";
        String warningMessage;
        String warningKey = "WARNING";
        String reasonKey = "REASON";
        String reasonCode;

        DecodeQrTask() {
            // Replaces the activity's shared client with a new one for each scan.
            httpPoster = new HttpClient();
        }

        private void resetButtonAction() {
            // Set to "0" while the request is in flight and to "1" when it finishes.
            preferences.putString("buttonAction", "0");
        }

        private void onDecodeFinished() {
            preferences.putString("buttonAction", "1");

            // Any failure, including a network, JSON or decryption error, ends in the timeout
            // alert and not in a result message.
            if(errorType.equals("Exception")){
                inactivityTimer.showAlert(QRScanActivity.this,
                        getString(R.string.application_timeout_title),
                        getString(R.string.application_timeout_message),false);


            }else{

                // On "Y" the base64-decoded payload goes to QRPaymentActivity, and this screen
                // finishes so back does not return to the scanner.
                if(paymentStatus.equals("Y")){

                    Intent intent = new Intent(QRScanActivity.this,QRPaymentActivity.class);
                    intent.putExtra("qrCodeParserResponse", qrPaymentResponse);
                    startActivity(intent);
                    finish();

                }else{

                    // For these three reason codes the toast shows the code itself. Any other code
                    // shows a generic failure message.
                    if(reasonCode.equals("C0001") || reasonCode.equals("C0006") || reasonCode.equals("C0007")) {
                        Toast.makeText(QRScanActivity.this, reasonCode, Toast.LENGTH_SHORT).show();


                    }else {
                        Toast.makeText(QRScanActivity.this, "Transaction Failed", Toast.LENGTH_SHORT).show();
                    }



                }




            }


        }

        @Override
        public void run() {
            // Posted so that the preference write happens on the main thread.
            handler.post(this::resetButtonAction);

            try {

                // The outer set identifies the user and device and is encrypted with
                // AppConfig.apiKey. The inner set, which carries the QR text and token, uses the
                // derived key.
                List<NameValuePair> outerParams = new ArrayList<>(20);
                outerParams.add(new BasicNameValuePair("ebl_sky_id_out", preferences.getString("ebl_sky_id_out")));
                outerParams.add(new BasicNameValuePair("imei_no_out", preferences.getString("identifier")));

                List<NameValuePair> params = new ArrayList<>(20);


                params.add(new BasicNameValuePair("qr_data", qrData));
                params.add(new BasicNameValuePair("sky_id", preferences.getString("sky_id")));
                params.add(new BasicNameValuePair("ebl_sky_id", preferences.getString("ebl_sky_id")));
                params.add(new BasicNameValuePair("token", preferences.getString("token")));
                params.add(new BasicNameValuePair("imei_no", preferences.getString("identifier")));



                List<NameValuePair> postData = new ArrayList<>(20);

                // Each IV's encoded text is read straight after its generateIv call, so
                // post_data_out and post_data_in each travel with their own IV.
                IvParameterSpec ivOut = cipher.generateIv();
                String ivOutText = cipher.getEncodedIv();

                String encodedOut = cipher.encryptParams(outerParams, AppConfig.apiKey, ivOut);
                postData.add(new BasicNameValuePair("post_data_out", encodedOut));
                postData.add(new BasicNameValuePair("iv_out", ivOutText));

                IvParameterSpec ivIn = cipher.generateIv();
                String iv_in = cipher.getEncodedIv();

                String dh_a_value = preferences.getString("dh_a_value");
                String dh_b_value = preferences.getString("dh_b_value");
                // Built from the stored exchange values and AppConfig.keyBlob. A missing stored
                // value makes the request fail and leads to the timeout alert.
                sharedKey = keyExchange.computeSharedKey(AppConfig.keyBlob, dh_b_value, dh_a_value);

                String encoded = cipher.encryptParams(params, sharedKey, ivIn);

                postData.add(new BasicNameValuePair("post_data_in", encoded));

                postData.add(new BasicNameValuePair("iv_in", iv_in));

                URL url = new URL(AppConfig.baseUrl + "fund_transfer/decode_qr");


                responseStream = httpPoster.postForm(getApplicationContext(), url, postData);
                // Reads the reply as ISO-8859-1. Joining the lines drops newlines, which is
                // harmless for JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder stringBuilder = new StringBuilder();


                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                responseStream.close();
                responseBody = stringBuilder.toString();
                // The reply wraps ciphertext in "response" together with its "iv", and the derived
                // key decrypts it.
                JSONObject jsonRootObject = new JSONObject(responseBody);
                String response = jsonRootObject.getString("response");

                String rs_iv_in = jsonRootObject.getString("iv");
                IvParameterSpec responseIvSpec = cipher.ivFromString(rs_iv_in);

                String decryptedMessage = cipher.decrypt(response, sharedKey,responseIvSpec);

                JSONObject decryptedRoot = new JSONObject(decryptedMessage);

                JSONArray jsonArray = decryptedRoot.getJSONArray("decode_qr");

                // Each element overwrites the task's fields, so with several elements the last one
                // decides the outcome.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonLevel1 = jsonArray.getJSONObject(i);
                    paymentStatus = jsonLevel1.getString(successKey);
                    if (paymentStatus.equals("Y")){
                        
                        token = jsonLevel1.getString("TOKEN");

                        // Store the token returned by the server
                        preferences.putString("token", token);

                        JSONObject data = jsonLevel1.getJSONObject("DATA");
                        JSONObject jsonLevel2 = data.getJSONObject("data");
                        String encodeData = jsonLevel2.getString("response");
                        // new String uses the platform default charset on the decoded bytes. The
                        // text is both stored and passed on to the payment screen.
                        qrPaymentResponse = new String(Base64.getDecoder().decode(encodeData));
                        preferences.putString("qrCodeParserResponse", qrPaymentResponse);
                        
                    }else {
                        warningMessage = jsonLevel1.getString(warningKey);
                        reasonCode = jsonLevel1.getString(reasonKey);

                        // Reason codes C0001, C0006 and C0007 leave the stored token unchanged
                        if (reasonCode.equals("C0001") || reasonCode.equals("C0006") || reasonCode.equals("C0007")) {

                        } else {
                            // Reason codes other than C0001, C0006 and C0007 still carry a new
                            // token, and it replaces the stored one.
                            token = jsonLevel1.getString("TOKEN");

                            // Store the token returned by the server
                            preferences.putString("token", token);
                        }

                    }


                }

                // Cleared only after every step has succeeded, so a failure at any point leaves it
                // as "Exception".
                errorType = "";
            } catch (Exception e) {
                errorType = "Exception";
            }

            // Runs after both the success and failure paths, so the UI result is handled exactly
            // once per scan.
            handler.post(this::onDecodeFinished);

        }
    }
}
