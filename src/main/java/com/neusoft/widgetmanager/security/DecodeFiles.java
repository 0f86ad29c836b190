/*
 * Finds encoded files under a directory, decodes each one next to its source and records the
 * decoded paths in a ".ctl" control file so they can be deleted later. decode walks the tree
 * through search and EnumFiles, collecting each matching encoded path and its name without the
 * extension into two parallel lists. It then writes the decoded list to a control file named after
 * the directory and decodes pair by pair with an ICodec. The static helpers save and load such
 * lists, and delFilesByCtlsInPath clears every set listed by the control files in a directory. The
 * lists only grow, so an instance serves one decode run.
 */
package com.neusoft.widgetmanager.security;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.Constants;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.StringUtils;
import com.neusoft.widgetmanager.security.codec.CodecLoader;
import com.neusoft.widgetmanager.security.codec.ICodec;

import java.io.File;
import java.util.ArrayList;

public class DecodeFiles {
	private static final String TAG = "DecodeFiles";
	// the path for file : XXXX.ext
	private ArrayList<String> mEncFiles = new ArrayList<String>();	
	private String mEncFilesExt = ".nems";
	// the path for file : XXXX
	private ArrayList<String> mDecFiles = new ArrayList<String>();	
	/**
	 * Control file the decoded list was last saved to or loaded from; getDecCtlFile reports null
	 * as an empty string.
	 */
	private String mDecCtlFile = null;
		
	public static String getListStr(ArrayList<String> oList, String sSplitor)
	{
		Log.d(TAG,"getListStr Enter|");
	
		String sRet = StringUtils.convertArrayToStr(oList, sSplitor);
		
		Log.d(TAG,"getListStr Leave|");
		
		return sRet;
	}
	
	public static ArrayList<String> loadArrayFromFile(String sFile, String sSplitor)
	{
		Log.d(TAG,"loadArrayFromFile Enter|");
		
		ArrayList<String> aRet = StringUtils.convertStrToArray(FileUtils.loadStrFromFile(sFile), sSplitor);
		
		Log.d(TAG,"loadArrayFromFile Leave|");
				
		return aRet;		
	}	
	
	public static boolean saveArrayToFile(String sFile, ArrayList<String> oList, String sSplitor)
	{
		Log.d(TAG,"saveArrayToFile Enter|");
		boolean bRet = FileUtils.saveStrToFile(sFile, DecodeFiles.getListStr(oList, sSplitor));	
		Log.d(TAG,"saveArrayToFile Leave|bRet=" + bRet);
		return bRet;	
	}

	/**
	 * Only the top level of sPath is scanned. Each file ending in ".ctl" has its listed decoded
	 * files deleted before the control file itself. Returns true when the directory holds at least
	 * one entry, even if none match; it returns false for a blank path, a non-directory, an empty
	 * directory or any exception.
	 */
	public static boolean delFilesByCtlsInPath(String sPath)
	{
		Log.d(TAG,"delFilesByCtlsInPath Enter|");
		
		boolean bRet = false;
		
		if(sPath != null)
		{
			sPath = sPath.trim();
		}
		try
		{
			File[] files = null;
			if(sPath != null && sPath.length() > 0)
			{
				Log.d(TAG,"delFilesByCtlsInPath Debug|sPath=" + sPath);
				File fPath = new File(sPath);
				if(fPath != null && fPath.isDirectory())
				{
					files = fPath.listFiles();
				}
			}
			if((files != null) && (0 < files.length))
			{
				for (int i = 0; i < files.length; i ++)
				{
					String sFile = files[i].getAbsolutePath();
					// each ".ctl" file lists the decoded files to delete
					if( (sFile != null) && (Constants.C_CODEC_CONTROL_FILE_EXT_LEN < sFile.length()) && 
							(sFile.regionMatches(sFile.length() - Constants.C_CODEC_CONTROL_FILE_EXT_LEN, ".ctl", 0, Constants.C_CODEC_CONTROL_FILE_EXT_LEN)))
					{
						FileUtils.deleteFiles(FileUtils.loadStrFromFile(sFile), null);
						FileUtils.deleteFile(files[i]);
					}
				}	
				bRet = true;
			}
		}
		catch (Exception ex)
		{			
		}		
		Log.d(TAG,"delFilesByCtlsInPath Leave|bRet=" + bRet);
		
		return bRet;
	}
	
	public DecodeFiles()
	{		
		Log.d(TAG,"DecodeFiles Enter|");

		Log.d(TAG,"DecodeFiles Leave|");
	}

	public ArrayList<String> getList()
	{
		return getDecFiles();
	}	
	
	public String getListStr(String sSplitor)
	{
		Log.d(TAG,"getListStr Enter|");
		
		String sRet = DecodeFiles.getListStr(getDecFiles(), sSplitor);
		
		Log.d(TAG,"getListStr Leave|");
		
		return sRet;
	}	
	
	public boolean saveArrayToFile(String sFile)
	{
		Log.d(TAG,"saveArrayToFile Enter|");
		
		boolean bRet = false;
		
		String sDecCtlFile = getDecCtlFile();
		// A control file that is already known wins, and sFile is used only when none is set and
		// sFile is not blank. Example: after loadArrayFromFile("/a.ctl"), a call to
		// saveArrayToFile("/b.ctl") still writes to "/a.ctl".
		if(((sDecCtlFile == null) || (1 > sDecCtlFile.length())) && (sFile != null))
		{
			Log.d(TAG,"saveArrayToFile Debug|sFile=" + sFile);
			String s = sFile.trim();
			if(0 < s.length())
			{
				setDecCtlFile(s);
			}
		}
		
		sDecCtlFile = getDecCtlFile();
		if(sDecCtlFile != null && sDecCtlFile.length() > 0)
		{
			Log.d(TAG,"saveArrayToFile Debug|sDecCtlFile=" + sDecCtlFile);
			bRet = DecodeFiles.saveArrayToFile(sDecCtlFile, getDecFiles(), null);
		}
		
		Log.d(TAG,"saveArrayToFile Leave|bRet=" + bRet);
		
		return bRet;
	}
	
	public boolean loadArrayFromFile(String sFile)
	{
		Log.d(TAG,"loadArrayFromFile Enter|");
	
		boolean bRet = false;
		
		// A null argument falls back to the remembered control file. State changes only when the
		// file yields at least one entry, so a missing or empty file leaves the current list as it
		// was.
		String s = sFile != null ? sFile.trim() : getDecCtlFile();

		if(s != null && s.length() >0)
		{
			Log.d(TAG,"loadArrayFromFile Debug|sFile=" + s);
			ArrayList<String> oArray = DecodeFiles.loadArrayFromFile(s, null);
			if(oArray != null && oArray.size() > 0)
			{
				setDecFiles(oArray);
				setDecCtlFile(s);
				bRet = true;
			}
		}
		Log.d(TAG,"loadArrayFromFile Leave|bRet=" + bRet);
		
		return bRet;
	}	

	public boolean delFiles()
	{
		Log.d(TAG,"delFiles Enter|");
		
		boolean bRet = false;
		
		// The control file is removed only when deleteFiles reports success; otherwise it stays
		// and still lists the decoded files.
		if(FileUtils.deleteFiles(getDecFiles()))
		{
			bRet = FileUtils.deleteFile(getDecCtlFile());
		}		
		
		Log.d(TAG,"delFiles Leave|bRet=" + bRet);
		
		return bRet;
	}
	
	/**
	 * Returns -1 for a blank path or decoder, when CodecLoader gives no codec, when the walk fails
	 * or when a write fails. It returns 0 when the control file cannot be saved, and otherwise the
	 * number of files decoded. Example: three matching files, all written, give 3.
	 */
	public int decode(String sPath, String sDecoder, String sExt)
	{
		Log.d(TAG,"decode Enter|");
		
		int iRet = -1;
		
		if(sPath != null && sPath.length() > 0 )
		{
			Log.d(TAG,"decode Debug|sPath=" + sPath);
			if(sExt != null && sExt.length() > 0 )
			{
				Log.d(TAG,"decode Debug|sExt=" + sExt);
				// The extension is kept on the instance, so later calls with a blank sExt reuse
				// it.
				setEncFilesExt(sExt);
			}	
			String sEncFilesExt = getEncFilesExt();
			if(sEncFilesExt != null && sEncFilesExt.length() > 0 )
			{
				Log.d(TAG,"decode Debug|sEncFilesExt=" + sEncFilesExt);
				if(sDecoder != null && sDecoder.length() > 0 )
				{
					Log.d(TAG,"decode Debug|sDecoder=" + sDecoder);
					ICodec ic = CodecLoader.load(sDecoder);
					if(ic != null)
					{
						iRet = search(sPath);
						if(iRet == 0) 
						{
							// The control file is written before any decoding, so a run that stops
							// partway still leaves a record of every target path for delFiles or
							// delFilesByCtlsInPath.
							iRet = (saveArrayToFile(FileUtils.removeLastDirSeparator(sPath) + ".ctl") ? DecodeFiles.decode(ic, getDecFiles(), getEncFiles()) : 0);
						}
					}
				}
			}
		}
		
		Log.d(TAG,"decode Leave|iRet=" + iRet);
		
		return iRet;	
	}

	/**
	 * Walks down to depth 20 and adds to both lists every regular file whose last
	 * C_CODEC_ENCODE_FILE_EXT_LEN characters equal the extension, ignoring case. Directories are
	 * skipped, and the callback always returns 0, so a non-matching entry never stops the walk.
	 */
	private int search(String sPath)
	{
		Log.d(TAG,"search Enter|");
		
		int iRet = new EnumFiles()
		{	
			// Read when the walker is created, so it sees the extension that decode has just set.
			private String mExt = getEncFilesExt();
		
			public int onFind(int act, int type, String sPath)
			{
				if(	0 == act && 
					'0' == type && 
					(sPath != null) && 
					Constants.C_CODEC_ENCODE_FILE_EXT_LEN < sPath.length())
				{
					String sDecFile = sPath.substring(0, sPath.length() - Constants.C_CODEC_ENCODE_FILE_EXT_LEN);
					String sEncFileExt = sPath.substring(sPath.length() - Constants.C_CODEC_ENCODE_FILE_EXT_LEN);
					if(sDecFile != null && sEncFileExt != null && 
					   sDecFile.length() > 0 && sEncFileExt.length() > 0 && 
					   sEncFileExt.equalsIgnoreCase(mExt))
					{
						addDecFile(sDecFile);				
						addEncFile(sPath);		
					}
				}
				return 0;
			}																	
		}.doEnum(sPath, 20);
		
		Log.d(TAG,"search Leave|iRet=" + iRet);
		
		return iRet;
	}
	
	/**
	 * Output i is written to entry i of oDecList. The count grows with each file written; the
	 * first failed write makes the whole result -1 and stops the loop, leaving earlier outputs on
	 * disk.
	 */
	private static int decode(ICodec ic, ArrayList<String> oDecList, ArrayList<String> oEncList)
	{
		Log.d(TAG,"decode Enter|");
	
		int iRet = 0;
		
		for(int i=0; i< oEncList.size(); i++)
		{
			if(FileUtils.writeFile(oDecList.get(i), ic.decode(oEncList.get(i)), true))
			{
				iRet = iRet + 1;
			}
			else
			{
				iRet = -1;
				break;
			}	
		}		
		Log.d(TAG,"decode Leave|iRet=" + iRet);
		
		return iRet;
	}

	private ArrayList<String> getEncFiles()
	{
		return mEncFiles;
	}
		
	private void setEncFiles(ArrayList<String> oEncFiles)
	{
		mEncFiles = oEncFiles;
	}

	private void addEncFile(String sEncFile)
	{
		if(mEncFiles != null )
		{
			mEncFiles.add(sEncFile);
		}
	}	
	
	private String getEncFilesExt()
	{		
		// Null is read as an empty string, and surrounding spaces are trimmed before comparison.
		return mEncFilesExt == null ? "" : mEncFilesExt.trim();
	}

	private void setEncFilesExt(String sFilesExt)
	{
		mEncFilesExt = sFilesExt;
	}	
	
	private ArrayList<String> getDecFiles()
	{
		return mDecFiles;
	}
		
	private void setDecFiles(ArrayList<String> oDecFiles)
	{
		mDecFiles = oDecFiles;
	}
	
	private void addDecFile(String sDecFile)
	{
		if(mDecFiles != null )
		{
			mDecFiles.add(sDecFile);
		}
	}
	
	private String getDecCtlFile()
	{
		return mDecCtlFile == null ? "" : mDecCtlFile.trim();
	}
	
	private void setDecCtlFile(String sFile)
	{
		mDecCtlFile = sFile;
	}		
}
