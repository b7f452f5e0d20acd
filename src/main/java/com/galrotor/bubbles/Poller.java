package com.galrotor.bubbles;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Xml;

import com.galrotor.facebook.FacebookLogin;
import com.galrotor.facebook.JsonResponseReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Started by the alarm of Bubble.schedulePolling. Asks each source that is on and signed in for its
 * counts and broadcasts them to CountsReceiver. Each address is read from a "bubblesettings" key
 * whose default is the service's own address.
 */
public class Poller extends Service {
    static final String FACEBOOK_URL = "https://graph.facebook.com/me";
    static final String GMAIL_URL = "https://mail.google.com/mail/feed/atom";
    static final String TWITTER_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";
    static final String INSTAGRAM_URL = "https://api.instagram.com/v1/users/self/follows";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPolling(this);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    void startPolling(Context context) {
        SharedPreferences settings = context.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE);
        if (settings.getBoolean("facebook", false))
            poll(context, "facebook", FacebookLogin.getAccessToken(context),
                    settings.getString("facebook_url", FACEBOOK_URL));
        if (settings.getBoolean("gmail", false))
            poll(context, "gmail", settings.getString("anonymous_key", null),
                    settings.getString("gmail_url", GMAIL_URL));
        if (settings.getBoolean("twitter", false))
            poll(context, "twitter", settings.getString("twitter_token", null),
                    settings.getString("twitter_url", TWITTER_URL));
        if (settings.getBoolean("instagram", false))
            poll(context, "instagram", settings.getString("instagram_token", null),
                    settings.getString("instagram_url", INSTAGRAM_URL));
    }

    /**
     * A source without a token is not asked.
     */
    private void poll(final Context context, final String source, final String token, final String url) {
        if (token == null)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent counts = fetch(source, token, url);
                if (counts != null)
                    context.sendBroadcast(counts);
            }
        }).start();
    }

    /**
     * Returns the broadcast carrying the source's counts, or null when the request or its reply
     * fails.
     */
    static Intent fetch(String source, String token, String url) {
        Intent counts = new Intent("com.galrotor.bubbles.fbreceiver");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Authorization", "Bearer " + token);
            InputStream in = conn.getInputStream();
            JsonResponseReader reader = new JsonResponseReader();
            if (source.equals("gmail")) {
                String fullCount = readFullCount(in);
                if (fullCount == null)
                    return null;
                counts.putExtra("gmail_message", fullCount);
            } else if (source.equals("instagram")) {
                JSONArray contacts = reader.readJsonArray(in);
                if (contacts == null)
                    return null;
                ArrayList<ContentValues> list = new ArrayList<ContentValues>();
                for (int i = 0; i < contacts.length(); i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("id", contact.optString("id"));
                    values.put("thumburl", contact.optString("thumburl"));
                    values.put("profilepic", contact.optString("profilepic"));
                    list.add(values);
                }
                counts.putParcelableArrayListExtra("insta_intent", list);
            } else {
                JSONObject reply = reader.readJsonObject(in);
                if (reply == null)
                    return null;
                // Facebook sends its counts as ints, twitter as text, as CountsReceiver reads them.
                if (source.equals("facebook")) {
                    for (String key : new String[] { "notification_counts", "friend_requests_counts", "messages" })
                        if (reply.has(key))
                            counts.putExtra(key, reply.getInt(key));
                } else {
                    for (String key : new String[] { "twitter_message", "mention" })
                        if (reply.has(key))
                            counts.putExtra(key, reply.getString(key));
                }
            }
            return counts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * The unread count of a Gmail Atom feed: the text of its fullcount element, or null if it has
     * none.
     */
    static String readFullCount(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "fullcount".equals(parser.getName()))
                return parser.nextText().trim();
        }
        return null;
    }
}
