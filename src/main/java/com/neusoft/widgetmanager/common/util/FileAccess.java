/*
 * Opens a file for resumed downloads and writes each received chunk from the given byte position
 * onward; the caller closes the file through getOSavedFile.
 */
package com.neusoft.widgetmanager.common.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * <p>Title: 断点下载文件写入类</p>
 * <p>Description: writes a download into its file from the given position on</p>
 */
public class FileAccess
{
    private RandomAccessFile oSavedFile;

    public FileAccess(String path, long startPos) throws IOException
    {
        // "rw" creates the file when it does not exist.
        oSavedFile = new RandomAccessFile(path, "rw");
        oSavedFile.seek(startPos);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        oSavedFile.write(b, off, len);
    }

    public RandomAccessFile getOSavedFile()
    {
        return oSavedFile;
    }
}
