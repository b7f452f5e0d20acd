package com.galrotor.todo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.galrotor.billing.BillingHelper;
import com.galrotor.bubbles.BubbleSettings;
import com.galrotor.bubbles.R;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		BillingHelper.getInstance().isPremium = false;
	}

	private TodoDetails editor(Long id) {
		Intent i = new Intent(ctx, TodoDetails.class);
		if (id != null)
			i.putExtra("_id", id.longValue());
		return Robolectric.buildActivity(TodoDetails.class, i).setup().get();
	}

	private EditText summary(TodoDetails a) {
		return (EditText) a.findViewById(R.id.todo_edit_summary);
	}

	/**
	 * The important icon counts as shown when its drawable holds a bitmap.
	 */
	private boolean shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	/**
	 * Inserts straight into the table, so no tip dialog, limit check or broadcast runs. It returns
	 * the new row id.
	 */
	private long add(int category, String text, long date) {
		ContentValues v = new ContentValues();
		v.put("category", category);
		v.put("summary", text);
		v.put("date", date);
		try (TodoDatabaseHelper h = new TodoDatabaseHelper(ctx)) {
			return h.getWritableDatabase().insert("todo", null, v);
		}
	}

	private Cursor all() {
		return new TodoDatabase(ctx).open().queryAll();
	}

	@Test
	public void addShowsTipOnceStoresAndBroadcasts() {
		TodoDetails a = editor(null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ctx.getSharedPreferences("bubblesettings", 0).getBoolean("todo", false));
		summary(a).setText("Buy milk");
		a.findViewById(R.id.todo_edit_button).performClick();

		assertEquals(ctx.getString(R.string.todo_bubble_added), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Cursor c = all();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Buy milk", c.getString(2));
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		Intent b = sent.get(sent.size() - 1);
		assertEquals("com.galrotor.bubbles.fbreceiver", b.getAction());
		assertEquals("Buy milk", b.getStringExtra("todo_string"));
		assertEquals(0, b.getIntExtra("todo_type", -1));
		assertEquals(c.getLong(0), b.getLongExtra("todo_id", -1));

		// Clearing the latest dialog lets the second editor prove that the tip is not shown again
		// once the flag is set.
		ShadowAlertDialog.reset();
		editor(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void enterAndDoneSaveButShiftEnterDoesNot() {
		TodoDetails a = editor(null);
		EditText s = summary(a);
		s.setText("Call mum");
		// Arguments: down and event time 0, ACTION_DOWN, ENTER, repeat 0, Shift held. The listener
		// returns false and nothing is stored.
		KeyEvent shiftEnter = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0,
				KeyEvent.META_SHIFT_ON);
		assertFalse(new EditorActionListener(a).onEditorAction(s, 0, shiftEnter));
		assertEquals(0, all().getCount());
		s.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, all().getCount());

		Cursor c = all();
		c.moveToFirst();
		// Reopens the saved row; a plain Enter then saves over it, so the count stays 1 while the
		// text changes.
		TodoDetails b = editor(c.getLong(0));
		summary(b).setText("Call dad");
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		assertTrue(new EditorActionListener(b).onEditorAction(summary(b), 0, enter));
		c = all();
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("Call dad", c.getString(2));
	}

	@Test
	public void freeUserKeepsOnlyOneTodoAndNoAutosave() {
		add(0, "first", 1);
		TodoDetails a = editor(null);
		summary(a).setText("second");
		a.findViewById(R.id.todo_edit_button).performClick();
		assertEquals(ctx.getString(R.string.todo_only_one), ShadowToast.getTextOfLatestToast());
		// An editor built without an intent is paused: a free user gets no autosave, so the count
		// stays 1.
		var c = Robolectric.buildActivity(TodoDetails.class).setup();
		summary(c.get()).setText("third");
		c.pause();
		assertEquals(1, all().getCount());
	}

	@Test
	public void premiumAddsMoreAndSavesOnPause() {
		BillingHelper.getInstance().isPremium = true;
		add(0, "first", 1);
		TodoDetails a = editor(null);
		summary(a).setText("second");
		a.findViewById(R.id.todo_edit_button).performClick();
		assertEquals(2, all().getCount());

		// The broadcast count is taken before the pause; saving on pause stores a third row but
		// must send no broadcast.
		int sent = shadowOf(a.getApplication()).getBroadcastIntents().size();
		var c = Robolectric.buildActivity(TodoDetails.class).setup();
		summary(c.get()).setText("third");
		c.pause();
		assertEquals(3, all().getCount());
		assertEquals(sent, shadowOf(a.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void importantFlagRoundTripsThroughEdit() {
		long id = add(0, "plain", 1);
		TodoDetails a = editor(id);
		CheckBox box = (CheckBox) a.findViewById(R.id.checkBox1);
		ImageView icon = (ImageView) a.findViewById(R.id.imgv);
		// A row stored with category 0 loads with the box unchecked and no icon.
		assertFalse(box.isChecked() || shown(icon));
		assertEquals("plain", summary(a).getText().toString());

		box.setChecked(true);
		// Checking the box shows the icon at once, before any save.
		assertTrue(shown(icon));
		summary(a).setText("urgent");
		a.findViewById(R.id.todo_edit_button).performClick();
		Cursor c = new TodoDatabase(ctx).open().queryById(id);
		// The cursor from queryById is read without moveToFirst; column 1 is 1 for a checked box.
		// A count of 1 shows the edit updated the row rather than inserting a new one.
		assertEquals(1, c.getInt(1));
		assertEquals("urgent", c.getString(2));
		assertEquals(1, all().getCount());

		a = editor(id);
		assertTrue(((CheckBox) a.findViewById(R.id.checkBox1)).isChecked());
		assertTrue(shown((ImageView) a.findViewById(R.id.imgv)));
	}

	@Test
	public void settingsAndListButtonsOpenTheirScreens() {
		TodoDetails a = editor(null);
		a.findViewById(R.id.todo_list).performClick();
		assertEquals(TodosOverview.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The list button leaves the editor open, while the settings button below finishes it.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.todo_settings_button).performClick();
		assertEquals(BubbleSettings.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private TodosOverview overview() {
		return Robolectric.buildActivity(TodosOverview.class).setup().get();
	}

	private TextView rowText(TodosOverview o, int pos, int id) {
		ListView lv = o.getListView();
		// Asks the adapter for the row view with no recycled view, so a row can be read without
		// laying out the list.
		return (TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id);
	}

	@Test
	public void listShowsNewestFirstAndTapEdits() {
		long now = System.currentTimeMillis();
		// Dates two days and five minutes back give different relative times; the expected text
		// uses the same DateUtils call, so exact wording does not matter.
		long old = now - 2 * DateUtils.DAY_IN_MILLIS, recent = now - 5 * DateUtils.MINUTE_IN_MILLIS;
		add(0, "older", old);
		long newId = add(0, "newer", recent);
		TodosOverview o = overview();
		assertEquals(2, o.getListView().getAdapter().getCount());
		// The row inserted second comes first, because its date is later.
		assertEquals("newer", rowText(o, 0, R.id.label).getText().toString());
		assertEquals(DateUtils.getRelativeTimeSpanString(recent).toString(),
				rowText(o, 0, R.id.label2).getText().toString());
		assertEquals(DateUtils.getRelativeTimeSpanString(old).toString(),
				rowText(o, 1, R.id.label2).getText().toString());

		// Tapping row 0 opens the editor with that row's id and finishes the list.
		shadowOf(o.getListView()).performItemClick(0);
		Intent next = shadowOf(o).getNextStartedActivity();
		assertEquals(TodoDetails.class.getName(), next.getComponent().getClassName());
		assertEquals(newId, next.getLongExtra("_id", -1));
		assertTrue(o.isFinishing());
	}

	@Test
	public void contextDeleteRemovesThatRow() {
		add(0, "keep", 1);
		long id = add(0, "drop", 2);
		TodosOverview o = overview();
		// Position 0 is the "drop" row, because its date 2 sorts before 1; the id field carries
		// that row's id.
		var info = new AdapterView.AdapterContextMenuInfo(null, 0, id);
		// A dynamic proxy acts as the menu item: getItemId answers 2, the id the overview treats
		// as delete, getMenuInfo answers info, and every other call returns null.
		MenuItem item = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
				new Class[] { MenuItem.class }, (p, m, args) -> m.getName().equals("getItemId") ? 2
						: m.getName().equals("getMenuInfo") ? info : null);
		assertTrue(o.onContextItemSelected(item));
		assertEquals(1, o.getListView().getAdapter().getCount());
		assertEquals("keep", rowText(o, 0, R.id.label).getText().toString());
	}

	@Test
	public void deleteAllOnlyAfterYes() {
		add(0, "a", 1);
		add(0, "b", 2);
		TodosOverview o = overview();
		// Answering No first must leave both rows in place; only Yes clears the list.
		o.findViewById(R.id.todo_deleteall_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the main looper's pending tasks so the click's effects are done before the adapter
		// is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, o.getListView().getAdapter().getCount());
		o.findViewById(R.id.todo_deleteall_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, o.getListView().getAdapter().getCount());
	}
}
