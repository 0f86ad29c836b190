/*
 * Holds one attachment's file name, path, URI, MIME type and byte size. The size is measured from
 * the file on disk when the full constructor runs, and can be overridden afterwards.
 * Message.addAttachment builds these from a path and keeps them in its attachment list.
 */
package com.neusoft.API.Widget.Messaging;

import java.io.File;
import java.io.Serializable;

/**
 * The attachment of message.
 * 
 */
public class Attachment implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String fileName;
    private String filePath;
    private long size;
    private String fileUri;
    private String MIMEType;
    
    public Attachment(String fileName,String filePath , String MIMEType,String fileUri) 
    {
        this.fileName = fileName;

        this.filePath = filePath;

        this.MIMEType = MIMEType ;

        this.fileUri = fileUri ;

        // A null or empty path gives size 0 without touching the file system. Otherwise
        // File.length is used, which also yields 0 when the file does not exist.
        if (filePath  == null || filePath .length() == 0) 
        {
            this.size = 0L;
        } 
        else 
        {
            this.size = new File(filePath ).length();
        }
    }

    /**
     * Every field starts null or zero. filePath and fileUri have no setters, so an attachment
     * built this way keeps them null.
     */
    public Attachment() 
    {
        fileName = null ;
        filePath = null ;
        size = 0 ;
        fileUri = null ;
        MIMEType = null ;
    }

    /**
     *  @return Returns the file name.
     */
    public String getFileName() 
    {
        return fileName;
    }

    /**
     * @return Returns the file full path.
     */
    public String getFilePath() 
    {
        return filePath;
    }

    /**
     * @return Returns the size.
     */
    public long getSize() 
    {
        return size;
    }
    
    /**
     * @return Returns the attachment uri.
     */
    public String getFileUri() 
    {
        return fileUri;
    }

    /**
     * @return Returns the mime type.
     */
    public String getMIMEType() 
    {
        return MIMEType;
    }
    
    /**
     * Set the value of file name.
     * 
     * @param value
     */
    public void setFileName(String value) 
    {
        this.fileName = value;
    }
    
    /**
     * Set the value of mime type.
     * 
     * @param value
     */
    public void setMIMEType(String value) 
    {
        this.MIMEType = value;
    }
    
    /**
     * Set the value of size.
     * 
     * @param value
     */
    public void setSize(long value) 
    {
        // Replaces the measured size. The file is never read again, so this value wins.
        this.size = value;
    }
    
}
