/*
 * Writes zip archives through Ant's writer, under this package's type name.
 */
package com.neusoft.widgetmanager.common.util.zip;

import java.io.OutputStream;

/**
 * Apache Ant's zip writer, under this package's name.
 */
public class ZipOutputStream extends org.apache.tools.zip.ZipOutputStream {

	public ZipOutputStream(OutputStream out) {
		super(out);
	}
}
