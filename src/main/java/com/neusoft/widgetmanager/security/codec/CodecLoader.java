/*
 * Maps a codec name to a lazily created, shared codec instance. Names are matched
 * case-insensitively against the two known codecs, and each instance is created on its first
 * request and cached in a static field. Any other name, or a null or empty string, yields null.
 */
package com.neusoft.widgetmanager.security.codec;

import android.util.Log;

/**
 * 编解码器加载器
 * 
 */
public class CodecLoader {
    private static final String TAG = "CodecLoader";

    private static GF mGF = null;
    private static AES128 mAES128 = null;

    /**
     * 加载编码器
     * 
     * @param sDecoder
     *            编解码器
     * @return 编码器实例
     */
    public static ICodec load(String sDecoder) {
        Log.d(TAG, "load Enter|");

        ICodec oRet = null;

        // Null or empty names skip matching entirely, so the method returns null rather than
        // throwing.
        if ((sDecoder != null) && (sDecoder.length() > 0)) {
            Log.d(TAG, "load Debug|sDecoder=" + sDecoder);
            if (sDecoder.equalsIgnoreCase("GF")) {
                Log.d(TAG, "load Debug|GF");
                if (mGF == null) {
                    Log.d(TAG, "load Debug|new GF");
                    mGF = new GF();
                }
                oRet = mGF;
            } else if (sDecoder.equalsIgnoreCase("AES128")) {
                Log.d(TAG, "load Debug|AES128");
                if (mAES128 == null) {
                    Log.d(TAG, "load Debug|new AES128");
                    mAES128 = new AES128();
                }
                oRet = mAES128;
            }
        }

        Log.d(TAG, "load Leave|");

        return oRet;
    }
}
