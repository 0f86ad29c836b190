/*
 * Wraps an object array so page scripts can read its size and elements, or take all of it as one
 * string.
 */
package com.neusoft.API.common;

import com.neusoft.API.Widget.Multimedia.CameraJS;

/**
 * Hands a Java array to the widget's JavaScript, which reads it through length() and get(i).
 */
public class JavaArrayJSWrapper {
	private Object[] mArray;

	public JavaArrayJSWrapper(Object[] array) {
		// Keeps the array itself, not a copy.
		mArray = array;
	}

	public int length() {
		return mArray.length;
	}

	public Object get(int index) {
		return mArray[index];
	}

	/**
	 * The elements joined by ",", each escaped as CameraJS escapes a string for a javascript: URL.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mArray.length; i++) {
			if (i > 0)
				sb.append(',');
			// A null element becomes the text null.
			sb.append(CameraJS.toJsStringContent(String.valueOf(mArray[i])));
		}
		return sb.toString();
	}
}
