package com.neusoft.widgetmanager.common.util.zip;

import java.util.zip.ZipException;

/**
 * Extension that adds parsing abilities to ZipExtraField.
 * 
 * <p/> If a subclass does not implement this interface then
 * the extra field data will be added to the local file header or the central
 * directory header without any interpretation.
 * 
 */
public interface CentralDirectoryParsingZipExtraField extends ZipExtraField {

	/**
	 * The actual parsing of the extra field's data is now supposed
	 * to happen within this method.
	 *
	 * @param data  an array holding the extra field data, starting
	 *              at index offset and using length bytes.
	 * @param offset the offset of the field data itself - won't point
	 *               at the size bytes.
	 * @param length the length of the field data - must be equal to
	 *               what {@link ZipExtraField#getCentralDirectoryLength
	 *               getCentralDirectoryLength} has returned.
	 * @exception ZipException on error
	 */
	void parseFromCentralDirectoryData(byte[] data, int offset, int length)
		throws ZipException;

}
