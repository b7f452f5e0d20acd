/*
 * Turns an incoming SMS broadcast into a bubble while SMS display is enabled. It decodes the
 * message, looks the sender up in contacts for a name, id and photo, falls back to an id built
 * from the sender's digits, and passes these to bubble.addPop with mode 0. When addPop returns an
 * item and the sender is a real number, the item's lastTime is set from
 * ContactDeleter.findLastTime.
 */
package com.galrotor.bubbles;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;

class SmsReceiver extends BroadcastReceiver {
    final Bubble bubble;

    SmsReceiver(Bubble bubble) {
        this.bubble = bubble;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.bubble.smsEnabled) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only element 0 of pdus is decoded, and only its sender address is used, never
                // the message body.
                Object[] smsExtra = (Object[]) extras.get("pdus");
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[0]);
                if (sms != null) {
                    String senderNum = sms.getOriginatingAddress();
                    // A message with no sender address produces no bubble.
                    if (senderNum == null)
                        return;
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(senderNum));

                    long id = -1;
                    String personName = null;
                    String[] projection = new String[] { ContactsContract.PhoneLookup._ID,
                            ContactsContract.PhoneLookup.DISPLAY_NAME, };

                    Bitmap contactPhotoBitmap = null;

                    // One-character senders skip the contacts lookup, leaving the name and photo
                    // null and id at -1.
                    if (senderNum != null && senderNum.length() > 1) {
                        ContentResolver resolver = context
                                .getContentResolver();
                        Cursor cursor = resolver.query(uri,
                                projection, null, null, null);

                        if (cursor != null) {
                            // Only the first contact row is used; the columns follow the
                            // projection, 0 the id and 1 the display name.
                            if (cursor.moveToFirst()) {
                                personName = cursor
                                        .getString(1);
                                String contactId = cursor
                                        .getString(0);
                                id = contactId != null ? Long
                                        .parseLong(contactId) : -1;

                                // fetch contact image from contacts database
                                Uri person = ContentUris
                                        .withAppendedId(
                                                ContactsContract.Contacts.CONTENT_URI,
                                                id);
                                contactPhotoBitmap = ContactDeleter.loadContactPhoto(
                                        resolver, person);
                            }
                            cursor.close();
                        }
                    }

                    // The label stays the raw sender number even when a contact name is found.
                    String itemLabel = senderNum;
                    if (senderNum != null && senderNum.length() > 0) {
                        if (id == -1) // if phone book id not found, take
                            // sender num as id
                        {
                            // Bubble.keepDigits gives the fallback id. A result of one character
                            // or less, or one that does not parse as a long, leaves id at -1.
                            String idString = Bubble.keepDigits(senderNum);
                            try {
                                if (idString != null
                                        && idString.length() > 1)
                                    id = Long.parseLong(idString);
                            } catch (NumberFormatException e) {
                                id = -1;
                            }
                        }
                    } else
                        itemLabel = this.bubble.getString(R.string.unknown);
                    // item label is the sender num, or Unknown
                    Bubble2 item = bubble.addPop(
                            context,
                            personName,
                            itemLabel,
                            true,
                            0,
                            contactPhotoBitmap,
                            id);
                    // A null result from addPop skips the timestamp step.
                    if (item != null) {
                        // The Unknown label is skipped because it is no number to search for; a
                        // timestamp of 0 or less leaves lastTime unchanged.
                        if (itemLabel != null
                                && !itemLabel
                                .equals(this.bubble
                                        .getString(R.string.unknown))) {
                            long timeStamp = ContactDeleter.findLastTime(
                                    context, itemLabel);
                            if (timeStamp > 0)
                                item.lastTime = timeStamp;
                        }
                    }
                }
            }
        }
    }
}
