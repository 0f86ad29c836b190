package com.neusoft.widgetmanager.common.util.zip;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An character encoding suitable to encode and decode file names
 * according to the rules of a zip file.
 */
interface ZipEncoding {

	/**
	 * Check, whether the given string may be losslessly encoded using this
	 * encoding.
	 * 
	 * @param name A file name or ZIP comment.
	 * @return 
	 *         the verdict - yes or no.
	 */
	boolean canEncode(String name);

	/**
	 * Encode a filename or a comment using this encoding.
	 * 
	 * @param name
	 *          the file name or ZIP comment to encode.
	 * @return a byte buffer with the encoded value. The limit
	 *         must be set to the size of the encoded bytes.
	 * @exception IOException on error
	 */
	ByteBuffer encode(String name) throws IOException;

	/**
	 * Decode file name or comment.
	 *
	 * @param data
	 *          a byte array containing the encoded form of the file name
	 *          or the ZIP comment.
	 * @return
	 *          the decoded file name or ZIP comment.
	 * @exception IOException on error
	 */
	String decode(byte [] data) throws IOException;
}
