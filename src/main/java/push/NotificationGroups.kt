package push

import android.content.Context
import storage.PreferenceStore

/** The push-notification groups the bank puts the logged-in user in (the login's appsSettings.notificationGroups). */
object NotificationGroups {

    const val KEY = "notificationGroups"

    fun save(context: Context, groups: List<*>) {
        PreferenceStore(context).putString(KEY, groups.joinToString(","))
    }
}
