/*
 * Tests check the sign-in toggles on BubbleSettings for Facebook, Gmail, Twitter and Instagram.
 * Turning a toggle on returns false from the change listener, so the box stays unchecked while a
 * login activity is started for a result or an account dialog is shown. A later onActivityResult
 * carrying a "token" extra, or a finished Gmail token fetch, stores the flag and token and checks
 * the box. Turning it off returns true and clears them. Gmail's fetch runs off the main thread, so
 * waitFor polls. The static GoogleAuthUtil.consentNeeded switch is reset in tearDown.
 */
package com.galrotor.bubbles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.galrotor.billing.BillingHelper;
import com.galrotor.facebook.FacebookLogin;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	BubbleSettings activity;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// This is set before the activity is built so every test starts on the free screen.
		BillingHelper.getInstance().isPremium = false;
		activity = Robolectric.buildActivity(BubbleSettings.class).setup().get();
		prefs = activity.getSharedPreferences("bubblesettings", 0);
	}

	@After
	public void tearDown() {
		GoogleAuthUtil.consentNeeded = false;
	}

	CheckBoxPreference pref(String key) {
		return (CheckBoxPreference) activity.findPreference(key);
	}

	/**
	 * The return value is the listener's verdict: false means the checkbox is not changed now and
	 * must wait for a result.
	 */
	boolean change(String key, boolean value) {
		CheckBoxPreference p = pref(key);
		return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	int nextRequestCode() {
		// Taking the intent consumes it, so the next call sees the next started activity. Nothing
		// started fails the assertion.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(started);
		return started.requestCode;
	}

	Intent token(String token) {
		return new Intent().putExtra("token", token);
	}

	// AsyncTask runs on a real background thread; its result is posted to the main looper.
	void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// It polls up to 500 times at 10 ms intervals (about 5 s), idling the looper so posted
		// results land. The final assertion fails the test on a timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void facebookSignInSignOut() {
		assertFalse(change("facebook", true));
		int code = nextRequestCode();
		activity.onActivityResult(code, Activity.RESULT_OK, token("fb1"));
		assertTrue(prefs.getBoolean("facebook", false));
		assertTrue(pref("facebook").isChecked());
		// The access token comes back from FacebookLogin, and the success toast is built from
		// R.string.login_success with "Facebook".
		assertEquals("fb1", FacebookLogin.getAccessToken(activity));
		assertEquals(activity.getString(R.string.login_success, "Facebook"),
				ShadowToast.getTextOfLatestToast());

		assertTrue(change("facebook", false));
		assertFalse(prefs.getBoolean("facebook", true));
		assertNull(FacebookLogin.getAccessToken(activity));
	}

	@Test
	public void facebookCancelledStaysOff() {
		change("facebook", true);
		activity.onActivityResult(nextRequestCode(), Activity.RESULT_CANCELED, null);
		assertFalse(prefs.getBoolean("facebook", true)); // the outcome is stored
		assertFalse(pref("facebook").isChecked());
		assertNull(FacebookLogin.getAccessToken(activity));
		assertEquals(activity.getString(R.string.login_failed, "Facebook"),
				ShadowToast.getTextOfLatestToast());
	}

	void addAccounts(String... names) {
		for (String name : names) {
			shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
		}
	}

	void pickAccount(int index) {
		// Clicks row index of the list in the most recent dialog, which is the account picker.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		list.getOnItemClickListener().onItemClick(list, null, index, index);
	}

	@Test
	public void gmailPicksAccountAndSignsOut() throws Exception {
		addAccounts("a@example.com", "b@example.com");
		assertFalse(change("email", true));
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The list has one row per Google account added.
		assertEquals(2, list.getCount());
		pickAccount(1);
		waitFor(() -> prefs.getBoolean("gmail", false));
		// The stored anonymous_key contains the picked account's name.
		assertTrue(prefs.getString("anonymous_key", "").contains("b@example.com"));
		assertTrue(pref("email").isChecked());

		assertTrue(change("email", false));
		assertFalse(prefs.contains("anonymous_key"));
		assertFalse(prefs.getBoolean("gmail", true));
	}

	@Test
	public void gmailWithoutAccountOnlyToasts() {
		assertFalse(change("email", true));
		assertEquals("No accounts found, Add a Account and Continue.",
				ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.contains("anonymous_key"));
		assertFalse(prefs.getBoolean("gmail", false));
	}

	@Test
	public void gmailConsentThenRetry() throws Exception {
		// With consent required, the token fetch starts a consent activity with code 1002 and
		// stores nothing. An OK result for 1002 retries the fetch, and once consent is no longer
		// required the retry succeeds.
		GoogleAuthUtil.consentNeeded = true;
		addAccounts("a@example.com");
		change("email", true);
		pickAccount(0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(1002, nextRequestCode());
		assertFalse(prefs.contains("anonymous_key"));
		assertFalse(pref("email").isChecked());

		GoogleAuthUtil.consentNeeded = false;
		activity.onActivityResult(1002, Activity.RESULT_OK, new Intent());
		waitFor(() -> prefs.getBoolean("gmail", false));
		assertTrue(prefs.getString("anonymous_key", "").contains("a@example.com"));
		assertTrue(pref("email").isChecked());
	}

	/**
	 * An OK result with no token counts as failure: nothing is stored and the box stays unchecked.
	 * A second attempt with token "t1" stores it under tokenKey. Twitter uses request code 0 and
	 * Instagram uses 5.
	 */
	void authorisationFlow(String key, int code, String tokenKey) {
		assertFalse(change(key, true));
		assertEquals(code, nextRequestCode());
		activity.onActivityResult(code, Activity.RESULT_OK, new Intent());
		assertFalse(prefs.getBoolean(key, false));
		assertFalse(prefs.contains(tokenKey));
		assertFalse(pref(key).isChecked());

		change(key, true);
		assertEquals(code, nextRequestCode());
		activity.onActivityResult(code, Activity.RESULT_OK, token("t1"));
		assertEquals("t1", prefs.getString(tokenKey, null));
		assertTrue(prefs.getBoolean(key, false));
		assertTrue(pref(key).isChecked());

		assertTrue(change(key, false));
		assertFalse(prefs.contains(tokenKey));
		assertFalse(prefs.getBoolean(key, true));
	}

	@Test
	public void twitterSignInSignOut() {
		authorisationFlow("twitter", 0, "twitter_token");
	}

	@Test
	public void instagramSignInSignOut() {
		authorisationFlow("instagram", 5, "instagram_token");
	}
}
