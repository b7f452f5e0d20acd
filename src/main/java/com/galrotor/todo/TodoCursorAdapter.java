package com.galrotor.todo;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galrotor.bubbles.R;

/**
 * Expands the {@link SimpleCursorAdapter} with relative date formatting
 * for the date column.
 */
class TodoCursorAdapter extends SimpleCursorAdapter {

	public TodoCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void setViewText(TextView v, String text) {
		// Only the label2 view is reformatted. Its text must parse as a long of milliseconds, as
		// the stored date column does, or parseLong throws.
		String formattedText = v.getId() == R.id.label2 ? (String) DateUtils
				.getRelativeTimeSpanString(Long.parseLong(text))
				: text;
		super.setViewText(v, formattedText);
	}
}
