/*
 * Exposes the folder names "inbox", "drafts" and "outbox" through instance getters. The fields are
 * private and have no setters, so the values never change.
 */
package com.neusoft.API.Widget.Messaging;

/*
 * MessageFolderType.
 */
public class MessageFolderTypes {

	private String INBOX = "inbox";
	private String DRAFTS = "drafts";
	private String OUTBOX = "outbox";
	
	 /**
	 * @return the inBox
	 */
	public String getINBOX() 
	{
		return INBOX;
	}
	 /**
	 * @return the draftBox
	 */
	public String getDRAFTS() {
		return DRAFTS;
	}
	/**
	 * @return the outbox
	 */
	public String getOUTBOX() {
		return OUTBOX;
	}
	
}
