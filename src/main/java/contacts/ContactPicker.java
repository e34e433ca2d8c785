package contacts;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the phone number of a contact the user picked (ACTION_PICK on Contacts) and hands it on as a local
 * mobile number (spaces, dashes and the +88 / 88 country code removed), or "error" when it has none.
 */
public abstract class ContactPicker {

    public abstract void onNumberPicked(String number);

    public void pick(Uri contactUri, Activity activity) {
        String number = null;
        try (Cursor contact = activity.getContentResolver().query(contactUri, null, null, null, null)) {
            if (contact != null && contact.moveToFirst()) {
                String id = contact.getString(contact.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                try (Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
                    if (phones != null && phones.moveToFirst()) {
                        number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                }
            }
        } catch (RuntimeException e) {
            number = null;
        }
        if (number != null) {
            number = number.replaceAll("[^0-9+]", "");
            if (number.startsWith("+88")) {
                number = number.substring(3);
            } else if (number.startsWith("88")) {
                number = number.substring(2);
            }
        }
        onNumberPicked(number == null || !number.matches("01[0-9]{9}") ? "error" : number);
    }
}
