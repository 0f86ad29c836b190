/*
 * Makes Ant's entries usable under this package's type while keeping the object Ant needs for
 * reading.
 */
package com.neusoft.widgetmanager.common.util.zip;

import java.util.zip.ZipException;

/**
 * Apache Ant's zip entry, under this package's name. An entry read from a
 * ZipFile keeps the entry that Ant made, which Ant needs to open it.
 */
public class ZipEntry extends org.apache.tools.zip.ZipEntry {

	final org.apache.tools.zip.ZipEntry orig;

	public ZipEntry(String name) {
		super(name);
		// A new entry is its own original, so getInputStream can always use orig.
		orig = this;
	}

	ZipEntry(org.apache.tools.zip.ZipEntry orig) throws ZipException {
		super(orig);
		this.orig = orig;
	}
}
