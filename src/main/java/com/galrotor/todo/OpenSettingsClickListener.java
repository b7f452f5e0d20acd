/*
 * Opens the settings screen, then finishes the detail screen with RESULT_OK. Going back from
 * settings therefore does not return to the editor.
 */
package com.galrotor.todo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galrotor.bubbles.BubbleSettings;

class OpenSettingsClickListener implements View.OnClickListener {
	final TodoDetails details;

	OpenSettingsClickListener(TodoDetails details) {
		this.details = details;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(details, BubbleSettings.class);
		details.startActivity(intent);

		details.setResult(Activity.RESULT_OK);
		details.finish();
	}
}
