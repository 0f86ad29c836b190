/*
 * String helpers for blank checks, display-name truncation, splitting and joining delimited lists,
 * and extracting a package directory from a file path. convertStrToArray and convertArrayToStr
 * share the same rules: a null or blank separator falls back to newline, entries are trimmed,
 * blank entries are dropped, and an empty result is null rather than an empty list or string.
 * validate uses getMatchType to choose a truncation length.
 */
package com.neusoft.widgetmanager.common.util;

import android.util.Log;

import java.util.ArrayList;

public class StringUtils {
	private static final String TAG = "StringUtils";

	/**
	 * 判断字符串是否为null或""
	 * @param strSource
	 * @return true：是否为null或""; false：否
	 */
	public static boolean isBlank(String strSource) {
		// A string of spaces is not blank here; only null and "" count.
		return null == strSource || "".equals(strSource);
	}

	/**
	 * 判断字符串是否不为null且不为""
	 * @param strSource
	 * @return true：是否不为null且不为""; false：否
	 */
    public static boolean isNotBlank(String strSource) {
        return null != strSource && !"".equals(strSource);
    }
    
    // 按字符类型截断名称，过长时以..结尾
    public static String validate(String name)
    {
        StringBuffer newName = new StringBuffer();
        // name must not be null, because getMatchType calls matches on it.
        switch (getMatchType(name))
        {
        case 1://不含中文
        {
            if(name.length() > 6)
            {
                newName.append(name.substring(0, 6));
                newName.append("..");
            }
            else
            {
                newName.append(name);
            }
            
            break;
        }
        case 2://中文类型
        {
            // Once the length exceeds 5, only 4 characters are kept, so a 6-character name becomes
            // 4 characters plus "..", and a 5-character name is kept whole.
            if(name.length() > 5)
            {
                newName.append(name.substring(0, 4));
                newName.append("..");
            }
            else
            {
                newName.append(name);
            }
            break;
        }
        case 3://混合类型
        {
            if(name.length() > 5)
            {
                newName.append(name.substring(0, 4));
                newName.append("..");
            }
            else
            {
                newName.append(name);
            }
            break;
        }
        default:
        {
            if(name.length() > 5)
            {
                newName.append(name.substring(0, 4));
                newName.append("..");
            }
            else
            {
                newName.append(name);
            }
            break;
        }
        }
        return newName.toString();
    }
    
    // 1：不含中文；2：全为中文或全角字符；3：其他
    public static int getMatchType(String name)
    {
        // matches tests the whole string, and the star allows zero characters, so "" returns 1.
        boolean ret = name.matches("^([^\u4E00-\u9FA5])*");
        if(ret)
        {
            return 1;
        }
        ret = name.matches("[\u0391-\uFFE5]+");
        if(ret)
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }

    /**
	 * 转换ArrayList为字符串，并以sSplitor为分隔符，如果分隔符为null或""，则用默认分隔符\n
	 * @param oList
	 * @param sSplitor
	 * @return
	 */
	public static String convertArrayToStr(ArrayList<String> oList, String sSplitor) {
		Log.d(TAG, "convertArrayToStr Enter|");

		String sRet = null;
		String sSplitorTmp = sSplitor;

		if (null == sSplitorTmp) {
			sSplitorTmp = "\n";
		} else {
			sSplitorTmp = sSplitorTmp.trim();
		}
		// The separator is trimmed first, so " " or "\t" also falls back to newline.
		if (1 > sSplitorTmp.length()) {
			sSplitorTmp = "\n";
		}

		if (null != oList && 0 < oList.size()) {
			for (int i = 0; i < oList.size(); i++) {
				String sLine = oList.get(i);
				if (null != sLine) {
					sLine = sLine.trim();
					if (1 <= sLine.length()) {
						// sRet starts as null and becomes "" only at the first non-blank line, so
						// a list of blanks returns null. For ["a", " ", " b "] with ",", the
						// result is "a,b".
						if (null == sRet) {
							sRet = "";
						} else if (0 < sRet.length()) {
							sRet = sRet + sSplitorTmp;
						}
						sRet += sLine;
					}
				}
			}
		}

		Log.d(TAG, "convertArrayToStr Leave|");
		return sRet;
	}

	/**
	 * 转换以sSplitor为分隔符的字符串为ArrayList，如果分隔符为null或""，则用默认分隔符\n
	 * @param sStr
	 * @param sSplitor
	 * @return ，ArrayList对象，无元素时为null
	 */
	public static ArrayList<String> convertStrToArray(String sStr, String sSplitor) {
		Log.d(TAG, "convertStrToArray Enter|");

		ArrayList<String> aRet = null;
		String sSplitorTmp = sSplitor;

		if (null == sSplitorTmp) {
			sSplitorTmp = "\n";
		} else {
			sSplitorTmp = sSplitorTmp.trim();
		}
		if (1 > sSplitorTmp.length()) {
			sSplitorTmp = "\n";
		}

		if (null != sStr && 0 < sStr.length()) {
			String sTmp = sStr.trim();
			// split treats the separator as a regular expression, so characters such as "." or "|"
			// act as regex syntax. For "a.txt\n\n b.txt " the trimmed, non-blank pieces are
			// [a.txt, b.txt].
			String[] sTmpList = sTmp.split(sSplitorTmp);
			if (0 < sTmpList.length) {
				for (int i = 0; i < sTmpList.length; i++) {
					String sLine = null;
					if (null == sTmpList[i]) {
						sLine = null;
					} else {
						sLine = sTmpList[i].trim();
					}
					if (null != sLine && 0 < sLine.length()) {
						// The list is created only when the first non-blank piece appears, so
						// input with none returns null instead of an empty list.
						if (null == aRet) {
							aRet = new ArrayList<String>();
						}
						aRet.add(sLine);
					}
				}
			}
		}

		Log.d(TAG, "convertStrToArray Leave|");
		return aRet;
	}

	/**
	 * get Widget root path, sWidgetFilePath, must is in sInstRootPath path<p>
	 * return widget root path<p>
	 * if  sWidgetFilePath is C:/a/b/WidgetPath/c.pdf
	 * and sInstRootPath is C:/a/
	 * return C:/a/b
     * 此路径不以/结尾
	 * @param sInstRootPath：installation Root Path，安装根路径
	 * @param sWidgetFilePath：Widget File Path, Widget文件名
	 * @return Widget root path，WIDGET包目录
	 */
	public static String getWidgetRootPath(String sInstRootPath, String sWidgetFilePath) {
		Log.d(TAG, "getWidgetRootPath Enter|");

		String sRet = null;

		if (null != sInstRootPath && null != sWidgetFilePath) {
			String sTmpInstRootPath = sInstRootPath.trim();
			String sTmpWidgetFilePath = sWidgetFilePath.trim();

			int iInstRootPathLen = sTmpInstRootPath.length();
			int iWidgetFilePathLen = sTmpWidgetFilePath.length();

			// After both paths are trimmed, the root must be a strict, case-sensitive prefix of
			// the file path.
			if (0 < iInstRootPathLen && iInstRootPathLen < iWidgetFilePathLen) {
				boolean isMatches = sTmpWidgetFilePath.regionMatches(0, sTmpInstRootPath, 0,
				                                                     iInstRootPathLen);
				if (isMatches) {
					// The search for '/' starts just after the root. With root "C:/a/" and file
					// "C:/a/b/c.pdf", the slash is found at index 6 and the result is "C:/a/b".
					int index = sTmpWidgetFilePath.indexOf('/', iInstRootPathLen);
					if (0 <= index) {
						String sWidgetRootPath = sTmpWidgetFilePath.substring(0, index);
						// This rejects a slash placed directly after the root. With root "C:/a"
						// and file "C:/a/b.pdf", the slash is at index 4, the substring equals the
						// root, and null is returned. A file directly inside the root, with no
						// further slash, also gives null.
						if (sWidgetRootPath.length() > iInstRootPathLen) {
							sRet = sWidgetRootPath;
						}
					}
				}
			}
		}

		Log.d(TAG, "getWidgetRootPath Leave|");
		return sRet;
	}
}
