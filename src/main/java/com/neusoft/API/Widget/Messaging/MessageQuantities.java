/*
 * Carries three message counts of a folder between callers, all starting at 0; each setter
 * replaces its own count only, so nothing here keeps the total equal to read plus unread.
 */
package com.neusoft.API.Widget.Messaging;

/*
 * The message counts of one folder.
 */
public class MessageQuantities {

	private int totalMessageCnt = 0;
	private int totalMessageReadCnt = 0;
	private int totalMessageUnreadCnt = 0;

	public int getTotalMessageCnt() {
		return totalMessageCnt;
	}

	public void setTotalMessageCnt(int value) {
		totalMessageCnt = value;
	}

	public int getTotalMessageReadCnt() {
		return totalMessageReadCnt;
	}

	public void setTotalMessageReadCnt(int value) {
		totalMessageReadCnt = value;
	}

	public int getTotalMessageUnreadCnt() {
		return totalMessageUnreadCnt;
	}

	public void setTotalMessageUnreadCnt(int value) {
		totalMessageUnreadCnt = value;
	}
}
