/*
 * The copy helper returns a fresh array holding the same bytes, or null for null input.
 */
package com.neusoft.widgetmanager.common.util.zip;

public abstract class ZipUtil {

	/**
	 * 복사하는 함수
	 * 
	 * @param from
	 * @return
	 */
	static byte[] copy(byte[] from) {
		byte[] to = null;
		if (from != null) {
			to = new byte[from.length];
			System.arraycopy(from, 0, to, 0, to.length);
		}
		return to;
	}
}
