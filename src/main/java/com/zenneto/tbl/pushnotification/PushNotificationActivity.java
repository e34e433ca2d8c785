/*
 * Loads the signed-in user's message list over HTTP on a background thread and parses the
 * "myMessage" JSON array into NewsItem rows for a ListView. Tapping a row opens a detail screen.
 * MessageLoader runs once from onCreate, and again each time the "com.zenneto.tbl.DISPLAY_MESSAGE"
 * broadcast arrives. Worker threads write the shared fields (response, messages, responseText, is,
 * skyId) and post every UI change through the main-thread handler. baseUrl and prefs must be set
 * in onCreate before any loader starts. Play services availability is checked on each resume.
 */
package com.zenneto.tbl.pushnotification;

import app.config.AppConfig;

import adapters.IconListAdapter;

import com.google.android.gms.common.GooglePlayServicesUtil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zenneto.tbl.NewsEventsRowActivity;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.ConnectionHelper;
import app.auth.NewsItem;

import storage.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationActivity extends FragmentActivity
{
    /**
     * Stays null until a response body parses as JSON. onCreate only starts a load when it is
     * null, which is always the case for a freshly created activity.
     */
    JSONObject response = null;
    /**
     * Created during field initialisation on the main thread, so everything posted to it runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private JSONArray messages = null;
    private String text = "";
    private int delayMillis = 500;
    private ProgressBar progressBar;
    private TextView titleText;
    private ListView listView;
    private IconListAdapter adapter;
    private ArrayList messageList = new ArrayList();
    /**
     * Each broadcast starts a new MessageLoader thread to reload the list, and shows the
     * broadcast's "message" extra in a toast.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String newMessage = intent.getExtras().getString("message");

            Thread thread = new Thread(new MessageLoader());
            thread.start();

            Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
        }
    };
    private LinearLayout contentLayout;
    AsyncTask loadTask;
    HttpClient networkHelper;
    ConnectionHelper connectionHelper;
    DialogHelper alertHelper = new DialogHelper();
    Context appContext;
    String skyId;
    PreferenceStore prefs;
    AtomicInteger requestCounter = new AtomicInteger();
    String baseUrl;
    InputStream is;
    String responseText;

    /**
     * Runs on a worker thread. It shows the spinner, probes connectivity, then fetches, reads and
     * parses the message list, and posts the result. loaded stays null if any of these steps
     * fails, and then messageList keeps its previous contents.
     */
    private class MessageLoader implements Runnable
    {
        boolean isInternetAvailable;
        ArrayList loaded;

        private MessageLoader()
        {
        }
        @Override
        public void run()
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Reports true only when the connectivity service reports an active connected network
            // and an HTTP connect to a fixed external URL, with a 3000 ms connect timeout, answers
            // 200 or 302. Any exception, or any other status code, gives false.
            FutureTask<Boolean> internetTask = new FutureTask<Boolean>(new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    //check internet availability
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo nInfo = cm.getActiveNetworkInfo();
                    if (nInfo != null && nInfo.isConnected())
                    {
                        try
                        {
                            URL url = new URL("http://www.google.com");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(3000);
                            urlc.connect();
                            if (urlc.getResponseCode() == 200 || urlc.getResponseCode() == 302)
                            {
                                return true;
                            }
                        } catch (MalformedURLException e1)
                        {
                            e1.printStackTrace();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // The probe runs on its own thread, while this loader thread blocks in get() until it
            // finishes. The main thread is never blocked.
            Thread thread = new Thread(internetTask);
            thread.start();
            try
            {
                isInternetAvailable = internetTask.get();
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        // This toast is posted after the probe whatever its result.
                        Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            } catch (ExecutionException e)
            {
                e.printStackTrace();
            }
            if (isInternetAvailable)
            {
                skyId = prefs.getString("sky_id");
                // Builds baseUrl plus "sky_id=" plus the stored id. Because baseUrl ends in
                // "readMessage?", an id of 123 gives ".../readMessage?sky_id=123". The capacity of
                // 50 is only the starting size.
                StringBuilder stringBuilder = new StringBuilder(50);
                stringBuilder.append(baseUrl);
                stringBuilder.append("sky_id=");
                stringBuilder.append(skyId);
                String url = stringBuilder.toString();
                try
                {
                    URL urlobj = new URL(url);

                    is = networkHelper.openStream(getBaseContext(), urlobj);
                } catch (Exception e)
                {
                  new StringBuilder().append("Error converting result ").append(e.toString());
                }
                try
                {
                    // Decodes the body as ISO-8859-1 with an 8-character buffer. Lines are joined
                    // without separators, which drops the newlines but leaves valid JSON intact.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    is.close();
                    responseText = sb.toString();
                    String strResp = responseText;
                } catch (Exception e)
                {
                  new StringBuilder().append("Error converting result ").append(e.toString());
                }
                try
                {
                    // If parsing throws, response keeps its earlier value. When that value is
                    // null, the next block's getJSONArray call throws, the catch handles it, and
                    // loaded stays null.
                    response = new JSONObject(responseText);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try
                {
                    // Each element must carry the string keys "headLine", "creationDtTm" and
                    // "body". A missing key throws and discards the whole load. For example, with
                    // three messages where the second lacks "body", no list is stored from this
                    // response.
                    messages = response.getJSONArray("myMessage");
                    messages.toString();
                    ArrayList list = new ArrayList();
                    for (int n = 0; n < messages.length(); n++)
                    {
                        JSONObject message = messages.getJSONObject(n);
                        new StringBuilder().append("Number ").append(n).append("JSONArray");
                        message.toString();
                        String headline = message.getString("headLine");
                        String date = message.getString("creationDtTm");
                        String description = message.getString("body");
                        list.add(new NewsItem(headline, date, description));
                    }
                    loaded = list;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Replaces the displayed list only when this load produced one. An empty list,
            // including the first load failing, shows a non-cancelable dialog whose Back button
            // finishes the activity. Otherwise the content layout appears with a fresh adapter.
            handler.post(new Runnable()
            {
                public void run()
                {
                    if (loaded != null)
                    {
                        messageList = loaded;
                    }
                    if (messageList.isEmpty())
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PushNotificationActivity.this);
                        alert.setTitle("Attention!");
                        alert.setIcon(R.drawable.connectivity_information);
                        alert.setMessage("Sorry, currently there is no notice for you.").setCancelable(false).setPositiveButton("Back", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                finish();
                            }
                        });
                        alert.create().show();
                    } else
                    {
                        contentLayout.setVisibility(View.VISIBLE);
                        adapter = new IconListAdapter(getBaseContext(), messageList);
                        listView.setAdapter(adapter);
                    }
                }
            });
            // Posted after the result runnable, and the handler runs posts in order, so the
            // spinner hides only after the list or dialog is in place.
            handler.post(new Runnable()
            {
                public void run()
                {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

        }
    }

    /**
     * Zero means Play services is available, and the method returns true. For any other code it
     * returns false: a user-recoverable error shows the library's error dialog, and any other
     * error finishes the activity.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != 0)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else
            {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Closes the screen directly, skipping the superclass handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_push_notification);

        networkHelper = new HttpClient();
        connectionHelper = new ConnectionHelper(this);
        prefs = new PreferenceStore(getApplicationContext());

        contentLayout = (LinearLayout) findViewById(R.id.highlighttext);
        listView = (ListView) findViewById(R.id.list);
        // Set before the loader thread can start, because MessageLoader builds its request URL
        // from this value.
        baseUrl = AppConfig.baseUrl + "api_my_message/readMessage?";
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(" > Message Center > Notification");
        TextView buttonText = (TextView) findViewById(R.id.notificationButtonText);
        buttonText.setText("Notification");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Intent bintent = getIntent();
        String message = bintent.getStringExtra("message");
        // Registered here and unregistered in onDestroy, so reloads triggered by broadcasts only
        // happen while this activity exists.
        registerReceiver(messageReceiver, new IntentFilter("com.zenneto.tbl.DISPLAY_MESSAGE"));
        appContext = getApplicationContext();
        if (response == null)
        {
            // When offline, only an alert is shown and no loader starts. A later broadcast can
            // still start one.
            if (!connectionHelper.isNetworkAvailable())
            {
                alertHelper.showAlert(this, "Internet Connection Error", "Please connect to Internet", false);
            }
            else
            {
                Thread thread = new Thread(new MessageLoader());
                thread.start();
            }
        }
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                PushNotificationActivity.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.home)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns to EBLSKYActivity in a new, cleared task, which removes this screen from
                // the back stack, and passes the "EXIT" extra as true.
                Intent logoutIntent = new Intent(getApplicationContext(), EBLSKYActivity.class);
                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logoutIntent.putExtra("EXIT", true);
                startActivity(logoutIntent);

            }
        });
        // Row clicks can only happen once the list is showing, so adapter is set by then. The
        // row's headline, date and description go to NewsEventsRowActivity along with fixed label
        // and header text.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> av, View v, int pos, long id)
            {
                NewsItem news = adapter.getItem(pos);
                String headline = news.getHeadline();
                String date = news.getDate();
                String description = news.getDescription();
                Bundle extras = new Bundle();
                extras.putString("Label", " > Message > Notification > Notification Details");
                extras.putString("Headline", headline);
                extras.putString("Date", date);
                extras.putString("Description", description);
                extras.putString("header", "Notification Details");
                Intent intent = new Intent(PushNotificationActivity.this, NewsEventsRowActivity.class);
                intent.putExtras(extras);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onDestroy()
    {
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }

        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped and
        // super.onDestroy still runs.
        try
        {
            unregisterReceiver(messageReceiver);
        } catch (Exception e)
        {
            new StringBuilder().append("> ").append(e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rechecks on every resume, so the error dialog or finish can follow a Play services
        // change made outside the app.
        checkPlayServices();
    }
}
