package com.neusoft.API.common;

/**
 * Hands a Java array to the widget's JavaScript, which reads it through length() and get(i).
 */
public class JavaArrayJSWrapper {
	private Object[] mArray;

	public JavaArrayJSWrapper(Object[] array) {
		mArray = array;
	}

	public int length() {
		return mArray.length;
	}

	public Object get(int index) {
		return mArray[index];
	}

	/**
	 * The elements joined by ",", each safe to paste between single quotes of a javascript: URL:
	 * anything but ASCII letters, digits and "/._- " is written as a \\uXXXX escape.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mArray.length; i++) {
			if (i > 0)
				sb.append(',');
			String s = String.valueOf(mArray[i]);
			for (int j = 0; j < s.length(); j++) {
				char c = s.charAt(j);
				if ((c < 128 && Character.isLetterOrDigit(c)) || "/._- ".indexOf(c) >= 0) {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
		}
		return sb.toString();
	}
}
