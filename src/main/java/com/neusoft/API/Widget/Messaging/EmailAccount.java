/*
 * Holds one email account's id, name and password as strings; the fields are package-visible and
 * set here only through the three-argument constructor.
 */
package com.neusoft.API.Widget.Messaging;

/*
 * An email account as stored by ToDoDB.
 */
public class EmailAccount {

	String maccountId = null;
	String maccountName = null;
	String maccountPassword = null;

	public EmailAccount() {
	}

	public EmailAccount(String id, String name, String password) {
		maccountId = id;
		maccountName = name;
		maccountPassword = password;
	}

	public String getAccountId() {
		return maccountId;
	}

	public String getAccountName() {
		return maccountName;
	}
}
