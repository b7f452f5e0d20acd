/*
 * Settings screen for the bubbles. It loads a preference layout and routes changes of the wired
 * preferences through onPreferenceChange, which copies each choice into the private
 * "bubblesettings" store. Switching on a contact slot starts a contact picker with request code 2,
 * 3 or 4; onActivityResult then reads the chosen contact's name, number and photo, saves them, and
 * writes the photo as a PNG in app storage. Switching on a login preference stores a helper in a
 * field and returns false, and onActivityResult later passes results to the helper that is
 * waiting. The billing state set up in onCreate decides whether premium options are wired or shown
 * greyed with an upgrade dialog.
 */
package com.galrotor.bubbles;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.galrotor.billing.BillingHelper;
import com.galrotor.instagram.BitmapAuthCallback;
import com.galrotor.twitter.TwitterAuthTask;
import com.galrotor.facebook.FacebookLogin;
import com.galrotor.google.GoogleAccountLogin;

/**
 * Activity for setting bubble settings
 */
@SuppressWarnings("deprecation")
public class BubbleSettings extends PreferenceActivity implements
		OnPreferenceChangeListener {

	/**
	 * Set when "email" is switched on; request code 1002 in onActivityResult uses it once and then
	 * clears it.
	 */
	private GoogleAccountLogin emailHelper;
	/**
	 * Set when "twitter" is switched on; a successful result with request code 0, 2, 3 or 4 uses
	 * it once and then clears it.
	 */
	private TwitterAuthTask twitterHelper;
	/**
	 * Set when "facebook" is switched on and also when it is switched off; it is never cleared, so
	 * while it is non-null every result, whatever its code, reaches its callback manager.
	 */
	private FacebookLogin facebookHelper;
	/**
	 * Set when "instagram" is switched on; request code 5 uses it once and then clears it.
	 */
	private BitmapAuthCallback instagramHelper;
	/**
	 * Assigned only in the premium branch of setupPreferences; the "localgame" branch of
	 * onPreferenceChange enables or disables it.
	 */
	private Preference showPopPreference;

	// loads the preference screen and wires the listeners; free users get
	// the premium options greyed out and an upgrade dialog
	final void setupPreferences() {
		// Must run before any findPreference call, because every key looked up below comes from
		// this XML.
		addPreferencesFromResource(R.xml.bubble_settings);

		Preference pref = getPreferenceManager().findPreference("mydarling");
		pref.setOnPreferenceChangeListener(this);

		// Same private store that onPreferenceChange and onActivityResult write to, so a saved
		// slot name comes back here as the title.
		SharedPreferences prefs = getSharedPreferences("bubblesettings", MODE_PRIVATE);

		String darlingName = prefs.getString("myd1", null);
		String darlingName2 = null;
		String darlingName3 = null;
		if (darlingName != null) {
			pref.setTitle(darlingName);
		}

		// Each key wired here is matched by one branch of onPreferenceChange, where the stored key
		// can differ from the preference key.
		getPreferenceManager().findPreference("background2")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("bubbleasindicator")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("noofbubbles")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("facebook")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("twitter")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("email")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("instagram")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("bubble_sound")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("halloween")
				.setOnPreferenceChangeListener(this);
		getPreferenceManager().findPreference("facebookgame")
				.setOnPreferenceChangeListener(this);

		findPreference("selectedAddTodo")
				.setOnPreferenceClickListener(new SelectTodoClickListener(this));
		// isPremium is read once, at setup time, so the screen shows the billing state as it was
		// at that moment.
		if (BillingHelper.getInstance().isPremium) {
			// premium user: enable the extra options
			getPreferenceManager().findPreference("christmas")
					.setOnPreferenceChangeListener(this);

			getPreferenceManager().findPreference("localgame")
					.setOnPreferenceChangeListener(this);
			// Kept in a field so that turning the local game on or off can enable or disable this
			// entry later.
			showPopPreference = getPreferenceManager().findPreference(
					"localgame_showpop");
			showPopPreference.setOnPreferenceChangeListener(this);

			Preference pref2 = getPreferenceManager().findPreference("mydarling2");
			pref2.setOnPreferenceChangeListener(this);

			Preference pref3 = getPreferenceManager().findPreference("mydarling3");
			pref3.setOnPreferenceChangeListener(this);

			// Titles for slots two and three are restored only here, so free users see the XML
			// titles for those slots.
			darlingName2 = prefs.getString("myd2", null);
			darlingName3 = prefs.getString("myd3", null);

			if (darlingName != null) {
				pref.setTitle(darlingName);
			}
			if (darlingName2 != null) {
				pref2.setTitle(darlingName2);
			}
			if (darlingName3 != null) {
				pref3.setTitle(darlingName3);
			}
		} else {

			// AD
			if ("freeAdmob".equals("freeAdmob")) {
				// Show admob to the freeAdmob
				AdmobPreference admpref = new AdmobPreference(this);
				// Order -1 places the ad ahead of preferences that keep the default order or any
				// higher value.
				admpref.setOrder(-1);
				PreferenceScreen ps = (PreferenceScreen) getPreferenceManager()
						.findPreference("bubble_settings");
				ps.addPreference(admpref);
			}
			// Free user, offer premium, using listeners to catch clicks and
			// disable buttons
			PremiumPromptListener listener = new PremiumPromptListener(this);
			// christmas
			CheckBoxPreference checkboxpref = (CheckBoxPreference) getPreferenceManager()
					.findPreference("christmas");
			// A locked entry is marked by colouring its whole title dark grey; for example, a
			// 9-character title gets one span from index 0 to 9.
			checkboxpref.setOnPreferenceClickListener(listener);
			CharSequence checkPreferenceName = checkboxpref.getTitle();
			SpannableString spannableName = new SpannableString(
					checkPreferenceName);
			spannableName.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0,
					checkPreferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			checkboxpref.setTitle(spannableName);

			// custom heart
			pref = getPreferenceManager().findPreference(
					"heart_color2");
			pref.setOnPreferenceClickListener(listener);
			CharSequence preferenceName = pref.getTitle();
			Spannable spannablePreferenceName = new SpannableString(
					preferenceName);
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, preferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			pref.setTitle(spannablePreferenceName);

			// With no change listener, changes to this entry never reach onPreferenceChange.
			pref.setOnPreferenceChangeListener(null);

			// custom heart 2
			pref = getPreferenceManager().findPreference("heart_color2_2");
			pref.setOnPreferenceClickListener(listener);
			preferenceName = pref.getTitle();
			spannablePreferenceName = new SpannableString(preferenceName);
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, preferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pref.setTitle(spannablePreferenceName);

			// custom heart 3
			pref = getPreferenceManager().findPreference("heart_color2_3");
			pref.setOnPreferenceClickListener(listener);
			preferenceName = pref.getTitle();
			spannablePreferenceName = new SpannableString(preferenceName);
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, preferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pref.setTitle(spannablePreferenceName);

			// custom darling 2
			pref = getPreferenceManager().findPreference("mydarling2");
			// For free users, slots two and three get only the click listener and no change
			// listener, so they never start the contact picker.
			pref.setOnPreferenceClickListener(listener);
			preferenceName = pref.getTitle();
			spannablePreferenceName = new SpannableString(preferenceName);
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, preferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pref.setTitle(spannablePreferenceName);

			// custom darling 3
			pref = getPreferenceManager().findPreference("mydarling3");
			pref.setOnPreferenceClickListener(listener);
			preferenceName = pref.getTitle();
			spannablePreferenceName = new SpannableString(preferenceName);
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, preferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pref.setTitle(spannablePreferenceName);

			// localgame
			pref = getPreferenceManager().findPreference("localgame");
			pref.setOnPreferenceClickListener(listener);
			preferenceName = pref.getTitle();
			spannablePreferenceName = new SpannableString(preferenceName);
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, preferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pref.setTitle(spannablePreferenceName);

			// The summary is greyed only for this entry, and the XML must give "localgame" a
			// summary because the span is built from it.
			spannablePreferenceName = new SpannableString(
					pref.getSummary());
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, spannablePreferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pref.setSummary(spannablePreferenceName);

			pref = getPreferenceManager().findPreference("localgame_showpop");
			pref.setOnPreferenceClickListener(listener);
			preferenceName = pref.getTitle();
			spannablePreferenceName = new SpannableString(preferenceName);
			spannablePreferenceName.setSpan(new ForegroundColorSpan(
					Color.DKGRAY), 0, preferenceName.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pref.setTitle(spannablePreferenceName);

			// Builds the upgrade message by hand: centred text inside a wrap-content layout used
			// as the dialog's view.
			LinearLayout contentView = new LinearLayout(this);
			contentView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView text = new TextView(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			text.setText(getString(R.string.only_in_full));
			contentView.addView(text);
			text.setGravity(Gravity.CENTER);
			// Shown every time this free-user branch runs; the negative button passes null, which
			// only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(getString(R.string.app_name))
					.setView(contentView)
					.setPositiveButton(getString(R.string.check_it),
							new CheckItClickListener(this))
					.setNegativeButton(getString(R.string.not_now), null)
					.setNeutralButton(R.string.buy, new BuyClickListener(this))
					.show();
		}
	}

	// function to process activity results
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Billing first checks any result that has extras, and the superclass gets only the
		// results that billing did not handle or that have no data; processing continues below in
		// both cases.
		if (data == null
				|| data.getExtras() == null
				|| !BillingHelper.getInstance().handleActivityResult(
						requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);

		// Forwarded before the RESULT_OK check, so the callback manager also sees cancelled and
		// failed results.
		if (facebookHelper != null) {
			facebookHelper.callbackManager.onActivityResult(requestCode,
					resultCode, data);
		}
		// Only successful results are handled from here on.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {

		// The helper is cleared after use, so a later result with the same code is ignored.
		case 5:
			if (instagramHelper != null) {
				instagramHelper.handleResult(data);
				instagramHelper = null;
			}
			return;
		// Breaks instead of returning, so it reaches the code after the switch.
		case 0: {
			break;
		}
		case 1002:
			if (emailHelper != null) {
				emailHelper.fetchToken();
				emailHelper = null;
			}
			return;
		// Codes 2, 3 and 4 come from the pickers for slots one, two and three that
		// onPreferenceChange starts.
		case 2:
		case 3:
		case 4:
			// darling response
			ContentResolver contentResolver = getContentResolver();
			// The picked URI points to a phone row, so the query asks for that row's contact id,
			// display name and number.
			Cursor c = contentResolver.query(data.getData(), new String[] {
					Phone.CONTACT_ID, Contacts.DISPLAY_NAME, Phone.NUMBER }, null,
					null, null);
			if (c != null) {
				// Only the first row is read; an empty cursor shows the same no-number toast as a
				// row without a number.
				if (c.moveToFirst()) {
					// got the darling
					String name = c.getString(c
							.getColumnIndex(Contacts.DISPLAY_NAME));
					String contactid = c.getString(c
							.getColumnIndex(Phone.CONTACT_ID));
					String phone = c.getString(c
							.getColumnIndex(Phone.NUMBER));
					// Builds the contact URI from its id for the photo loader; for example, id
					// "42" gives the Contacts content URI with /42 appended.
					Uri uri = ContentUris.withAppendedId(
							Contacts.CONTENT_URI, Long.parseLong(contactid));
					Bitmap bitmapImage = ContactDeleter.loadContactPhoto(contentResolver,
							uri);

					// A contact without a number is rejected: nothing is saved and the slot title
					// stays as it was.
					if (phone != null) {
						// Save the bitmap
						SharedPreferences prefs = getSharedPreferences(
								"bubblesettings", MODE_PRIVATE);
						Editor editor = prefs.edit();
						String imageName = null;
						// Each slot stores the number under its preference key and the name under
						// its own key; for example, code 3 stores "mydarling2" and "myd2" and
						// writes darling2.png.
						switch (requestCode) {
						case 2:
							getPreferenceManager()
									.findPreference("mydarling").setTitle(name);
							editor.putString("mydarling", phone);
							editor.putString("myd1", name);
							imageName = "darling.png";
							break;
						case 3:
							getPreferenceManager()
									.findPreference("mydarling2").setTitle(name);
							editor.putString("mydarling2", phone);
							editor.putString("myd2", name);
							imageName = "darling2.png";
							break;
						case 4:
							getPreferenceManager()
									.findPreference("mydarling3").setTitle(name);
							editor.putString("mydarling3", phone);
							editor.putString("myd3", name);
							imageName = "darling3.png";
							break;
						}
						// saving avatar
						try {
							// A contact without a photo still has its number and name saved, but
							// shows the no-picture toast instead of the saved one.
							if (bitmapImage != null && imageName != null) {
								// The file is private to the app and overwrites any previous
								// avatar for the slot.
								FileOutputStream output = this
										.openFileOutput(imageName, MODE_PRIVATE);
								// PNG is lossless, so the quality value 100 has no effect on the
								// output.
								bitmapImage.compress(
										Bitmap.CompressFormat.PNG, 100, output);
								output.close();
								Toast.makeText(this,
										getString(R.string.toast_saved),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this,
										getString(R.string.toast_nopic),
										Toast.LENGTH_SHORT).show();
							}
						} catch (FileNotFoundException e) {
							Toast.makeText(this, getString(R.string.toast_error),
									Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							Toast.makeText(this, getString(R.string.toast_error),
									Toast.LENGTH_SHORT).show();
						}
						// The number and name are committed even when there is no photo, and
						// after a file error too, as the title set above shows the new name.
						editor.commit();

					} else {
						Toast.makeText(this, getString(R.string.toast_nono),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.toast_nono),
							Toast.LENGTH_SHORT).show();
				}
				// Placed after the row check, so the cursor is closed whether or not a row was
				// found.
				c.close();
			}
			break;
		// Any other successful code returns here and skips the waiting twitter login.
		default:
			return;
		}

		// request codes 0 and 2-4 also complete a pending twitter login
		if (twitterHelper != null) {
			twitterHelper.handleResult(data);
			twitterHelper = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate for it to apply to this activity's window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(android.R.style.Theme_DeviceDefault);
		}
		super.onCreate(savedInstanceState);

		// When the "restored" extra is true, billing is set up with a callback and the preferences
		// are not loaded here; otherwise billing is set up without one and the screen is built at
		// once.
		boolean shouldReload = getIntent().hasExtra("restored") ? getIntent()
				.getBooleanExtra("restored", false) : false;
		if (shouldReload) {
			BillingHelper.getInstance().setUp(this, true,
					new SettingsRefresher(this));
		} else {
			BillingHelper.getInstance().setUp(this, false, null);
			setupPreferences();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the billing helper that onCreate set up, before the superclass tears the
		// activity down.
		BillingHelper.getInstance().dispose();
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Stays true unless a login branch sets it to false; returning false keeps the preference
		// from taking the new value.
		boolean result = true;
		// Values are stored under keys that sometimes differ from the preference keys; for
		// example, "bubbleasindicator" becomes "SMS" and "bubble_sound" becomes "bubblesound".
		SharedPreferences prefs = getSharedPreferences("bubblesettings", MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Keys are compared ignoring case, and a key that matches no branch keeps the true result.
		if (preference.getKey().compareToIgnoreCase("bubbleasindicator") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				editor.putBoolean("SMS", b);
				editor.commit();
			}
		} else if (preference.getKey().compareToIgnoreCase("noofbubbles") == 0) {
			if (newValue != null) {
				// List preferences give strings, so the value is parsed and stored as an int; for
				// example, "5" becomes 5.
				int b = Integer.parseInt((String) newValue);
				editor.putInt("noofbubbles", b);
				editor.commit();
			}
		} else if (preference.getKey().compareToIgnoreCase("background2") == 0) {
			if (newValue != null) {
				int b = Integer.parseInt((String) newValue);
				editor.putInt("background2", b);
				editor.commit();
			}
		} else if (preference.getKey().compareToIgnoreCase("mydarling") == 0) {
			// Switching a slot on only opens the picker with code 2, and the name and number are
			// saved later in onActivityResult; switching it off removes both keys and the PNG.
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// add an avatar
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType(Phone.CONTENT_ITEM_TYPE);
					Intent chooser = Intent
							.createChooser(i, getString(R.string.darling_select));
					startActivityForResult(chooser, 2);
				} else {
					// delete the avatar
					editor.remove("myd1");
					// The commit on the second removal saves both removals, because they share one
					// editor.
					editor.remove("mydarling").commit();

					File darling1 = getFileStreamPath("darling.png");
					// The file is deleted only if it exists, so switching off a slot that never
					// got a photo does nothing to storage.
					if (darling1 != null && darling1.exists()) {
						darling1.delete();
					}
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("mydarling2") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// add an avatar
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType(Phone.CONTENT_ITEM_TYPE);

					Intent chooser = Intent
							.createChooser(i, getString(R.string.darling_select));
					startActivityForResult(chooser, 3);

				} else {
					editor.remove("myd2");
					editor.remove("mydarling2").commit();
					File darling2 = getFileStreamPath("darling2.png");
					if (darling2 != null && darling2.exists()) {
						darling2.delete();
					}
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("mydarling3") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// add an avatar
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType(Phone.CONTENT_ITEM_TYPE);

					Intent chooser = Intent
							.createChooser(i, getString(R.string.darling_select));
					startActivityForResult(chooser, 4);

				} else {
					editor.remove("myd3");
					editor.remove("mydarling3").commit();
					File darling3 = getFileStreamPath("darling3.png");
					if (darling3 != null && darling3.exists()) {
						darling3.delete();
					}
				}
			}
		}

		else if (preference.getKey().compareToIgnoreCase("facebook") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// process facebook
					facebookHelper = new FacebookLoginCallback(this, this,
							editor, (CheckBoxPreference) preference);
					// The helper receives the editor and the checkbox; returning false leaves the
					// box's value unchanged for now.
					facebookHelper.logIn(this);
					result = false;
				} else {
					// turn off facebook

					(facebookHelper = new NoOpFacebookCallback(this, this))
							.logOut();
					// The stored flag is cleared straight away, without waiting for the logout to
					// report back.
					editor.putBoolean("facebook", false);
					editor.commit();
					Toast.makeText(this, "You have logged out!",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (preference.getKey()
				.compareToIgnoreCase("facebookwall") == 0) {
			if (newValue != null) {
				int b = Integer.parseInt((String) newValue);
				editor.putInt("facebookwall", b);
				editor.commit();
			}

		} else if (preference.getKey().compareToIgnoreCase("twitter") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// process twitter
					twitterHelper = new TwitterLoginCallback(this, this, true,
							editor, (CheckBoxPreference) preference);
					// The helper is only stored here, and its result comes through
					// onActivityResult.
					result = false;
				} else {
					// turn off twitter
					new NoOpTwitterCallback(this, this, false);

					editor.putBoolean("twitter", false);
					editor.commit();
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("email") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// process email
					emailHelper = new GmailLoginCallback(this, this, true,
							editor, (CheckBoxPreference) preference);
					result = false;
				} else {
					// turn off email
					new NoOpLoginCallback(this, this, false);
					// This branch stores its flag under "gmail", not under the preference key.
					editor.putBoolean("gmail", false);
					editor.commit();
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("instagram") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// process instagram
					instagramHelper = new InstagramLoginCallback(this, this,
							true, editor, (CheckBoxPreference) preference);

					// Completed by request code 5 in onActivityResult.
					result = false;
				} else {
					// turn off instagram
					new InstagramLogoutTask(this, this, false);

					editor.putBoolean("instagram", false);
					editor.commit();
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("bubble_sound") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					editor.putBoolean("bubblesound", true);
					editor.commit();
				} else {
					editor.putBoolean("bubblesound", false);
					editor.commit();
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("halloween") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					editor.putBoolean("halloween", true);
					editor.commit();
				} else {
					editor.putBoolean("halloween", false);
					editor.commit();
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("christmas") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					editor.putBoolean("christmas", true);
					editor.commit();
				} else {
					editor.putBoolean("christmas", false);
					editor.commit();
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("facebookgame") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					// pop up a dialog that tells users to go to their
					// facebook and check their score
					editor.putBoolean("facebookgame", true);
					editor.commit();
					// The flag is committed before the dialog opens, so it stays set however the
					// dialog is closed.
					new AlertDialog.Builder(this)
					.setTitle("Check your stats!")
					.setMessage(
							"Go to your facebook account and check your popping stats with the \"Live Wallpaper Bubbles by Sample Studio\" app!")
					.setPositiveButton("OK", new StatsDialogOkListener(this))
							.show();
				} else {
					editor.putBoolean("facebookgame", false);
					editor.commit();
				}
			}
		} else if (preference.getKey().compareToIgnoreCase("localgame") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					editor.putBoolean("localgame", true);
					editor.commit();
					// Show-pop depends on the local game, so it is enabled here and disabled when
					// the game is turned off.
					showPopPreference.setEnabled(true);
				} else {
					editor.putBoolean("localgame", false);
					// Turning the game off also clears the stored show-pop flag, but the show-pop
					// checkbox's own value is left as it is.
					editor.putBoolean("localgameshowpop", false);
					showPopPreference.setEnabled(false);
					editor.commit();
				}
			}
		} else if (preference.getKey()
				.compareToIgnoreCase("localgame_showpop") == 0) {
			if (newValue != null) {
				Boolean b = (Boolean) newValue;
				if (b) {
					editor.putBoolean("localgameshowpop", true);
					editor.commit();
				} else {
					editor.putBoolean("localgameshowpop", false);
					editor.commit();
				}
			}
		}
		// True lets the preference keep and save the new value; false is returned only by the
		// login branches above.
		return result;
	}
}
