/*
 * Abstract Google account login. When login is true, the constructor lists the device's Google
 * accounts in a picker dialog, and a tapped account starts a GetTokenTask whose outcome reaches
 * onLoginComplete. When login is false, it only erases the stored token and turns off the gmail
 * setting. The package-private fields hold state shared with GetTokenTask and
 * AccountSelectListener.
 */
package com.galrotor.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galrotor.bubbles.R;

public abstract class GoogleAccountLogin {
	Activity activity;
	ProgressDialog progressDialog;
	/**
	 * Set while the user is on the consent screen. The Activity should call fetchToken when that
	 * screen returns so the fetch is retried for this account.
	 */
	String pendingAccount;

	/**
	 * The bubblesettings preferences, where GetTokenTask stores the fetched token.
	 */
	final SharedPreferences preferences;
	
	private String[] getAccountNames(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(
				"com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

	public void fetchToken() {
		if (pendingAccount != null) {
			new GetTokenTask(this).execute(pendingAccount);
		}
	}

	public abstract void onLoginComplete(boolean success);
	

	/**
	 * The context must be an Activity when login is true, because it is cast and used to host the
	 * dialogs.
	 */
	public GoogleAccountLogin(Context context, boolean login) {
		preferences = context.getSharedPreferences("bubblesettings", Context.MODE_PRIVATE);
		// This logout path leaves activity and progressDialog null.
		if (!login) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove("anonymous_key");
			edit.putBoolean("gmail",false);
			edit.commit();
			return;
		}
		
		activity = (Activity)context;
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		String[] accounts = getAccountNames(context);

		// With no accounts, only a toast is shown and onLoginComplete is not called.
		if (accounts == null || accounts.length <= 0) {
			Toast.makeText(
					context.getApplicationContext(),
					"No accounts found, Add a Account and Continue.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 
				android.R.layout.simple_list_item_1, accounts);
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.accounts_list);
		dialog.setTitle("Select Google Account");
		ListView lv = (ListView)dialog.findViewById(R.id.list);
		lv.setAdapter(adapter);
		// The listener gets the same array as the adapter, so each row position maps to its
		// account name.
		lv.setOnItemClickListener(new AccountSelectListener(this,accounts,dialog));
		dialog.show();
	}
}
