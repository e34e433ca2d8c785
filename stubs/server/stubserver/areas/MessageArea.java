package stubserver.areas;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.BankServer;
import stubserver.Request;

/**
 * Part of the stand-in bank (stubs/server, see BankServer).
 * The user's messages and the bank's news (others.NewsNotification, NewsEventsRowActivity, PushNotificationActivity):
 * plain GETs with plain JSON answers. A message (collection messages: id, title, body, date) goes to the customer
 * whose skyId it names, or to everyone when it names none.
 */
public class MessageArea implements BankServer.Area {

    @Override
    public void register(BankServer server) {
        server.on("api_my_message/readMessage", this::readMessage);
        server.on("api/getNewsEvents", this::newsEvents);
    }

    /** sky_id: the customer's messages, newest first; message_id: only that one. An unknown customer gets 404. */
    JSONObject readMessage(Request request) throws Exception {
        request.plain = true;
        String skyId = request.form.getOrDefault("sky_id", "");
        if (skyId.isEmpty() || request.bank().find("customers", "skyId", skyId).isEmpty()) {
            request.status = 404;
            return new JSONObject().put("msg", "No such user.");
        }
        String id = request.form.get("message_id");
        JSONArray messages = new JSONArray();
        for (JSONObject message : request.bank().find("messages", null, null)) {
            String to = message.optString("skyId");
            if ((to.isEmpty() || to.equals(skyId)) && (id == null || id.equals(message.optString("id")))) {
                messages.put(new JSONObject().put("headLine", message.getString("title"))
                        .put("creationDtTm", message.getString("date")).put("body", message.getString("body")));
            }
        }
        return new JSONObject().put("myMessage", messages);
    }

    /** The news collection: headline, details, publishDate. */
    JSONObject newsEvents(Request request) throws Exception {
        request.plain = true;
        JSONArray news = new JSONArray();
        for (JSONObject item : request.bank().find("news", null, null)) {
            news.put(new JSONObject().put("newsEventsHeadline", item.getString("headline"))
                    .put("newsEventsDetails", item.getString("details")).put("publishDate", item.getString("publishDate")));
        }
        return new JSONObject().put("news", news);
    }
}
