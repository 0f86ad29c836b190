/*
 * Walks a file tree in depth-limited post-order and hands each file and directory path to a
 * subclass's onFind. A nonzero result from onFind stops the walk and becomes the return value of
 * doEnum.
 */
package com.neusoft.widgetmanager.security;

import android.util.Log;

import java.io.File;

public abstract class EnumFiles {
	private static final String TAG = "EnumFiles";
	private int mDeepMax = 0;	

	/**
	 * Returns -1 for a blank path or an exception; otherwise it returns the result of the walk
	 * started at depth 0.
	 */
	public int doEnum(String sPath, int iDeepMax)
	{
		Log.d(TAG,"doEnum Enter|iDeepMax=" + iDeepMax);
		
		int iRet = -1;
		if(sPath != null)
		{
			Log.d(TAG,"doEnum Debug|sPath=" + sPath);
			sPath = sPath.trim();
		}
		if(sPath != null && sPath.length() > 0)
		{
			try
			{
				File fCur = new File(sPath);
				if(fCur != null)
				{
					setDeepMax(iDeepMax);
					iRet = doEnum(fCur, 0);
				}
			}
			catch (Exception ex)
			{			
			}		
		}			
			
		Log.d(TAG,"doEnum Leave|iRet=" + iRet);

		return iRet;
	}
	
	// reports files with type '0' and directories with type '1' (after their children)
	private int doEnum(File f, int iDeep)
	{
		int iRet = -1;
	
		int iDeepMax = getDeepMax();
		
		// Depth 0 is the start path, and children are listed only when their depth is within the
		// limit. A limit of 0 therefore reports a starting directory without opening it. A path
		// that is neither a file nor a directory yields -1.
		if(iDeepMax >= iDeep)
		{
			int iChildDeep = iDeep + 1;	

			if(f.isFile())
			{
				iRet = onFind(0, '0', f.getAbsolutePath());
			}
			else if(f.isDirectory())
			{			
				iRet = 0;				
				if(iDeepMax >= iChildDeep)
				{
					File[] files = f.listFiles();					
					for (int j = 0; j < files.length; j++)
					{
						iRet = doEnum(files[j], iChildDeep);
						if(iRet != 0)
						{	
							break;						
						}
					}
				}
				if(iRet == 0)
				{
					iRet = onFind(0, '1', f.getAbsolutePath());
				}
			}
		}	
		return iRet;
	}

	private int getDeepMax() 
	{ 
		return mDeepMax; 
	}
	
	/**
	 * Clamps the limit to the range 0 to 20; for example, 35 becomes 20 and -3 becomes 0.
	 */
	private void setDeepMax(int iDeepMax)
	{
		mDeepMax = iDeepMax < 0 ? 0 : iDeepMax;
		mDeepMax = 20 < mDeepMax ? 20 : mDeepMax;
	}
	
	public abstract int onFind(int act, int type, String sPath);
}
