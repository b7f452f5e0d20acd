/*
 * Robolectric tests drive the BubbleSettings preference screen in its free and premium forms. The
 * form is chosen by the static BillingHelper flag and the fake store's purchase record, and
 * tearDown resets both because they outlive each test. Helpers call a preference's change listener
 * directly, open a dialog preference by clicking it and return its colour grid, and read back the
 * "bubblesettings" file the screen writes to. The Contacts provider stands in for the phone book
 * when a darling contact is picked. The tests cover greyed premium options, the ad and upgrade
 * offer, key renaming on save, contact picking, and the bubble and heart colour dialogs.
 */
package com.galrotor.bubbles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.vending.billing.InAppBillingService;
import com.galrotor.billing.BillingHelper;
import com.galrotor.todo.TodoDetails;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The phone book: one picked contact; a data id "0" has no number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			// Exactly one row is returned whatever the URI or selection. Only the four known
			// columns are filled, and any other projected column stays null.
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String col = projection[i];
				if (col.equals("contact_id")) row[i] = "7";
				if (col.equals("display_name")) row[i] = "Ann";
				// A picked data URI ending in "0" gets a null number, which the screen treats as a
				// contact with no phone.
				if (col.equals("data1") && !uri.getLastPathSegment().equals("0")) row[i] = "555";
				if (col.equals("data15")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Real PNG bytes are returned so that the screen can decode the photo and
					// write darling.png.
					Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
							.compress(Bitmap.CompressFormat.PNG, 100, out);
					row[i] = out.toByteArray();
				}
			}
			c.addRow(row);
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@After
	public void tearDown() {
		// Both values are static, so without this reset a premium test would leak its state into
		// the next test.
		BillingHelper.getInstance().isPremium = false;
		InAppBillingService.clearPurchases();
	}

	private BubbleSettings screen(boolean premium) throws Exception {
		if (premium) {
			// the store's inventory, read after set-up, then agrees with the flag
			InAppBillingService.recordPurchase("com.galrotor.bubbles.purchase.premium");
			BillingHelper.getInstance().isPremium = true;
		}
		// setup() runs the activity up to resumed, so the upgrade dialog and the preference list
		// already exist when this returns.
		return Robolectric.buildActivity(BubbleSettings.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences saved(Activity a) {
		return a.getSharedPreferences("bubblesettings", 0);
	}

	private static void change(BubbleSettings s, String key, Object value) {
		Preference p = s.findPreference(key);
		// Calling the listener directly bypasses the preference's own saving, so whatever ends up
		// in "bubblesettings" was written by the listener's code. Its return value is ignored
		// here.
		p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
	}

	private static GridView open(BubbleSettings s, String key) {
		s.findPreference(key).performClick(s.getPreferenceScreen());
		idle();
		Dialog d = ((DialogPreference) s.findPreference(key)).getDialog();
		// DialogPreference.getDialog() is null once its dialog has been dismissed, so a dialog
		// that closed at once yields null rather than a grid.
		return d == null ? null : (GridView) d.findViewById(R.id.gridView1);
	}

	@Test
	public void freeScreenGreysPremiumOptionsShowsAdAndOffersUpgrade() throws Exception {
		BubbleSettings s = screen(false);
		// The upgrade offer is the latest alert dialog shown during set-up, with three buttons.
		AlertDialog up = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check it", up.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Buy", up.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Not now", up.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// On the free screen a premium option's title is a styled Spanned, while on the premium
		// screen it is plain text (see the premium test).
		assertTrue(s.findPreference("christmas").getTitle() instanceof Spanned);

		Preference ad = s.getPreferenceScreen().getPreference(0);
		assertTrue(ad instanceof AdmobPreference);
		// The first preference is the ad row, and the last child of its row view is the AdView.
		ViewGroup row = (ViewGroup) ad.getView(null, s.getListView());
		assertTrue(row.getChildAt(row.getChildCount() - 1) instanceof AdView);

		// a click on a premium option leaves it off, and a premium dialog does not stay open
		s.findPreference("christmas").performClick(s.getPreferenceScreen());
		assertFalse(((CheckBoxPreference) s.findPreference("christmas")).isChecked());
		assertEquals("Only in the full version.", ShadowToast.getTextOfLatestToast());
		assertFalse(saved(s).contains("christmas"));
		assertNull(open(s, "heart_color2"));
	}

	@Test
	public void premiumScreenHasNoAdNorUpgradeAndSavesEveryOption() throws Exception {
		BubbleSettings s = screen(true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(s.getPreferenceScreen().getPreference(0) instanceof AdmobPreference);
		assertFalse(s.findPreference("christmas").getTitle() instanceof Spanned);

		// Several options are stored under different keys or types. bubbleasindicator is saved as
		// "SMS", the strings "15" and "3" are saved as ints, and bubble_sound and
		// localgame_showpop are saved as bubblesound and localgameshowpop.
		change(s, "bubbleasindicator", false);
		change(s, "noofbubbles", "15");
		change(s, "background2", "3");
		change(s, "bubble_sound", true);
		change(s, "halloween", true);
		change(s, "christmas", true);
		change(s, "localgame_showpop", true);
		SharedPreferences p = saved(s);
		assertFalse(p.getBoolean("SMS", true));
		assertEquals(15, p.getInt("noofbubbles", 0));
		assertEquals(3, p.getInt("background2", 0));
		assertTrue(p.getBoolean("bubblesound", false));
		assertTrue(p.getBoolean("halloween", false));
		assertTrue(p.getBoolean("christmas", false));
		assertTrue(p.getBoolean("localgameshowpop", false));

		// turning the local game off also turns its pop display off
		change(s, "localgame", false);
		assertFalse(p.getBoolean("localgame", true));
		assertFalse(p.getBoolean("localgameshowpop", true));
		assertFalse(s.findPreference("localgame_showpop").isEnabled());

		change(s, "mydarling3", true);
		// The second darling slot asks for a contact with request code 4, while the first uses 2.
		assertEquals(4, shadowOf(s).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void darlingPickSavesContactAndUncheckRemovesIt() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		BubbleSettings s = screen(false);
		change(s, "mydarling", true);
		assertEquals(2, shadowOf(s).getNextStartedActivityForResult().requestCode);

		// A pick whose contact has no number leaves nothing saved.
		s.onActivityResult(2, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/0")));
		assertFalse(saved(s).contains("mydarling"));

		// A pick with a number saves the number under mydarling and the name under myd1, and
		// writes the photo to darling.png. Unchecking removes all three.
		s.onActivityResult(2, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/3")));
		assertEquals("555", saved(s).getString("mydarling", null));
		assertEquals("Ann", saved(s).getString("myd1", null));
		assertTrue(s.getFileStreamPath("darling.png").exists());

		change(s, "mydarling", false);
		assertFalse(saved(s).contains("mydarling"));
		assertFalse(saved(s).contains("myd1"));
		assertFalse(s.getFileStreamPath("darling.png").exists());
	}

	@Test
	public void facebookGameShowsDialogAndAddTodoOpensEditor() throws Exception {
		BubbleSettings s = screen(false);
		change(s, "facebookgame", true);
		assertTrue(saved(s).getBoolean("facebookgame", false));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The facebook game dialog closes on its positive button once the looper has run.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(d.isShowing());

		Preference todo = s.findPreference("selectedAddTodo");
		todo.getOnPreferenceClickListener().onPreferenceClick(todo);
		assertEquals(TodoDetails.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restoredScreenLoadsOnceBillingIsSetUp() throws Exception {
		Intent i = new Intent().putExtra("restored", true);
		BubbleSettings s = Robolectric.buildActivity(BubbleSettings.class, i).setup().get();
		// With the "restored" extra the preferences only appear later, so this polls up to 200
		// times at 10 ms intervals, idling each time, and stops as soon as mydarling exists.
		for (int n = 0; n < 200 && s.findPreference("mydarling") == null; n++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(s.findPreference("mydarling"));
	}

	@Test
	public void bubbleColourDialogStoresSelection() throws Exception {
		BubbleSettings s = screen(false);
		GridView g = open(s, "new_bubbles_color");
		// The grid has one cell per BubbleColor value before LAST.
		assertEquals(BubbleColor.LAST.ordinal(), g.getAdapter().getCount());
		// i and j are the two colours after the default, wrapping at 8. For example, d = 2 gives i
		// = 3 and j = 4, and clicking all three then OK stores "3,4,". Clicking an already chosen
		// colour removes it, so the default is gone after its click, and a later click on j leaves
		// "3,".
		int d = BubbleImages.defaultBubbleColor, i = (d + 1) % 8, j = (d + 2) % 8;
		g.performItemClick(null, d, d);
		g.performItemClick(null, i, i);
		g.performItemClick(null, j, j);
		pressAndIdle(s, AlertDialog.BUTTON_POSITIVE);
		assertEquals(i + "," + j + ",", saved(s).getString("new_bubbles_color", null));

		g = open(s, "new_bubbles_color");
		g.performItemClick(null, i, i);
		// Cancel discards the click, so the stored list is unchanged.
		pressAndIdle(s, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(i + "," + j + ",", saved(s).getString("new_bubbles_color", null));

		g = open(s, "new_bubbles_color");
		g.performItemClick(null, j, j);
		pressAndIdle(s, AlertDialog.BUTTON_POSITIVE);
		assertEquals(i + ",", saved(s).getString("new_bubbles_color", null));
	}

	private static void pressAndIdle(BubbleSettings s, int button) {
		// This always presses a button of the new_bubbles_color dialog, whatever dialog the test
		// opened last.
		DialogPreference p = (DialogPreference) s.findPreference("new_bubbles_color");
		((AlertDialog) p.getDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void heartDialogsOfferColoursByPlanAndStoreSlotIndex() throws Exception {
		BubbleSettings s = screen(false);
		GridView g = open(s, "hearts_color2");
		// The free heart dialog offers 7 colours. A single cell click stores its index and closes
		// the dialog with no button.
		assertEquals(7, g.getAdapter().getCount());
		g.performItemClick(null, 3, 3);
		idle();
		assertEquals(3, saved(s).getInt("hearts_color2", -1));
		assertNull(((DialogPreference) s.findPreference("hearts_color2")).getDialog());

		s = screen(true);
		// The premium heart dialog offers 20 colours.
		assertEquals(20, open(s, "hearts_color").getAdapter().getCount());
		g = open(s, "heart_color2_3");
		g.performItemClick(null, 0, 0);
		idle();
		// For heart_color2_3, cell 0 is stored under hearts_color3 as
		// DialogPrefHeart.colors.length, so this dialog's stored values start after the first
		// dialog's colours.
		assertEquals(DialogPrefHeart.colors.length, saved(s).getInt("hearts_color3", -1));
		assertNull(((DialogPrefHeart2) s.findPreference("heart_color2_3")).getDialog());
	}
}
