/*
 * Implements the codec interface with every operation stubbed. Each of the four encode and decode
 * overloads logs entry, an error and exit, then returns null without using its argument. Callers
 * that obtain this instance from the loader therefore get null from every call.
 */
package com.neusoft.widgetmanager.security.codec;

import android.util.Log;

/**
 * 128位AES 编码器
 * 
 */
public class AES128 implements ICodec {
    private static final String TAG = "AES128";

    public AES128() {
        Log.d(TAG, "AES128 Enter|");
        Log.d(TAG, "AES128 Leave|");
    }

    /**
     * 编码 本功能暂时不支持 byte[]-->byte[]
     * 
     * @param data
     *            数据
     * @return 编码执行结果
     */
    public byte[] encode(byte[] data) {
        Log.d(TAG, "encode Enter|");

        // The result stays null on every path, and the input array is never examined, so null,
        // empty and non-empty input all give the same null result.
        byte[] byteRet = null;

        Log.e(TAG, "encode 本功能暂时不支持");

        Log.d(TAG, "encode Leave|");
        return byteRet;
    }

    /**
     * 解码 本功能暂时不支持 byte[]-->byte[]
     * 
     * @param data
     *            数据
     * @return 解码执行结果
     */
    public byte[] decode(byte[] data) {
        Log.d(TAG, "decode Enter|");

        byte[] byteRet = null;

        Log.e(TAG, "encode 本功能暂时不支持");

        Log.d(TAG, "decode Leave|");
        return byteRet;
    }

    /**
     * 编码 本功能暂时不支持
     * 
     * @param sFilename
     *            文件名
     * @return 编码执行结果
     */
    public byte[] encode(String sFilename) {
        // The file name is only written to the debug log; no file is opened or read.
        Log.d(TAG, "encode Enter|sFilename=" + sFilename);

        byte[] byteRet = null;

        Log.e(TAG, "encode 本功能暂时不支持");

        Log.d(TAG, "encode Leave|");
        return byteRet;
    }

    /**
     * 解码 本功能暂时不支持
     * 
     * @param sFilename
     *            文件名
     * @return 解码执行结果
     */
    public byte[] decode(String sFilename) {
        Log.d(TAG, "decode Enter|sFilename=" + sFilename);

        byte[] byteRet = null;

        Log.e(TAG, "decode 本功能暂时不支持");

        Log.d(TAG, "decode Leave|");
        return byteRet;
    }
}
