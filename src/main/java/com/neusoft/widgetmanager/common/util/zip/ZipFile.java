/*
 * Opens a zip file with a given name encoding and hands out its entries as this package's
 * ZipEntry. When a stream is opened, it maps each entry back to Ant's own entry.
 */
package com.neusoft.widgetmanager.common.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Apache Ant's zip reader, under this package's name: its entries are this
 * package's ZipEntry.
 */
public class ZipFile extends org.apache.tools.zip.ZipFile {

	public ZipFile(File f, String encoding) throws IOException {
		super(f, encoding);
	}

	@Override
	public Enumeration<org.apache.tools.zip.ZipEntry> getEntries() {
		Vector<org.apache.tools.zip.ZipEntry> entries = new Vector<org.apache.tools.zip.ZipEntry>();
		try {
			for (org.apache.tools.zip.ZipEntry entry : Collections.list(super.getEntries())) {
				entries.add(new ZipEntry(entry));
			}
		} catch (java.util.zip.ZipException e) {
			// getEntries cannot throw a checked exception, so a failed entry copy is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		return entries.elements();
	}

	@Override
	public InputStream getInputStream(org.apache.tools.zip.ZipEntry ze) throws IOException {
		// Entries of other types are passed on as given.
		return super.getInputStream(ze instanceof ZipEntry ? ((ZipEntry) ze).orig : ze);
	}
}
