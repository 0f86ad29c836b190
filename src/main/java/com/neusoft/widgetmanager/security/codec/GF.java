/*
 * Implements a character substitution codec with no state, so the instance cached by the loader
 * can be shared. Both the byte-array and file entry points funnel into one private routine. That
 * routine replaces each ASCII digit or letter with the byte at its position in an encode or decode
 * table from Constants, and copies every other byte unchanged. The file variants read the whole
 * file into memory first and then apply the same byte routine.
 */
package com.neusoft.widgetmanager.security.codec;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.Constants;
import com.neusoft.widgetmanager.common.util.FileUtils;

/**
 * GF编码器
 * 
 */
public class GF implements ICodec {
    private static final String TAG = "GF";

    /**
     * 构造函数
     */
    public GF() {
        Log.d(TAG, "GF Enter|");

        Log.d(TAG, "GF Leave|");
    }

    /**
     * 编解码 byte-->byte[]
     * 
     * @param data
     *            数据
     * @param isDecode
     *            true:解码 false:编码
     * @return 编解码执行结果
     */
    private static byte[] ende(byte[] data, boolean isDecode) {
        Log.d(TAG, "ende Enter|isDecode=" + isDecode);

        byte[] byteRet = null;

        if (data != null) {
            // The output always has the input's length, so an empty input yields an empty array,
            // while null input yields null.
            byteRet = (byte[]) new byte[data.length];
            if (data.length > 0) {
                byte[] conv = null;

                if (isDecode) {
                    // The direction flag only selects which table is read and the indexing is the
                    // same for both. Decoding therefore inverts encoding only when the two tables
                    // undo each other over the 62 slots.
                    conv = Constants.C_CODEC_GF_DECODE;
                } else {
                    conv = Constants.C_CODEC_GF_ENCODE;
                }

                // 数字、小写字母、大写字母依次映射到转换表的0-9、10-35、36-61，其余字符保持不变
                for (int k = 0; k < data.length; k++) {
                    if ((data[k] >= '0') && (data[k] <= '9')) {
                        byteRet[k] = conv[data[k]-'0'];
                    } else if ((data[k] >= 'a') && (data[k] <= 'z')) {
                        // For example, 'c' is 2 past 'a' and reads table entry 10+2 = 12, while
                        // 'C' reads entry 36+2 = 38.
                        byteRet[k] = conv[10+data[k]-'a'];
                    } else if ((data[k] >= 'A') && (data[k] <= 'Z')) {
                        byteRet[k] = conv[36+data[k]-'A'];
                    } else {
                        byteRet[k] = data[k];
                    }
                }
            }
        }

        Log.d(TAG, "ende Leave|");

        return byteRet;
    }

    /**
     * 编解码 File-->byte[]
     * 
     * @param sFilename
     *            文件名
     * @param isDecode
     *            true:解码 false:编码
     * @return 编解码执行结果
     */
    private static byte[] ende(String sFilename, boolean isDecode) {
        Log.d(TAG, "ende Enter|isDecode=" + isDecode);

        byte[] byteRet = null;
        byte[] data = null;

        data = FileUtils.readFile(sFilename);
        // When the read yields null or zero bytes the result is null, unlike the byte routine,
        // which returns an empty array for empty input.
        if ((data != null) && (data.length > 0)) {
            byteRet = ende(data, isDecode);
        }

        Log.d(TAG, "ende Leave|");

        return byteRet;
    }

    /**
     * 编码 byte[]-->byte[]
     * 
     * @param data
     *            数据
     * @return 编码执行结果
     */
    public byte[] encode(byte[] data) {
        Log.d(TAG, "encode Enter|");

        byte[] byteRet = null;

        byteRet = ende(data, false);

        Log.d(TAG, "encode Leave|");

        return byteRet;
    }

    /**
     * 解码 byte[]-->byte[]
     * 
     * @param data
     *            数据
     * @return 解码执行结果
     */
    public byte[] decode(byte[] data) {
        Log.d(TAG, "decode Enter|");

        byte[] byteRet = null;

        byteRet = ende(data, true);

        Log.d(TAG, "decode Leave|");

        return byteRet;
    }

    /**
     * 编码 File-->byte[]
     * 
     * @param sFilename
     *            文件名
     * @return 编码执行结果
     */
    public byte[] encode(String sFilename) {
        Log.d(TAG, "encode Enter|");

        byte[] byteRet = null;

        Log.e(TAG, "encode 本功能暂时不支持");
        byteRet = ende(sFilename, false);
        
        Log.d(TAG, "encode Leave|");

        return byteRet;
    }

    /**
     * 解码 File-->byte[]
     * 
     * @param sFilename
     *            文件名
     * @return 解码执行结果
     */
    public byte[] decode(String sFilename) {
        Log.d(TAG, "decode Enter|");

        byte[] byteRet = null;

        byteRet = ende(sFilename, true);

        Log.d(TAG, "decode Leave|");

        return byteRet;
    }

}
