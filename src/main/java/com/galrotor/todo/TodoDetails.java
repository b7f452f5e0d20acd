package com.galrotor.todo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.galrotor.bubbles.R;
import com.galrotor.billing.BillingHelper;

public class TodoDetails extends Activity {
	private TodoDatabase database;
	private EditText summaryField;

	private CheckBox importantCheckBox;
	private Long todoId;
	ImageView icon;

	final void save() {
		BillingHelper billingHelper = BillingHelper.getInstance();
		if (billingHelper.isPremium) {
			saveTodo(true);
			setResult(RESULT_OK);
			finish();
		} else {
			if (database.queryAll().getCount() != 0 && todoId == null) {
				Toast.makeText(TodoDetails.this,
						getString(R.string.todo_only_one), Toast.LENGTH_LONG)
						.show();
			} else {
				saveTodo(true);
				setResult(RESULT_OK);
				finish();
			}
		}

	}

	private void saveTodo(boolean switchToBubble) {
		boolean important = importantCheckBox.isChecked();
		int type = important ? 1 : 0;

		String summary = this.summaryField.getText().toString();
		String description = null;
		long result = -1;
		if (todoId == null && summary != null && summary.length() > 0) {
			result = database.insert(type, summary, description);
			if (result > 0)
				todoId = result;
		} else if (todoId != null) {
			database.update(todoId, type, summary, description);
			result = todoId;
		}
		// Only save passes true. onPause and onSaveInstanceState write without the toast or the
		// broadcast.
		if (switchToBubble && result > 0) {
			com.flurry.android.e.a("todo");
			Toast.makeText(TodoDetails.this,
					getString(R.string.todo_bubble_added), Toast.LENGTH_SHORT)
					.show();
			// The broadcast carries the row's category, text and id for the receiver registered
			// for this action.
			Intent intent = new Intent("com.galrotor.bubbles.fbreceiver");
			intent.putExtra("todo_type", type);
			intent.putExtra("todo_string", summary);
			intent.putExtra("todo_id", result);
			sendBroadcast(intent);
		}
	}

	private void loadTodo() {
		if (todoId != null) {
			Cursor cursor = database.queryById(todoId);
			// startManagingCursor ties the cursor to this activity's lifecycle, so no explicit
			// close is made here.
			startManagingCursor(cursor);
			// Reading at once relies on queryById having moved the cursor to the first row.
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("category"));
			if (type == 1) {
				icon.setImageResource(R.drawable.alert_white_small);
				importantCheckBox.setChecked(true);
			} else {
				icon.setImageBitmap(null);
				importantCheckBox.setChecked(false);
			}

			summaryField.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("summary")));
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// The theme is set before super.onCreate and setContentView so it applies to the inflated
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setTheme(android.R.style.Theme_DeviceDefault);
		}
		super.onCreate(icicle);
		database = new TodoDatabase(this);
		// open must come before loadTodo and any save, because the database handle is created
		// there.
		database.open();

		setContentView(R.layout.todo_edit);
		importantCheckBox = (CheckBox) findViewById(R.id.checkBox1);

		importantCheckBox.setOnCheckedChangeListener(new TodoCheckedListener(this));

		summaryField = (EditText) findViewById(R.id.todo_edit_summary);
		summaryField.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// The listener is attached before requestFocus so this first focus already forces the
		// keyboard visible.
		summaryField.setOnFocusChangeListener(new SoftInputFocusListener(this));
		summaryField.requestFocus();

		summaryField.setOnEditorActionListener(new EditorActionListener(this));
		Button settings = (Button) findViewById(R.id.todo_settings_button);
		settings.setOnClickListener(new OpenSettingsClickListener(this));

		icon = (ImageView) findViewById(R.id.imgv);
		icon.setImageBitmap(null);

		final Button confirmButton = (Button) findViewById(R.id.todo_edit_button);

		todoId = null;
		Bundle extras = getIntent().getExtras();
		todoId = (icicle == null) ? null : (Long) icicle
				.getSerializable("_id");
		if (extras != null) {
			todoId = extras.getLong("_id");
		}

		loadTodo();

		confirmButton.setOnClickListener(new SaveClickListener(this));

		final Button listButton = (Button) findViewById(R.id.todo_list);
		listButton.setOnClickListener(new OpenOverviewClickListener(this));

		SharedPreferences settings2 = getSharedPreferences("bubblesettings",
				MODE_PRIVATE);
		// The tip dialog appears only on the first visit. The flag is written right after showing
		// it, whether or not the user taps OK.
		if (!settings2.getBoolean("todo", false)) {
			LinearLayout linearLayout1 = new LinearLayout(this);
			linearLayout1.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			TextView tv = new TextView(this);
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			tv.setText(getString(R.string.todo_tip));
			linearLayout1.addView(tv);
			// The two gravity bits do not overlap, so adding them equals OR-ing them: 0x01 + 0x10
			// = 0x11, which is Gravity.CENTER.
			tv.setGravity(Gravity.CENTER_HORIZONTAL
					+ Gravity.CENTER_VERTICAL);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					TodoDetails.this);
			dialogBuilder.setIcon(R.drawable.bubbles_launch);
			dialogBuilder.setTitle(getString(R.string.app_name))
					.setView(linearLayout1).setPositiveButton("OK", null)
					.show();
			settings2.edit().putBoolean("todo", true).commit();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before database was assigned.
		if (database != null)
			database.close();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Resetting first means an intent without extras leaves the fields as they were, but makes
		// the next save insert a new row.
		todoId = null;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			todoId = extras.getLong("_id");
		}
		loadTodo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BillingHelper billingHelper = BillingHelper.getInstance();
		if (billingHelper.isPremium) {
			saveTodo(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		BillingHelper billingHelper = BillingHelper.getInstance();
		if (billingHelper.isPremium) {
			saveTodo(false);
		}
		outState.putSerializable("_id", todoId);
	}

}
