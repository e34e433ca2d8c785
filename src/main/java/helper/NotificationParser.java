package helper;

import java.util.ArrayList;
import java.util.List;

/** Reads one entry of the login's notificationGroups: group names separated by commas. */
public class NotificationParser {

    public static List<String> parseGroup(String group) {
        List<String> names = new ArrayList<>();
        for (String name : group.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
