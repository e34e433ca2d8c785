/*
 * Sends one authenticated, doubly encrypted form POST on a background thread and hands the
 * decrypted result back on the thread that created the task. The constructor collects the cached
 * account list, stored preferences and helpers. When no account is cached, it shows a
 * session-expired alert and sends no request. Otherwise a worker encrypts the identity fields with
 * a fixed configured key and the request fields with a Diffie-Hellman session key, posts both,
 * decrypts the reply with that same session key and stores the returned token. The worker leaves
 * its results, error code and status in fields that the posted UI callback then reads.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AppConfig;
import crypto.CryptoHelper;
import crypto.KeyExchange;
import data.AccountDetails;
import storage.PreferenceStore;

public class EncryptedRequestTask {

    private ResponseListener listener;
    private Context context;
    private  String sessionKey;
    /**
     * Created in the constructor, so it is bound to the constructing thread's Looper. The
     * constructor must run on a Looper thread, normally the main thread, for the callbacks to
     * reach the UI.
     */
    private Handler handler ;
    private InputStream responseStream;
    /**
     * Set to "" on success or "Exception" on any failure in the worker. The UI callback checks it
     * before isSuccessFlag, which stays null when the worker fails early.
     */
    private String status ;
    DialogHelper alertHelper = new DialogHelper();
    private String url;
    private String data;
    /**
     * Not assigned in this class, so the response array is always looked up by the URL's last path
     * segment.
     */
    private String jsonKey;
    private String responseJson;
    private String errorCode;
    private String warning;
    HttpClient httpClient;
    KeyExchange keyExchange;
    CryptoHelper crypto;
    /**
     * Caller-supplied pairs, appended to the inner, session-key-encrypted payload after the fixed
     * fields.
     */
    List extraParams;
    private String isSuccessFlag;
    private long startTime;
    PreferenceStore prefs;
    ArrayList accounts;
    AppDataCache cache;

    public EncryptedRequestTask(Context ctx, String endpointUrl, List params, ResponseListener responseListener) {
        this.handler  = new Handler();
        this.context = ctx;
        this.url = endpointUrl;
        this.cache = AppDataCache.getInstance();
        this.accounts = cache.getAccountEntries();
        this.prefs = new PreferenceStore(ctx);
        this.crypto = new CryptoHelper();
        this.keyExchange = new KeyExchange();
        this.httpClient = new HttpClient();
        this.listener = responseListener;
        this.extraParams = params;

        // With no cached entry, the worker's accounts.get(0) would fail, so the cache is cleared
        // and the user is redirected without any request being sent.
        if (accounts.isEmpty()) {
            cache.clearAll();
            alertHelper.showAlertAndRedirect(ctx, ctx.getResources().getString(R.string.failed), ctx.getResources().getString(R.string.session_expire), "OK", false, EBLSKYActivity.class);
        } else {
            Thread worker = new Thread(new RequestRunnable());
            worker.start();
            // Progress is shown after the worker starts. Because hideProgressbar is posted through
            // the handler, it cannot run before this constructor returns on the handler's thread.
            this.listener.showProgressbar();
        }
    }

    private class RequestRunnable implements Runnable {
        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            try {
                // Build first param set: outer parameters
                final List<NameValuePair> authParams = new ArrayList<>(20);
                // The outer set identifies the first cached account and the device, and is
                // encrypted with the static configured key rather than the session key.
                authParams.add(new BasicNameValuePair("ebl_sky_id_out", ((AccountDetails) accounts.get(0)).getEblSkyId()));
                authParams.add(new BasicNameValuePair("imei_no_out", prefs.getString("identifier")));

                // Build second param set: request data
                final List<NameValuePair> requestData = new ArrayList<>(20);
                requestData.add(new BasicNameValuePair("cf_id", ((AccountDetails) accounts.get(0)).getCfId()));
                requestData.add(new BasicNameValuePair("sky_id", ((AccountDetails) accounts.get(0)).getSkyId()));
                requestData.add(new BasicNameValuePair("ebl_sky_id", ((AccountDetails) accounts.get(0)).getEblSkyId()));
                requestData.add(new BasicNameValuePair("token", prefs.getString("token")));
                requestData.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));

                // Caller parameters follow the fixed fields. A duplicate name is sent twice, not
                // replaced.
                requestData.addAll(extraParams);

                final List<NameValuePair> formData = new ArrayList<>(20);

                // Encrypt outer params with the configured key
                IvParameterSpec iv1 = crypto.generateIv();
                // Each encoded IV is read right after its generateIv call and before the next one,
                // which pairs iv_out with post_data_out and iv_in with post_data_in.
                String encodedIv1 = crypto.getEncodedIv();
                String encrypted1 = crypto.encryptParams(authParams, AppConfig.apiKey, iv1);
                formData.add(new BasicNameValuePair("post_data_out", encrypted1));
                formData.add(new BasicNameValuePair("iv_out", encodedIv1));

                // Encrypt request data with DH session key
                IvParameterSpec iv2 = crypto.generateIv();
                String encodedIv2 = crypto.getEncodedIv();
                String clientPrivate = prefs.getString("dh_a_value");
                String serverPublic = prefs.getString("dh_b_value");
                // The shared key is recomputed from the stored DH values on every request. It is
                // kept in a field because the reply is decrypted with it.
                sessionKey = keyExchange.computeSharedKey(AppConfig.keyBlob, serverPublic, clientPrivate);
                String encrypted2 = crypto.encryptParams(requestData, sessionKey, iv2);
                formData.add(new BasicNameValuePair("post_data_in", encrypted2));
                formData.add(new BasicNameValuePair("iv_in", encodedIv2));

                URL requestUrl = new URL(url);
                responseStream = httpClient.postForm(context, requestUrl, formData);

                // Reads the body as ISO-8859-1 and joins lines with no separator, so any newlines
                // in the body are dropped before JSON parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder responseBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }

                responseStream.close();
                String rawResponse = responseBuilder.toString();
                new StringBuilder().append(requestUrl.toURI()).append("       ").append(rawResponse);
                long elapsed = System.currentTimeMillis() - startTime;
                String.valueOf(elapsed);

                // The reply is a wrapper holding "response" ciphertext and its "iv". If either key
                // is missing, getString throws and control goes to the Exception path.
                JSONObject wrapper = new JSONObject(rawResponse);
                String encryptedResponse = wrapper.getString("response");
                String responseIv = wrapper.getString("iv");
                IvParameterSpec decIv = crypto.ivFromString(responseIv);
                responseJson = crypto.decrypt(encryptedResponse, sessionKey, decIv);

                JSONObject responseRoot = new JSONObject(responseJson);
                JSONArray responseArray;
                // For example, a url ending in /balanceInquiry reads
                // responseRoot["balanceInquiry"], and only element 0 of that array is used.
                if (jsonKey == null) {
                    String[] pathSegments = url.split("/");
                    String lastSegment = pathSegments[pathSegments.length - 1];
                    responseArray = responseRoot.getJSONArray(lastSegment);
                } else {
                    responseArray = responseRoot.getJSONArray(jsonKey);
                }

                JSONObject responseItem = responseArray.getJSONObject(0);
                isSuccessFlag = responseItem.getString("ISSUCCESS");

                // On success, data becomes the DATA object or array as a JSON string, or the whole
                // item when DATA is absent. If DATA is neither an object nor an array, dataArr is
                // null and its toString call sends control to the catch.
                if (isSuccessFlag.equals("Y")) {
                    String token = responseItem.getString("TOKEN");
                    prefs.putString("token", token);
                    if (responseItem.has("DATA")) {
                        JSONObject dataObj = responseItem.optJSONObject("DATA");
                        if (dataObj != null) {
                            data = dataObj.toString();
                        } else {
                            JSONArray dataArr = responseItem.optJSONArray("DATA");
                            data = dataArr.toString();
                        }
                    } else {
                        data = responseItem.toString();
                    }
                } else {
                    // Failure replies still carry a TOKEN, which is stored before WARNING and
                    // REASON are read.
                    String token = responseItem.getString("TOKEN");
                    prefs.putString("token", token);
                    warning = responseItem.getString("WARNING");
                    errorCode = responseItem.getString("REASON");
                    if (!errorCode.equals("C0001") && !errorCode.equals("C0006") && !errorCode.equals("C0007")) {
                        String refreshToken = responseItem.getString("TOKEN");
                        prefs.putString("token", refreshToken);
                    }
                }
                status = "";
            } catch (Exception ex) {
                status = "Exception";
            }

            // Runs on the handler's thread. Progress is hidden and buttonAction is set to "1"
            // whatever the outcome.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.hideProgressbar();
                    prefs.putString("buttonAction", "1");

                    if (status.equals("Exception")) {
                        cache.clearAll();
                        alertHelper.showAlertAndRedirect(context, context.getString(R.string.failed), context.getString(R.string.session_expire), "OK", false, EBLSKYActivity.class);
                    } else if (isSuccessFlag.equals("Y")) {
                        listener.getResponse(data);
                    } else {
                        // Codes C0001, C0006 and C0007 open a non-cancelable dialog whose only
                        // button clears the cache and starts the redirect activity with
                        // loginModule "01". Any other code goes to the listener.
                        if (!errorCode.equals("C0001") && !errorCode.equals("C0006") && !errorCode.equals("C0007")) {
                            listener.getErrorResponse(warning, errorCode);
                        } else {
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                            alertBuilder.setTitle("Attention!");
                            alertBuilder.setIcon(R.drawable.alert);
                            alertBuilder.setMessage(warning)
                                    .setCancelable(false)
                                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            cache.clearAll();
                                            Bundle b = new Bundle();
                                            b.putString("loginModule", "01");
                                            Intent intent = new Intent(context, EBLSKYActivity.class);
                                            intent.putExtras(b);
                                            context.startActivity(intent);
                                        }
                                    });
                            AlertDialog alert = alertBuilder.create();
                            alert.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * The caller implements these callbacks. showProgressbar runs in the constructor and the
     * others on the handler's thread, and at most one of getResponse and getErrorResponse is
     * called per task.
     */
    public interface ResponseListener {
        void showProgressbar();
        void hideProgressbar();
        void getResponse(String response);
        void getErrorResponse(String errorMessage, String errorCode);
    }

   }
