/*
 * Handles a broadcast carrying either a to-do entry or a set of counts, keeping one bubble per
 * count kind in bubble.bubbles in step with them. It first scans the list for the existing item of
 * each kind by textMode, then for each extra present removes the old item and calls bubble.addPop
 * with a pluralised label. The gmail, notification, friend request and message counts are also
 * saved in the bubblesettings preferences, so an unchanged count whose item still exists is
 * skipped. A list of contacts in the insta_intent extra is sent to an ImageLoader, whose callbacks
 * later add lock bubbles one after another.
 */
package com.galrotor.bubbles;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galrotor.images.ImageLoader;

import java.util.ArrayList;

class CountsReceiver extends BroadcastReceiver {
    final Bubble bubble;

    CountsReceiver(Bubble bubble) {
        this.bubble = bubble;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bubble2 friendRequestsItem = null;
        Bubble2 notificationsItem = null;
        Bubble2 messagesItem = null;
        Bubble2 gmailItem = null;
        Bubble2 twitterItem = null;
        Bubble2 mentionItem =null;

        int oldFriendRequests, oldNotifications, oldMessages;
        // Both settings and editor use the bubblesettings file; counts committed through editor
        // are what the change tests compare against on the next broadcast.
        SharedPreferences settings =bubble.getSharedPreferences(
                "bubblesettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = bubble.getSharedPreferences(
                "bubblesettings", Context.MODE_PRIVATE).edit();
        int newFriendRequests, newNotifications, newMessages;

        // Created when missing so the scans below never walk a null list.
        if (bubble.bubbles == null)
            bubble.bubbles = new ArrayList<Bubble2>();
        // If several items share a mode, the last one in list order wins, and only that one is
        // removed later.
        for (Bubble2 item : bubble.bubbles) {
            if (item.textMode == 4)
                friendRequestsItem = item;
            else if (item.textMode == 2)
                notificationsItem = item;
            else if (item.textMode == 3)
                messagesItem = item;
            else if (item.textMode == 8)
                gmailItem = item;
            else if (item.textMode == 7)
                twitterItem = item;
            else if(item.textMode == 6)
                mentionItem = item;
        }

        // A to-do extra takes priority: when present, every count extra in the same intent is
        // ignored.
        if (intent.hasExtra("todo_string")) {
            String textStr = intent.getStringExtra("todo_string");
            long _id = intent.getLongExtra("todo_id", -1);
            int type = intent.getIntExtra("todo_type", 0);
            // Incoming type 1 becomes mode -8 and type 0 becomes -9; any other value is passed on
            // unchanged as the mode.
            if(type == 1)
                type = -8;
            else if (type ==0)
                type = -9;

            // if same todo item exist, remove it, add the new comming one
            Bubble2 todoItem = null;
            // Items of both to-do modes are matched by startTime against the incoming id, so a new
            // type for the same id still replaces the old item; if several match, only the last is
            // removed.
            for (Bubble2 item : bubble.bubbles) {
                if (item.textMode == -8 && item.startTime == _id
                    || item.textMode == -9 && item.startTime == _id)
                {
                    todoItem = item;
                }
            }
            if (todoItem != null)
                bubble.bubbles.remove(todoItem);
            // The to-do id goes as the last argument, the value the duplicate scan above compares
            // with startTime.
            bubble.addPop( bubble, textStr, null, true, type, null, _id);
        }
        else {
            if(intent.hasExtra("gmail_message")){
                String gmailCountTxt = intent.getStringExtra("gmail_message");
                // -1 stands for a missing or unparsable count (parseInt throws on null too), which
                // fails the >= 0 test below, so the old item and saved count stay.
                int gmailCount = -1;
                try {
                    gmailCount = Integer.parseInt(gmailCountTxt);
                } catch (NumberFormatException e) {
                    // action not set as integer
                }
                int oldCount = settings.getInt("gmail_message", 0);
                // Example: saved 3 and new 3 with the item present does nothing; new 0 removes the
                // item, adds none and saves 0; new 5 replaces the item with a five-email label.
                if (gmailCount != oldCount || gmailItem == null) {

                    if (gmailCount >= 0) {
                        if (gmailItem != null)
                            bubble.bubbles.remove(gmailItem);
                        if (gmailCount > 0) {
                            String msgText = bubble
                                    .getResources()
                                    .getQuantityString(
                                            R.plurals.emails,
                                            gmailCount,
                                            gmailCount);
                            bubble.addPop( bubble, msgText, null, true, 8, null, -1);

                        }

                        editor.putInt("gmail_message", gmailCount);
                        editor.commit();
                        // counts changed, new messages for gmail
                    }
                }
            }
            if(intent.hasExtra("twitter_message")){
                String twitterCountTxt = intent.getStringExtra("twitter_message");
                // Unlike the gmail branch, no saved count is compared: the old twitter item is
                // removed whenever the extra is present, even if the new value then fails to
                // parse.
                if (twitterItem != null)
                    bubble.bubbles.remove(twitterItem);
                int newTwitter;
                try {
                    // Any parsed value, 0 or negative included, adds a new item; a parse failure
                    // leaves no twitter item at all.
                    newTwitter = Integer.parseInt(twitterCountTxt);
                    String msgText = bubble
                            .getResources()
                            .getQuantityString(
                                    R.plurals.messages,
                                    newTwitter,
                                    newTwitter);
                    bubble
                            .addPop(
                                    bubble,
                                    msgText,
                                    null,
                                    true,
                                    7,
                                    null,
                                    -1);
                } catch (NumberFormatException e) {
                    // action not set as integer

                }
            }
            if(intent.hasExtra("mention")){
                String mentionTxt = intent.getStringExtra("mention");
                // Same remove-then-replace handling as twitter, with mode 6 and the mentions
                // plural.
                if (mentionItem != null)
                    bubble.bubbles.remove(mentionItem);
                int mentionCount;
                try {
                    mentionCount = Integer.parseInt(mentionTxt);
                    String msgText = bubble
                            .getResources()
                            .getQuantityString(
                                    R.plurals.mentions,
                                    mentionCount,
                                    mentionCount);
                    bubble
                            .addPop(
                                    bubble,
                                    msgText,
                                    null,
                                    true,
                                    6,null,
                                    -1);
                } catch (NumberFormatException e) {
                    // action not set as integer

                }
            }

            // Read as an int extra that defaults to 0 when the value is not an int.
            if(intent.hasExtra("notification_counts")){
                newNotifications = intent.getIntExtra(
                        "notification_counts",
                        0);
                // check if values changed
                oldNotifications = settings.getInt(
                        "notification_counts", 0);
                // Same rules as gmail: redone when the count changed or no item exists, and a
                // negative count changes neither the item nor the saved value.
                if (newNotifications != oldNotifications
                        || notificationsItem == null) // items count changed
                {
                    // something changed, remove old item and create new item
                    if (newNotifications >= 0) {
                        if (notificationsItem != null)
                            bubble.bubbles.remove(notificationsItem);
                        if (newNotifications > 0) {
                            String msgText = bubble
                                    .getResources()
                                    .getQuantityString(
                                            R.plurals.events,
                                            newNotifications,
                                            newNotifications);
                            bubble
                                    .addPop(
                                            bubble,
                                            msgText,
                                            null,
                                            true,
                                            2,
                                            null,
                                            -1);
                        }
                        // Saved even for 0; as no item exists afterwards, each later broadcast
                        // with this extra re-enters the block and only rewrites 0.
                        editor.putInt(
                                "notification_counts",
                                newNotifications);
                        editor.commit();
                        // counts changed, new notifications
                    }
                }
            }
            // Friend requests follow the notification rules, with mode 4 and the friend_requests
            // plural.
            if(intent.hasExtra("friend_requests_counts")){
                newFriendRequests = intent.getIntExtra(
                        "friend_requests_counts", 0);
                oldFriendRequests = settings.getInt(
                        "friend_requests_counts", 0);
                if (newFriendRequests != oldFriendRequests
                        || friendRequestsItem == null) // items count changed
                {
                    // something changed, remove old item and create new item
                    if (newFriendRequests >= 0) {
                        if (friendRequestsItem != null)
                            bubble.bubbles.remove(friendRequestsItem);
                        if (newFriendRequests > 0) {
                            String msgText = bubble
                                    .getResources()
                                    .getQuantityString(
                                            R.plurals.friend_requests,
                                            newFriendRequests,
                                            newFriendRequests);
                            bubble
                                    .addPop(
                                            bubble,
                                            msgText,
                                            null,
                                            true,
                                            4,
                                            null,
                                            -1);
                        }
                        editor.putInt(
                                "friend_requests_counts",
                                newFriendRequests);
                        editor.commit();
                        // counts changed, new friend requests
                    }
                }

            }

            // Messages follow the same rules with mode 3, sharing the messages plural with the
            // twitter branch.
            if(intent.hasExtra("messages")){
                newMessages = intent.getIntExtra("messages",
                        0);
                // check if messages changed
                oldMessages = settings.getInt("messages", 0);
                if (newMessages != oldMessages || messagesItem == null) // items
                    // count
                    // changed
                {
                    // something changed, remove old item and create new item
                    if (newMessages >= 0) {
                        if (messagesItem != null)
                            bubble.bubbles.remove(messagesItem);
                        if (newMessages > 0) {

                            String msgText = bubble
                                    .getResources()
                                    .getQuantityString(
                                            R.plurals.messages,
                                            newMessages,
                                            newMessages);
                            bubble
                                    .addPop(
                                            bubble,
                                            msgText,
                                            null,
                                            true,
                                            3,
                                            null,
                                            -1);

                        }
                        editor.putInt("messages", newMessages);
                        editor.commit();
                        // counts changed, new messages
                    }

                }
            }

            // Each contact becomes one load request; i is its position, which ContactImageCallback
            // turns into a 500 ms step so the lock bubbles arrive staggered rather than all at
            // once.
            if (intent.hasExtra("insta_intent")) {
                ArrayList<ContentValues> instaContacts = intent
                        .getParcelableArrayListExtra("insta_intent");
                ImageLoader imageLoader = new ImageLoader();
                // delay lock for each new bubble, or become all locked at once
                int i = 0;
                for (ContentValues contact : instaContacts) {
                    String thumbUrl = contact.getAsString("thumburl");
                    String profilePicUrl = contact.getAsString("profilepic");
                    // DelayedLockBubble later reads the loaded bitmaps at indexes 1 and 0 and the
                    // id value from the same ContentValues.
                    imageLoader.load(new ContactImageCallback(this, i, contact),
                            thumbUrl, profilePicUrl);
                    i++;
                }
            }
        }
    }
}
