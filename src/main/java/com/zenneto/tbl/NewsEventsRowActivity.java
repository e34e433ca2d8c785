package com.zenneto.tbl;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.auth.DialogHelper;
import app.auth.JsonFetcher;
import app.config.AppConfig;
import storage.PreferenceStore;

/**
 * One message or news item. The message list hands it the item (Label, Headline, Date, Description, header); a push
 * notification and the splash screen hand it only the message's "message_id", and it reads that message of the
 * user's (api_my_message/readMessage) from the bank.
 */
public class NewsEventsRowActivity extends AppCompatActivity {

    TextView titleText, headerText, headlineText, dateText, descriptionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_events_row);
        titleText = findViewById(R.id.title);
        headerText = findViewById(R.id.header);
        headlineText = findViewById(R.id.headline);
        dateText = findViewById(R.id.date);
        descriptionText = findViewById(R.id.description);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String messageId = extras.getString("message_id");
        if (messageId == null) {
            titleText.setText(extras.getString("Label"));
            headerText.setText(extras.getString("header"));
            show(extras.getString("Headline"), extras.getString("Date"), extras.getString("Description"));
            return;
        }
        titleText.setText(" > Message > Notification > Notification Details");
        headerText.setText("Notification Details");
        String url = AppConfig.baseUrl + "api_my_message/readMessage?sky_id=" + new PreferenceStore(this).getString("sky_id")
                + "&message_id=" + messageId;
        new Thread(() -> {
            JSONObject answer = new JsonFetcher().fetchJson(this, url);
            JSONArray messages = answer == null ? null : answer.optJSONArray("myMessage");
            JSONObject message = messages == null ? null : messages.optJSONObject(0);
            runOnUiThread(() -> {
                if (message == null) {
                    new DialogHelper().showAlert(this, "Attention!", "No Data Found", false);
                } else {
                    show(message.optString("headLine"), message.optString("creationDtTm"), message.optString("body"));
                }
            });
        }).start();
    }

    private void show(String headline, String date, String description) {
        headlineText.setText(headline);
        dateText.setText(date);
        descriptionText.setText(description == null ? "" : Html.fromHtml(description));
    }
}
