package com.galrotor.bubbles;

import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.widget.Toast;

/**
 * A free user's click on a premium option: the option stays off and a toast tells that it is
 * only in the full version.
 */
class PremiumPromptListener implements Preference.OnPreferenceClickListener {
	final BubbleSettings settings;

	PremiumPromptListener(BubbleSettings settings) {
		this.settings = settings;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference instanceof CheckBoxPreference) {
			((CheckBoxPreference) preference).setChecked(false);
		} else if (preference instanceof DialogPreference) {
			// the dialog has opened before this listener runs: close it unused
			((DialogPreference) preference).getDialog().dismiss();
		}
		Toast.makeText(settings, settings.getString(R.string.only_in_full),
				Toast.LENGTH_SHORT).show();
		return true;
	}
}
