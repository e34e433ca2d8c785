package app.auth;

/** One of the user's messages, as the message list shows it. */
public class NewsItem {

    private final String headline;
    private final String date;
    private final String description;

    public NewsItem(String headline, String date, String description) {
        this.headline = headline;
        this.date = date;
        this.description = description;
    }

    public String getHeadline() {
        return headline;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
