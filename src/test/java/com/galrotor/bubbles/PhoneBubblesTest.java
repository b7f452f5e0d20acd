/*
 * Robolectric tests check that incoming SMS and missed calls become bubbles in the Bubble
 * wallpaper service, and that those bubbles leave once the message is read or the call is no
 * longer new. A Rows provider is registered under the contacts, sms and call_log authorities and
 * answers queries from static row lists that setUp rebuilds before each test. A test can therefore
 * edit a row, and the next drawn frame sees the change. SMS arrive as hand-built PDUs in an
 * SMS_RECEIVED broadcast, and calls arrive through the listener the service registered with
 * TelephonyManager. The main looper is idled after each event so the service's posted work runs
 * before the assertions.
 */
package com.galrotor.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneBubblesTest {
    /**
     * These lists are static because Robolectric creates the Rows instances itself, so the
     * provider can reach the test's data only through static fields.
     */
    static List<ContentValues> contacts, sms, calls;
    Bubble bubble;

    /** Contacts, SMS inbox and call log, answered from the test's own rows. */
    public static class Rows extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any authority other than contacts is served from the sms list when the authority is
         * "sms" and from calls otherwise. A null projection becomes just "_id", so the query still
         * gets a one-column cursor.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            String auth = u.getAuthority();
            if (!auth.equals("com.android.contacts"))
                return select(auth.equals("sms") ? sms : calls, p == null ? new String[] { "_id" } : p, s, a);
            List<String> seg = u.getPathSegments(); // phone_lookup/N or contacts/ID/photo
            // The second path segment is the key. For phone_lookup it is matched against "number",
            // and for any other contacts path against "_id", so "phone_lookup/5551234" finds
            // Anna's row. Both lookups need at least two segments.
            return select(contacts, p, seg.get(0).equals("phone_lookup") ? "number = ?" : "_id = ?",
                    new String[] { seg.get(1) });
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Rows whose "col = ? AND ..." columns equal the arguments. */
    static Cursor select(List<ContentValues> rows, String[] p, String s, String[] a) {
        // The cursor's columns follow the projection. The selection must be non-null and must have
        // one argument per clause, because clause i is checked against a[i].
        MatrixCursor c = new MatrixCursor(p);
        String[] cols = s.split(" AND ");
        next: for (ContentValues row : rows) {
            for (int i = 0; i < cols.length; i++)
                if (!a[i].equals(row.getAsString(cols[i].replace("= ?", "").trim()))) continue next;
            Object[] out = new Object[p.length];
            // A projected column the row lacks yields null in the output row.
            for (int i = 0; i < p.length; i++) out[i] = row.get(p[i]);
            c.addRow(out);
        }
        return c;
    }

    /**
     * Arguments alternate key and value, e.g. row("_id", 7L, "read", 0). The keys must be Strings,
     * and an odd count runs past the end of the array.
     */
    static ContentValues row(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.putObject((String) kv[i], kv[i + 1]);
        return v;
    }

    @Before
    public void setUp() {
        // Only Anna (_id 7, number 5551234) is a contact. The first SMS (date 1000) is from her,
        // and the second (5559876, date 2000) is not. The single call-log row is a new type-3 call
        // from her.
        contacts = new ArrayList<>(List.of(row("_id", 7L, "display_name", "Anna", "number", "5551234",
                "data15", new byte[] { 1 })));
        sms = new ArrayList<>(List.of(row("_id", 1, "address", "5551234", "date", 1000L, "read", 0),
                row("_id", 2, "address", "5559876", "date", 2000L, "read", 0)));
        calls = new ArrayList<>(List.of(row("_id", 1, "number", "5551234", "type", 3, "new", 1)));
        // Each authority gets its own Rows instance, but all of them read the same static lists.
        for (String authority : new String[] { "com.android.contacts", "sms", "call_log" })
            Robolectric.setupContentProvider(Rows.class, authority);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS);

        bubble = Robolectric.buildService(Bubble.class).create().get();
        // Idling first lets whatever the service posted while being created run, so forcing
        // licensed afterwards is not overwritten by that earlier work.
        shadowOf(Looper.getMainLooper()).idle();
        bubble.licensed = true;
    }

    /** SMS-DELIVER PDU from a national number with a GSM 7-bit text. */
    static byte[] pdu(String number, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0); // no SMSC
        o.write(4); // SMS-DELIVER, no more messages
        // The address length counts digits, not octets.
        o.write(number.length());
        o.write(0x81);
        // Digits are packed two per octet, low nibble first. An odd length pads the last high
        // nibble with 15. For "5551234" the octets are 0x55, 0x15, 0x32 and 0xF4.
        for (int i = 0; i < number.length(); i += 2) {
            int high = i + 1 < number.length() ? number.charAt(i + 1) - '0' : 15;
            o.write(high << 4 | (number.charAt(i) - '0'));
        }
        o.write(0); // PID
        o.write(0); // DCS: 7-bit
        for (int i = 0; i < 7; i++) o.write(0x21); // time stamp
        // The user-data length counts 7-bit characters, not the octets that follow.
        o.write(text.length());
        // Each character is ORed in above the bits still pending, and every full byte is written
        // out. For "hi", 'h' (0x68) leaves 7 bits pending. Adding 'i' makes acc 0x34E8 with 14
        // bits, so 0xE8 is written and 0x34 remains with 6 bits. Only characters below 128 fit
        // this packing.
        int acc = 0, bits = 0;
        for (char ch : text.toCharArray()) {
            acc |= ch << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) o.write(acc & 0xFF);
        }
        // This flushes the leftover partial byte, 0x34 in the "hi" example.
        if (bits > 0) o.write(acc);
        return o.toByteArray();
    }

    /**
     * Sends a one-PDU SMS_RECEIVED broadcast with the text "hi", then idles so the service's
     * receiver has run before the caller asserts.
     */
    void sms(String number) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { pdu(number, "hi") });
        bubble.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tests use mode 0 for SMS bubbles and mode 1 for missed-call bubbles. The list is empty
     * while the service has no bubble list.
     */
    List<Bubble2> ofMode(int mode) {
        List<Bubble2> found = new ArrayList<Bubble2>();
        if (bubble.bubbles != null)
            for (Bubble2 b : bubble.bubbles)
                if (b.textMode == mode) found.add(b);
        return found;
    }

    /** Marks every bubble turned and draws one frame. */
    void nextTurn() {
        // Flagging each bubble as reversed and then drawing a frame through an engine from
        // onCreateEngine is what makes the service look at the provider rows again. This fails
        // with a null pointer if the bubble list is null.
        for (Bubble2 b : bubble.bubbles) b.reversed = true;
        WallpaperEngine engine = (WallpaperEngine) bubble.onCreateEngine();
        engine.drawBubbles(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void smsFromContactBecomesNamedBubbleThatGoesWhenRead() {
        sms("5551234");
        List<Bubble2> items = ofMode(0);
        assertEquals(1, items.size());
        Bubble2 item = items.get(0);
        // The text is the contact's name, the label is the sender's number, startTime is the
        // contact's _id 7, and lastTime is the inbox row's date 1000.
        assertEquals("Anna", item.text);
        assertEquals("5551234", item.label);
        assertEquals(7, item.startTime);
        assertEquals(1000, item.lastTime);

        nextTurn(); // still unread: it stays
        assertEquals(1, ofMode(0).size());
        // Only the provider row changes, so the next frame must notice the read flag by itself.
        sms.get(0).put("read", 1);
        nextTurn();
        assertEquals(0, ofMode(0).size());
    }

    @Test
    public void smsSenderRules() {
        sms("5559876"); // no contact: labelled and numbered by the number
        sms("5");       // one character: no lookup, no id
        sms("5551234");
        sms("5551234"); // same contact again: not doubled
        List<Bubble2> items = ofMode(0);
        // Four broadcasts give three bubbles because the repeated contact is not added again. A
        // sender with no contact shows its number as text and uses the number parsed as an
        // integer, 5559876, as startTime. A one-character sender gets startTime -1.
        assertEquals(3, items.size());
        assertEquals("5559876", items.get(0).text);
        assertEquals(5559876, items.get(0).startTime);
        assertEquals(2000, items.get(0).lastTime);
        assertEquals("5", items.get(1).label);
        assertEquals(-1, items.get(1).startTime);
        assertEquals("Anna", items.get(2).text);
    }

    @Test
    public void noSmsBubbleWhenPhoneBubblesAreOff() {
        bubble.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE).edit()
                .putBoolean("SMS", false).commit();
        // The change listener is called directly with the committed preferences, so the service
        // has SMS turned off before the message arrives.
        bubble.onSharedPreferenceChanged(
                bubble.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE), "SMS");
        sms("5551234");
        assertTrue(ofMode(0).isEmpty());
    }

    @Test
    public void missedCallBecomesBubbleThatGoesWhenNoLongerNew() {
        TelephonyManager tm = (TelephonyManager) bubble.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener listener = shadowOf(tm).getListener();
        // The states are the TelephonyManager constants 1 ringing, 2 off-hook and 0 idle. Anna's
        // answered call and the other number's unanswered ring both end with no bubble, because
        // the call log holds a row for neither case.
        listener.onCallStateChanged(1, "5551234");
        listener.onCallStateChanged(2, "5551234"); // answered
        listener.onCallStateChanged(0, "5551234");
        listener.onCallStateChanged(1, "5559876"); // rejected: no missed call in the log
        listener.onCallStateChanged(0, "5559876");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ofMode(1).isEmpty());

        // A ring straight to idle from Anna matches her new missed-call row, so one mode-1 bubble
        // appears, named from the contact and carrying her _id.
        listener.onCallStateChanged(1, "5551234");
        listener.onCallStateChanged(0, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        List<Bubble2> items = ofMode(1);
        assertEquals(1, items.size());
        assertEquals("Anna", items.get(0).text);
        assertEquals(7, items.get(0).startTime);

        nextTurn(); // still new: it stays
        assertEquals(1, ofMode(1).size());
        // Clearing the row's "new" flag is enough for the next frame to drop the bubble.
        calls.get(0).put("new", 0);
        nextTurn();
        assertTrue(ofMode(1).isEmpty());
    }
}
