/*
 * Shows either the user's notifications or the public news and events in a RecyclerView, chosen by
 * the "notification" intent extra, which defaults to true. onCreate builds the views, then
 * enqueues one Retrofit call. Its callback stores the returned list and calls setupRecyclerView,
 * which checks the same flag to decide which list the adapter gets. Tapping a row swaps the list
 * for a WebView that renders that item's HTML body, and back swaps it back. A "buttonAction"
 * preference is "0" while the request is pending and "1" afterwards, and onBackPressed reads it to
 * hold the user on screen during loading.
 */
package com.zenneto.tbl.others;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.R;

import java.util.ArrayList;
import java.util.List;

import storage.PreferenceStore;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.RetrofitProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NewsNotification extends AppCompatActivity
{
    PreferenceStore preferences;
    ConnectionHelper connectionHelper;
    DialogHelper alertHelper = new DialogHelper();
    TextView titleText;
    ImageView backButton;
    ImageView infoIcon;

    /**
     * A raw list of NewsEvent objects. The callback replaces it with the response body's list, so
     * the adapter only sees that data because setupRecyclerView runs after the assignment.
     */
    List newsEventList = new ArrayList<>();
    NewsListAdapter adapter;
    private RecyclerView recyclerView;
    private WebView webView;
    /**
     * A raw list of NotificationMessages objects, replaced in the same way by the notification
     * callback before setupRecyclerView runs.
     */
    List notificationList = new ArrayList<>();
    ProgressBar progressBar;

    /**
     * Must run after setContentView because every view lookup needs the inflated layout. It also
     * creates the preference and connection helpers that onCreate and onBackPressed use. The info
     * icon's click listener is cleared, so the icon only shows while loading.
     */
    public void initViews()
    {
        preferences = new PreferenceStore(this);
        connectionHelper = new ConnectionHelper(this);
        webView = (WebView) findViewById(R.id.details_webView);
        recyclerView = findViewById(R.id.newsList);
        infoIcon = (ImageView) findViewById(R.id.info_icon);
        infoIcon.setOnClickListener(null);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a new adapter on each call and hands it only one of the two lists, so the adapter's
     * null checks decide which model each row uses. With the default flag of true, the
     * notification list is used. If the response body's list was null, the adapter gets null and
     * shows zero rows.
     */
    public void setupRecyclerView()
    {
        adapter = new NewsListAdapter();
        boolean flag= getIntent().getBooleanExtra("notification", true);

        if(flag)
        {
         adapter.setNotifications(notificationList);

        }
        else
        {   adapter.setNewsEvents(newsEventList);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


    }

    /**
     * Hides the list and shows the WebView with the given HTML string. The base URL is empty and
     * JavaScript and zoom controls are on. The title stays "Details" until onBackPressed restores
     * it.
     */
    void showDetails(String data)
    {
        recyclerView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        titleText.setText("Details");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
    }

    /**
     * Serves rows from whichever list was set. newsEvents is checked first everywhere, and rows
     * are cast to NewsEvent or NotificationMessages to match.
     */
    class NewsListAdapter extends RecyclerView.Adapter
    {
        List newsEvents;
        List notifications;

        public class NewsViewHolder extends RecyclerView.ViewHolder
        {
            RelativeLayout container;
            TextView dateText;
            TextView headlineText;

            public NewsViewHolder(View view)
            {
                super(view);
                container = (RelativeLayout) view.findViewById(R.id.item_container);
                dateText = (TextView) view.findViewById(R.id.dateText);
                headlineText = (TextView) view.findViewById(R.id.headlineText);
            }
        }

        public NewsListAdapter()
        {
        }

        @Override
        public int getItemCount()
        {
            if(newsEvents!=null)
            {
                return newsEvents.size();
            }
            else
            {
                // When neither list is set, for example before any response or when the response
                // list was null, the count is 0 and nothing is bound.
                return notifications != null ? notifications.size() : 0;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            // The cast holds because onCreateViewHolder only ever creates NewsViewHolder
            // instances.
            NewsViewHolder viewHolder = (NewsViewHolder) holder;
            bindItem(viewHolder,position);
        }

        /**
         * Sets the date and headline text, then installs a click listener that captures this
         * position. The listener is replaced on every bind, so a recycled view always opens the
         * row it currently shows.
         */
        public void bindItem(NewsViewHolder viewHolder, final int position)
        {
            if(newsEvents!=null)
            {
                viewHolder.dateText.setText(((NewsEvent)newsEvents.get(position)).getPublishDate());
                viewHolder.headlineText.setText(((NewsEvent)newsEvents.get(position)).getNewsEventsHeadline());
            }
            else
            {
                viewHolder.dateText.setText(((NotificationMessages) notifications.get(position)).getCreationDtTm());
                viewHolder.headlineText.setText(((NotificationMessages) notifications.get(position)).getHeadLine());
            }
            viewHolder.container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(newsEvents!=null)
                    {
                        showDetails(((NewsEvent) newsEvents.get(position)).getNewsEventsDetails());
                    }
                    else
                    {
                        showDetails(((NotificationMessages)notifications.get(position)).getBody());
                    }
                }
            });
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_event_list_item, viewGroup, false);
            return new NewsViewHolder(v);
        }

        public void setNewsEvents(List list)
        {
            newsEvents = list;
        }
        public void setNotifications(List list)
        {
            notifications = list;
        }
    }
    /**
     * Handles three cases in order. First, if the request is still pending ("buttonAction" is not
     * "1") and the network is up, back only shows a toast. If the device is offline, the pending
     * state doesn't block. Second, if details are showing, back returns to the list. Otherwise the
     * activity closes normally.
     */
    @Override
    public void onBackPressed()
    {
        if(!preferences.getString("buttonAction").equals("1")&& connectionHelper.isNetworkAvailable())
        {
            Toast.makeText(getApplicationContext(),"Please wait while content is loading", Toast.LENGTH_SHORT).show();
        }
        else if(webView.getVisibility()== View.VISIBLE)
        {
            // Loading an empty document clears the previous item's page, so it can't flash when
            // the next item opens.
            webView.loadDataWithBaseURL("", "", "text/html", "UTF-8", "");
            webView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The title is restored from the same intent flag that chose the list in onCreate.
            boolean flag= getIntent().getBooleanExtra("notification", true);
            if(flag)
            {
                titleText.setText("Notifications");
            }
            else
            {
                titleText.setText("News & Events");
            }

        }
        else
        {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_news_notification);
        initViews();
        // The progress bar and info icon stay visible until one of the callbacks hides them.
        progressBar.setVisibility(View.VISIBLE);
        infoIcon.setVisibility(View.VISIBLE);
        // Retrofit on Android delivers these callbacks on the main thread, so the UI changes
        // inside them need no handler.
        Retrofit retrofit = RetrofitProvider.getRetrofit(this);
        boolean flag= getIntent().getBooleanExtra("notification", true);
        if(flag)
        {
            titleText.setText("Notifications");
            // The notification request is keyed by the "sky_id" value stored in preferences.
            Call<NotificatonDataModel> call = retrofit.create(RetrofitInterfaceNewsEvent.class).getNotificationList(preferences.getString("sky_id"));
            // Set before enqueue, so a back press made during the wait is already blocked.
            preferences.putString("buttonAction", "0");
            call.enqueue(new Callback<NotificatonDataModel>()
            {
                @Override
                public void onResponse(Call<NotificatonDataModel> call, Response<NotificatonDataModel> response)
                {
                    // Set to "1" in both success and failure paths, so back works again once any
                    // answer arrives.
                    preferences.putString("buttonAction", "1");
                    progressBar.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.GONE);
                    response.toString();
                    // Only a 2xx response reaches the list. Any other code, or a transport failure
                    // in onFailure, shows the same "No Data Found" alert and leaves the list
                    // unbuilt.
                    if (response.isSuccessful())
                    {
                        notificationList = response.body().getMyMessage();
                        setupRecyclerView();
                    }
                    else
                    {
                        alertHelper.showAlert(NewsNotification.this, getString(R.string.alert), "No Data Found", false);
                    }

                }
                @Override
                public void onFailure(Call<NotificatonDataModel> call, Throwable t)
                {
                    preferences.putString("buttonAction", "1");
                    progressBar.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.GONE);
                    alertHelper.showAlert(NewsNotification.this, getString(R.string.alert), "No Data Found", false);
                }
            });
        }
        else
        {
            titleText.setText("News & Events");
            // The news request takes no parameters, unlike the notification request.
            Call<NewsEventDataModel> call = retrofit.create(RetrofitInterfaceNewsEvent.class).getNewsEventList();
            preferences.putString("buttonAction", "0");
            call.enqueue(new Callback<NewsEventDataModel>()
            {
                @Override
                public void onResponse(Call<NewsEventDataModel> call, Response<NewsEventDataModel> response)
                {
                        progressBar.setVisibility(View.GONE);
                        infoIcon.setVisibility(View.GONE);
                        // Mirrors the notification branch: the spinner is hidden and back is
                        // unblocked whatever the outcome.
                        preferences.putString("buttonAction", "1");
                        if (response.isSuccessful())
                        {
                            newsEventList = response.body().getNews();
                            setupRecyclerView();
                        }
                        else
                        {
                            alertHelper.showAlert(NewsNotification.this, getString(R.string.alert), "No Data Found", false);
                        }
                }
                @Override
                public void onFailure(Call<NewsEventDataModel> call, Throwable t)
                {
                    t.getMessage();
                    progressBar.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.GONE);
                    preferences.putString("buttonAction", "1");
                    alertHelper.showAlert(NewsNotification.this, getString(R.string.alert), "No Data Found", false);
                }
            });
        }
    }
    @Override
    protected void onResume()
    {
        // Restarts the session timer each time the screen returns to the foreground.
        alertHelper.resetSessionTimer(getApplicationContext());
        super.onResume();
    }
    @Override
    public void onUserInteraction()
    {
        // Called for every touch or key event, so active use keeps the session timer from running
        // out.
        alertHelper.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }
}
