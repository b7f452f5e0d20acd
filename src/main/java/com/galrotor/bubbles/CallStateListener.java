/*
 * Watches phone call state changes and, while SMS display is enabled, treats a call that rang and
 * then went idle without going off-hook as a possible missed call. The bubble.ringing flag carries
 * state between callbacks: RINGING sets it, OFFHOOK clears it, and IDLE acts only when it is still
 * set. On that IDLE the call log is queried for new missed-call entries from the reported number.
 * If any exist, the number is looked up in contacts for a name, id and photo, and the result is
 * passed to bubble.addPop.
 */
package com.galrotor.bubbles;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

class CallStateListener extends PhoneStateListener {
    final Bubble bubble;

    CallStateListener(Bubble bubble) {
        this.bubble = bubble;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        Log.i("STATE", Integer.toString(state));
        // Nothing is tracked while smsEnabled is false, so ringing keeps whatever value it had
        // when the flag was turned off.
        if (bubble.smsEnabled) {
            if (state == TelephonyManager.CALL_STATE_RINGING)
                bubble.ringing = true;
            else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
                bubble.ringing = false;
            else { // TelephonyManager.CALL_STATE_IDLE
                //possible new missed call, query for number
                if (bubble.ringing) {
                    // Cleared before querying so that a later IDLE event with no new RINGING in
                    // between does not report the same call again.
                    bubble.ringing = false;
                    // check any new missed call
                    String selectCondition = "type = ? AND "
                            + "new = ? AND " + "number = ?";
                    // check the last call log entry, if it is missed call,
                    // show the
                    // item in bubble
                    Cursor missed = phoneNumber == null ? null : bubble.getContentResolver()
                            .query(CallLog.Calls.CONTENT_URI, null, selectCondition,
                                    new String[] {
                                            Integer.toString(CallLog.Calls.MISSED_TYPE), "1",
                                            phoneNumber},
                                    CallLog.Calls.DATE + " DESC ");
                    // A missed call counts only when the log holds at least one entry of missed
                    // type, still marked new, for this exact number; a null number skips the
                    // query, so newMissed stays false.
                    boolean newMissed = missed != null && missed.getCount() > 0;
                    // Closed at once because only the row count is needed.
                    if (missed != null)
                        missed.close();
                    if (newMissed) // new missed call, show in
                    // bubble
                    {

                        // caller maybe a phone contact, get his name, thumb
                        // bitmap
                        String personName = null;
                        Bitmap contactPhotoBitmap = null;

                        // -1 marks that no id has been found yet; the fallback step below tests
                        // for it.
                        long _id = -1;
                        Uri person = null;
                        Uri uri = Uri
                                .withAppendedPath(
                                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                        Uri.encode(phoneNumber));
                        String[] projection = new String[] {
                                ContactsContract.PhoneLookup._ID,
                                ContactsContract.PhoneLookup.DISPLAY_NAME,
                        };

                        // Numbers of one character or less skip the contacts lookup, leaving the
                        // name and photo null and _id at -1.
                        if (phoneNumber != null
                                && phoneNumber.length() > 1) {
                            ContentResolver resolver = bubble
                                    .getContentResolver();
                            Cursor cursor = resolver.query(uri,projection, null, null, null);
                            if (cursor != null) {
                                // Only the first matching contact row is used; the columns follow
                                // the projection order, so 0 is the contact id and 1 the display
                                // name.
                                if (cursor.moveToFirst()) {
                                    String contactId = cursor
                                            .getString(0);
                                    personName = cursor
                                            .getString(1);

                                    // A null id column leaves _id at -1.
                                    _id = contactId != null ? Long
                                            .parseLong(contactId)
                                            : -1;
                                    person = ContentUris
                                            .withAppendedId(
                                                    ContactsContract.Contacts.CONTENT_URI,
                                                    _id);

                                    contactPhotoBitmap = ContactDeleter.loadContactPhoto(
                                            resolver, person);
                                }
                                cursor.close();
                            }
                        }

                        // if missed call type, show phone num if possible
                        // regardless phone book name
                        String itemLabel = null;
                        // The label is the raw number whenever one is known, even when a contact
                        // name was found; the name goes to addPop separately as personName.
                        if (phoneNumber != null
                                && phoneNumber.length() > 0) {
                            itemLabel = phoneNumber;
                            // Fallback id when no contact matched: if Bubble.keepDigits returns
                            // "5551234", _id becomes 5551234; a result of one character or less
                            // leaves -1, and one Long.parseLong rejects, such as a value past the
                            // long range, resets it to -1.
                            if (_id == -1) {
                                // no phone book contact found, get an id
                                // from the phone num
                                String idString = Bubble
                                        .keepDigits(phoneNumber);
                                try {
                                    if (idString != null
                                            && idString.length() > 1)
                                        _id = Long
                                                .parseLong(idString);
                                } catch (NumberFormatException e) {
                                    _id = -1;
                                }
                            }
                        }
                        else
                            itemLabel = this.bubble
                                    .getString(R.string.unknown);
                        // Mode 1 here, against mode 0 in SmsReceiver; WallpaperEngine checks
                        // reversed items of both modes for removal.
                        bubble
                                .addPop(
                                        bubble,
                                        personName,
                                        itemLabel,
                                        true,
                                        1,
                                        contactPhotoBitmap,
                                        _id);
                    }
                }
            }
        }
    }
}
