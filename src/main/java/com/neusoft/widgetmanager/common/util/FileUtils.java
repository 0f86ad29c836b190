/*
 * Static helpers for path strings, directory creation, deletion, renaming, whole-file reads and
 * writes, and free-space checks on the data partition. Path helpers return null for null or empty
 * input instead of throwing. The string-list deletion path runs from deleteFiles(String, String)
 * through StringUtils.convertStrToArray to deleteFiles(ArrayList), then to deleteFile(String) and
 * the recursive deleteFile(File). loadStrFromFile and saveStrToFile wrap readFile and writeFile,
 * which swallow exceptions and report failure as null or false. vaildateMobileSize compares the
 * free space from getAvailableInternalMemorySize against a 3 MB reserve.
 */
package com.neusoft.widgetmanager.common.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils
{
    private static final String TAG = "FileUtils";

    /**
     * 标准化文件路径，去掉windows下的\ <p>
     * C:\a.txt --> C:/a.txt
     *
     * @param sPath
     * @return
     */
    public static String stdFileAndPath(String sPath)
    {
        String strRet = null;

        // isBlank only catches null and the empty string, so a path made of spaces passes through
        // and is converted.
        if (StringUtils.isBlank(sPath))
        {
            Log.d("FileUtils.stdFileAndPath: ", "source path is null.");
        }
        else
        {
            // Each backslash becomes a forward slash; for example C:\a\b.txt becomes C:/a/b.txt.
            // Nothing else is normalised, so repeated separators stay as they are.
            strRet = sPath.replace('\\', '/');
        }

        return strRet;
    }

    /**
     * 如果目录(相对路径和绝对路径均支持)最后没有/，则自动加上/（防止直接把目录赋值给File类型处理失败）
     * @param strSourcePath
     * @return
     */
    public static String appendDirSeparator(String strSourcePath)
    {
        String strRet = null;

        if (StringUtils.isBlank(strSourcePath))
        {
            Log.d("FileUtils.appendDirSeparator: ", "source path is null.");
        }
        else
        {
            // Only one separator is added: "res/img" becomes "res/img/", while "res/img/" is
            // returned unchanged. Backslashes are not treated as separators here.
            if (!strSourcePath.endsWith("/"))
            {
                strRet = strSourcePath + "/";
            }
            else
            {
                strRet = strSourcePath;
            }
        }

        return strRet;
    }

    /**
     * 如果目录(相对路径和绝对路径均支持)最后有/，则自动移除/（与appendDirSeparator相反）
     * @param strSourcePath
     * @return
     */
    public static String removeLastDirSeparator(String strSourcePath)
    {
        String strRet = null;

        if (StringUtils.isBlank(strSourcePath))
        {
            Log.d("FileUtils.removeLastDirSeparator: ", "source path is null.");
        }
        else
        {
            // Backslashes are converted first, so a trailing backslash also counts: "a\b\" becomes
            // "a/b/" and then "a/b". Only one trailing separator is dropped, so "a//" yields "a/".
            strRet = FileUtils.stdFileAndPath(strSourcePath);
            if (strRet.endsWith("/"))
            {
                strRet = strRet.substring(0, strRet.length() - 1);
            }
        }

        return strRet;
    }

    /**
     * 创建目录
     * @param strTargetPath
     * @return
     */
    public static File createDir(String strTargetPath)
    {
        File fRet = null;

        if (StringUtils.isBlank(strTargetPath))
        {
            Log.d("FileUtils.createDir: ", "target path is null.");
        }
        else
        {
            fRet = new File(strTargetPath);
            // mkdir creates only the last path element and its result is ignored, so a returned
            // File does not prove the directory exists. An existing path is returned as it is,
            // even if it is a regular file.
            if (!fRet.exists())
            {
                fRet.mkdir();
            }
        }

        return fRet;
    }

    /**
     * 获取SD卡路径
     * @return
     */
    public static File getSdCardDir()
    {
        // 判断是否有SD卡
        boolean bSdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

        // Returns null unless the state is exactly MEDIA_MOUNTED, so a read-only mount
        // (MEDIA_MOUNTED_READ_ONLY) also yields null.
        if (!bSdCardExist) {
          return null;
        }

        // 获取扩展存储设备的文件目录
        return Environment.getExternalStorageDirectory();
    }

	/**
	 * 删除文件和文件夹
	 * @param dirTarget
	 */
	public static void deleteFile(File dirTarget) {
		// Deletion is depth-first: the children of a directory are removed before the directory
		// itself, because File.delete cannot remove a non-empty directory. Any exception ends the
		// walk silently, and delete results are ignored, so the caller gets no sign of partial
		// failure.
		try {
			if (dirTarget == null || !dirTarget.exists()) {
				return;
			}
			// Anything that exists and is not a plain file is treated as a directory, and its
			// listing is walked.
			if (!dirTarget.isFile()) {
				File[] files = dirTarget.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				Log.i("FileUtils", "deleteFile " + dirTarget.getPath());
				dirTarget.delete();
				return;
			}
			dirTarget.delete();
		} catch (Exception e) {
		}
	}

	/**
     * 删除单一文件
     * @param sFile：   要删除的文件
     * @return
     */
	public static boolean deleteFile(String sFile)
    {
        Log.d(TAG, "deleteFile Enter|");

        boolean bRet = false;

        File oFile = null;
        // The path is trimmed before use, so " a.txt " deletes "a.txt". Null, empty or all-space
        // input returns false without touching the disk.
        if (null != sFile)
        {
            sFile = sFile.trim();
        }
        if (null != sFile && 0 < sFile.length())
        {
            try
            {
                oFile = new File(sFile);
                if (null != oFile)
                {
                   deleteFile(oFile);
                   // bRet only records that a delete was attempted. deleteFile(File) returns
                   // nothing, so true comes back even when the file is missing or could not be
                   // removed.
                   bRet = true;
                }
            }
            catch (Exception e)
            {
                // do nothing  
            }
        }

        Log.d(TAG, "deleteFile Leave|bRet="+bRet);
        return bRet;
    }

    /**
     * 删除多个文件
     * @param oList：   要删除的文件列表
     * @return
     */
    public static boolean deleteFiles(ArrayList<String> oList)
    {
        Log.d(TAG, "deleteFiles Enter|");

        boolean bRet = false;

        // A null or empty list returns false. Null or blank entries are skipped without changing
        // bRet, so a list holding only blank entries also returns false.
        if (null != oList && 0 < oList.size())
        {
            for (int i = 0; i < oList.size(); i ++)
            {
                String sFile = oList.get(i);
                if (null != sFile)
                {
                    sFile = sFile.trim();
                    if (1 <= sFile.length())
                    {
                        // The result is that of the last path handled, and the first false result
                        // stops the remaining paths from being processed.
                        bRet = deleteFile(sFile);
                        if (!bRet)
                        {
                            break;
                        }
                    }
                }
            }
        }

        Log.d(TAG, "deleteFiles Leave|bRet="+bRet);
        return bRet;
    }

    /**
     * 删除多个文件
     * @param sFiles：    要删除的文件列表
     * @param sSplitor：  分隔符，若为null，则按照默认分隔符\n
     * @return
     */
    public static boolean deleteFiles(String sFiles, String sSplitor)
    {
        Log.d(TAG, "deleteFiles Enter|");

        boolean bRet = false;

        // A null or empty splitter means newline; for example "a.txt, b.txt" with "," yields
        // [a.txt, b.txt]. A null list from the conversion makes deleteFiles return false.
        ArrayList<String> oList = StringUtils.convertStrToArray(sFiles, sSplitor);
        bRet = deleteFiles(oList);

        Log.d(TAG, "deleteFiles Leave|bRet="+bRet);
        return bRet;
    }

    /**
     * 根据inputstream创建文件
     * @param strFilename 新建文件名
     * @param in 输入流
     * @return 成功(创建的文件)/失败(null)
     */
    public static File createFile(String strFilename, InputStream in)
    {
        File fTmp = null;

        if (!StringUtils.isBlank(strFilename) && (null != in))
        {
            Log.d("FileUtils.createFile", "create new file "+strFilename);

            String strTmpPath = SystemEnvironmentHolder.getInstance().getStrSystemTmpPath();
            // strFilename is appended to the temp path with no separator added, so where the file
            // lands depends on how that path ends.
            String strTmpFile = strTmpPath + strFilename;

            // 出错时也关闭传入的输入流
            InputStream inBuffer = in;
            OutputStream outBuffer = null;

            try
            {
                fTmp = new File(strTmpFile);
                // createNewFile is skipped for an existing file. The FileOutputStream below
                // truncates it, so the old content is replaced.
                if (!fTmp.exists())
                {
                    fTmp.createNewFile();
                }

                // The 32 KB buffered wrapper reads ahead, while bf moves up to 1024 bytes per
                // write. read returns -1 only at the end of the stream.
                inBuffer = new BufferedInputStream(in, 32768);
                outBuffer = new FileOutputStream(fTmp);

                byte[] bf = new byte[1024];
                int len = 0;
                while((len = inBuffer.read(bf)) != -1)
                {
                    outBuffer.write(bf, 0, len);
                }

                inBuffer.close();
                outBuffer.close();
                // Nulling both references after a clean close keeps the finally block from closing
                // them a second time.
                inBuffer = null;
                outBuffer = null;
            }
            catch (FileNotFoundException fnfError)
            {
                Log.e("FileUtils.createFile", "got an error.", fnfError);
                // Null is returned on failure, although a partly written file may remain on disk.
                fTmp = null;
            }
            catch (IOException ioError)
            {
                Log.e("FileUtils.createFile", "got an error.", ioError);
                fTmp = null;
            }
            finally
            {
                // Before the wrapper exists, inBuffer is the caller's stream itself; after that,
                // closing the wrapper closes the caller's stream too. Either way, the caller's
                // stream is closed on every path that reaches here.
                if (null != inBuffer)
                {
                    try
                    {
                        inBuffer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (null != outBuffer)
                {
                    try
                    {
                        outBuffer.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            Log.e("FileUtils.createFile", "filename is null or in is null.");
        }

        return fTmp;
    }

    /**
     * 将路径重命名为当前时间，移到上两级目录下，如 /a/b/ 重命名为 /a/998765432
     * @param sfile ，文件路径
     * @return 返回新的文件路径
     */
    public static String rename(String sfile)
    {
        // The new name is the current time in milliseconds.
        String newFileName = String.valueOf(System.currentTimeMillis());
        int index = sfile.lastIndexOf("/");
        String tempFileName = sfile.substring(0,index);
        index = tempFileName.lastIndexOf("/");
        // The last component is cut first and then its parent: "/a/b/" gives "/a/b", then "/a",
        // and finally "/a/<millis>". "/a/b/c.txt" likewise moves c.txt to "/a/<millis>", skipping
        // the b level.
        tempFileName = tempFileName.substring(0,index) + "/" + newFileName;
        File oldFile = new File(sfile);
        oldFile.renameTo(new File(tempFileName));
        // The computed path is returned whether or not renameTo succeeded.
        return tempFileName;
    }

    /**
     * 重命名文件，将newFileName恢复为oldFileName
     * @param oldFileName ，旧文件名
     * @param newFileName ，新文件名
     */
    public static void restoreFile(String oldFileName,String newFileName)
    {
        File oldFile = new File(oldFileName);
        File newFile = new File(newFileName);
        // Reverses rename: restoreFile("/a/b/", rename("/a/b/")) moves the entry back to its old
        // place. The boolean result of renameTo is discarded.
        newFile.renameTo(oldFile);
    }

    /**
     * 获取当前系统Data分区可用空间
     * @return long 可用空间
     */
    public static long getAvailableInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are held as long before multiplying, so large partitions do not overflow
        // int. For example, 1000 available blocks of 4096 bytes give 4096000 bytes.
        long size = availableBlocks*blockSize;
        Log.v("AvailableInternalMemorySize", String.valueOf(size));
        return size;
    }

    /**
     * 校验增长的字节
     * @param widgetSize ，原widget的SIZe
     * @return 剩余空间是否足够
     */
    public static boolean vaildateMobileSize(long widgetSize)
    {
        //预留3M空间
        long remainSize = 3 * 1024 * 1024L;
        // widgetSize is subtracted from the free space, and what remains must exceed 3 MB (3145728
        // bytes). With 10 MB free and a 7 MB widget, exactly 3 MB is left, and the strict
        // comparison returns false.
        long remain = FileUtils.getAvailableInternalMemorySize() - widgetSize;
        if(remain > remainSize)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    //============================
    // 以下访问文件相关
    //============================
    /**
     * 读取文件
     * @param sFile：   读取文件路径
     * @return
     */
    public static byte[] readFile(String sFile)
    {
        Log.d(TAG, "readFile Enter|");

        byte[] aRet = (byte[])null;

        if (null != sFile && 0 < sFile.length())
        {
            File rf = null;
            byte[] data = null;

            FileInputStream fis = null;
            
            try
            {
                rf = new File(sFile);
                if (null != rf)
                {
                    data = (byte[]) null;
                    // A missing file and an empty file both have length 0, so both return null
                    // without opening a stream.
                    if (0 < rf.length())
                    {
                        data = new byte[(int)rf.length()];
                        fis = new FileInputStream(rf);
                    }
                    
                    if (null != data && 0 < data.length)
                    {
                        if (null != fis)
                        {
                            // One read call fills the buffer. The data is returned only if that
                            // single read delivered exactly length() bytes; otherwise the result
                            // is null.
                            int n = fis.read(data);
                            if (n == data.length)
                            {
                                aRet = data;
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // do nothing  
            }
            
            // The stream is closed outside the try, so it is released whether or not reading
            // threw.
            if (null != fis)
            {
                try
                {
                    fis.close();
                }
                catch (Exception e)
                {
                    // do nothing  
                }
            }
        }

        Log.d(TAG, "readFile Leave|");
        return aRet;
    }


    /**
     * 写入文件
     * @param sFile：   写入文件路径
     * @param oData：   写入数据
     * @param bIsDel：  为true，则在虚拟机退出时删除该文件
     * @return
     */
    public static boolean writeFile(String sFile, byte[] oData, boolean bIsDel)
    {
        Log.d(TAG, "writeFile Enter|");

        boolean bRet = false;

        // Null or empty data is refused with false, so an empty file is never written through this
        // method.
        if (null != sFile && 0 < sFile.length()
            && null != oData && 0 < oData.length)
        {
            File wf = null;
            
            FileOutputStream fos = null;

            try
            {
                wf = new File(sFile);
                if (null != wf)
                {
                    // FileOutputStream truncates an existing file, so its old content is replaced
                    // rather than appended to.
                    fos = new FileOutputStream(wf);
                    if (null != fos)
                    {
                        fos.write(oData);
                        bRet = true;
                    }
                }
            }
            catch (Exception e)
            {
                // do nothing  
            }
            
            if (null != fos)
            {
                try
                {
                    fos.close();
                    fos = null;                    
                }
                catch (Exception e)
                {
                    // A failed close also reports false, even when write returned normally.
                    bRet = false;
                }
            }

            // deleteOnExit is registered even when the write failed, as long as a File object was
            // built.
            if (bIsDel && null != wf)
            {
                try
                {
                    wf.deleteOnExit();
                }
                catch (Exception e)
                {
                    // do nothing  
                }
            }
        }

        Log.d(TAG, "writeFile Leave|bRet="+bRet);
        return bRet;
    }

    /**
     * 从文件中加载字符串
     * @param sFile
     * @return
     */
    public static String loadStrFromFile(String sFile)
    {
        Log.d(TAG, "loadStrFromFile Enter|");

        String sRet = null;

        byte data[] = FileUtils.readFile(sFile);
        if (null != data && 0 < data.length)
        {
            // Bytes are decoded with the platform default charset, the same default that
            // saveStrToFile encodes with. An empty or unreadable file gives null.
            sRet = new String(data);
        }

        Log.d(TAG, "loadStrFromFile Leave|");
        return sRet;
    }

    /**
     * 保存字符串到文件中
     * @param sFile
     * @param sStr
     * @return
     */
    public static boolean saveStrToFile(String sFile, String sStr)
    {
        Log.d(TAG, "saveStrToFile Enter|");

        boolean bRet = false;

        // A null or empty string returns false and leaves any existing file untouched.
        if (null != sStr && 0 < sStr.length())
        {
            bRet = FileUtils.writeFile(sFile, sStr.getBytes(), false);
        }

        Log.d(TAG, "saveStrToFile Leave|bRet="+bRet);
        return bRet;
    }
}
