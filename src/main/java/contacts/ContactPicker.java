package contacts;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the mobile number of a contact that the user picked (the Uri of an ACTION_PICK on the contacts) and hands
 * it to onNumberPicked as 11 digits (01XXXXXXXXX), or "error" when the contact has no such number.
 */
public abstract class ContactPicker {

    public abstract void onNumberPicked(String number);

    public void pick(Uri contactUri, Activity activity) {
        String number = "error";
        String id = null;
        if (contactUri != null) {
            try (Cursor contact = activity.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.Contacts._ID}, null, null, null)) {
                if (contact != null && contact.moveToFirst()) {
                    id = contact.getString(0);
                }
            }
        }
        if (id != null) {
            try (Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
                while (phones != null && phones.moveToNext() && number.equals("error")) {
                    String digits = phones.getString(0).replaceAll("[^0-9]", "");
                    if (digits.startsWith("88")) {
                        digits = digits.substring(2);
                    }
                    if (digits.length() == 11 && digits.startsWith("01")) {
                        number = digits;
                    }
                }
            }
        }
        onNumberPicked(number);
    }
}
