/*
 * Supplies message type names through instance getters. The email name here is "eMail", which
 * differs in case from Message.EMAIL.
 */
package com.neusoft.API.Widget.Messaging;

/*
 * MessageTypes.
 */
public class MessageTypes {

	private String SMSMessage = "sms";
	private String MMSMessage = "mms";
	private String EmailMessage = "eMail";
	public String getEmailMessage() {
		return EmailMessage;
	}
	public String getMMSMessage() {
		return MMSMessage;
	}
	public String getSMSMessage() {
		return SMSMessage;
	}
}
