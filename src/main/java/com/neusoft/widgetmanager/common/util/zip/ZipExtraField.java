package com.neusoft.widgetmanager.common.util.zip;

/**
 * Apache Ant's zip extra field, under this package's name.
 */
public interface ZipExtraField extends org.apache.tools.zip.ZipExtraField {
}
