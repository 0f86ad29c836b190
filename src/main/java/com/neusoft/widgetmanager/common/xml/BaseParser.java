package com.neusoft.widgetmanager.common.xml;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 【Class Name】 BaseParser<br>
 * 【Description】 Parser基类
 */
public abstract class BaseParser implements IParser {

    /**
     * 【Field Name】 fileUrl <br>
     * 【Field Type】 URL <br>
     * 【Description】 文件的URL地址，本地文件，网络地址都可以！<br>
     */
    private URL fileUrl;

    /**
     * 【Method Name】 setFileUrl<br>
     * 【Description】 set the url.<br>
     * 
     * @param fileUrl
     *            requested url
     */
    public void setFileUrl(URL fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * 【Method Name】 getInputStream<br>
     * 【Description】 get the input stream of aim file<br>
     * 
     * @return input stream of file
     */
    public InputStream getInputStream() {
        // Returns null after logging an IOException, so callers must check for null. setFileUrl
        // must have been called first.
        InputStream is = null;
        try {
            URLConnection urlCon = fileUrl.openConnection();
            is = urlCon.getInputStream();
        } catch (IOException e) {
            Log.e("BaseParser.getFileInputStream: ", "get input stream error.");

        }
        return is;
    }

    /**
     * 【Method Name】 getInputStream<br>
     * 【Description】 get an input stream over the given string<br>
     * 
     * @return input stream of the string, or null if it is blank
     */
    public InputStream getInputStream(String strSource) {
        InputStream is = null;
        // A blank source yields null rather than an empty stream.
        if (StringUtils.isBlank(strSource)) {
            is = null;
        } else {
            is = new ByteArrayInputStream(strSource.getBytes());
        }
        return is;
    }
}
