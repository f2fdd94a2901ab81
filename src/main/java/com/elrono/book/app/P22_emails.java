/*
 * Collects device accounts on a background thread and passes the name/type list to populateResults
 * on the main thread. The emailType given to the constructor picks the source: 0 reads only
 * accounts of type "com.google", and any other value reads all accounts.
 */
package com.elrono.book.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;

import com.elrono.book.global.PageList;

import java.util.ArrayList;
import java.util.List;

public class P22_emails {
	

	/**
	 * Read inside doInBackground, so it must be set before getEmails runs; the constructor always
	 * sets it.
	 */
	int emailType = 0;
	
	public P22_emails(int emailType) {
		
		this.emailType = emailType;
	}

	private class EmailAccount {
		public String name;
		public String type;

		EmailAccount(String name, String type) {
			this.name = name;
			this.type = type;
		}

		@Override
		public String toString() {
			return "[name :" + name + ", type:" + type + "]";
		}
	}

	/**
	 * Returns at once; the account list reaches populateResults later, after the background work
	 * ends.
	 */
	public void getEmails() {
		new AsyncTask<Void, Void, List<EmailAccount>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<EmailAccount> doInBackground(Void... params) {
				Account[] accounts = null;
				
				if (emailType == 0) {
					accounts = AccountManager.get(PageList.mainActivity)
							.getAccountsByType("com.google");
				} else {
					accounts = AccountManager.get(PageList.mainActivity).getAccounts();
				}
				
				List<EmailAccount> emails = new ArrayList<EmailAccount>();

				try {
					for (Account account : accounts) {
						emails.add(new EmailAccount(account.name, account.type));
					}
				} catch (Exception ex) {
					
				}
				return emails;
			}

			@Override
			protected void onPostExecute(List<EmailAccount> result) {
				super.onPostExecute(result);
				populateResults(result);
			}
		}.execute();
	}

	protected void populateResults(List<EmailAccount> result) {
		if (result.size() < 1) {
			return;
		}
	}
}
