/*
 * Handles a tap in the Google account picker. The tapped row's account name starts a token fetch
 * for the owner, and the picker dialog is then closed.
 */
package com.galrotor.google;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class AccountSelectListener implements AdapterView.OnItemClickListener {
	 final GoogleAccountLogin  owner;
	 final String[] accounts;
	 final Dialog dialog;
	 AccountSelectListener(GoogleAccountLogin  owner,final String[] accounts, Dialog dialog) {
		 this.owner = owner;
		 this.accounts = accounts;
		 this.dialog = dialog;
	 }
	 @Override
	 public void onItemClick(AdapterView view, View v,
			 final int i, long l) {
	     // The position indexes straight into accounts, so the list adapter must be built from
	     // this same array in the same order.
	     String accountName = accounts[i];
	     new GetTokenTask(owner).execute(accountName);
	     dialog.cancel();
	 }
}
