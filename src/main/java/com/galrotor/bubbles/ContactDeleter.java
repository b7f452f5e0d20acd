package com.galrotor.bubbles;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Phone book, SMS inbox and call log look-ups for the SMS and missed-call bubbles: a bubble is
 * removed once its message has been read or its missed call is no longer new.
 */
class ContactDeleter {
    static final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    /**
     * The contact's photo, or null when it has none.
     */
    static Bitmap loadContactPhoto(ContentResolver resolver, Uri contactUri) {
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                contactUri);
        if (input == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Phone book id of the contact with this number, or -1 when there is none.
     */
    static long getContactId(Context context, String number) {
        long id = -1;
        if (number == null || number.length() == 0) {
            return id;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Time (date) of the newest SMS in the inbox from this number, or 0 when there is none.
     */
    static long findLastTime(Context context, String number) {
        long time = 0;
        Cursor cursor = context.getContentResolver().query(SMS_INBOX_URI,
                new String[] { "date" }, "address = ?", new String[] { number }, "date DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                time = cursor.getLong(0);
            }
            cursor.close();
        }
        return time;
    }

    /**
     * How long the SMS received at lastTime has waited, or 0 while its time is unknown.
     */
    static long findDuration(Context context, long lastTime) {
        if (lastTime <= 0) {
            return 0;
        }
        return System.currentTimeMillis() - lastTime;
    }

    /**
     * Whether the bubble of this mode and label is to go: an SMS bubble (0) when no unread SMS
     * from the label remains, a missed-call bubble (1) when the call log holds no new missed call
     * from it. The read state alone decides; duration does not change the answer. Other modes
     * and unreadable providers keep the bubble.
     */
    static boolean shouldRemove(int mode, String label, Context context, long duration) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        if (mode == 0) {
            cursor = resolver.query(SMS_INBOX_URI, new String[] { "_id" },
                    "address = ? AND read = ?", new String[] { label, "0" }, null);
        } else if (mode == 1) {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls._ID }, "type = ? AND new = ? AND number = ?",
                    new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE), "1", label },
                    null);
        }
        if (cursor == null) {
            return false;
        }
        boolean remove = cursor.getCount() == 0;
        cursor.close();
        return remove;
    }
}
