/*
 * Compresses files or directory trees into a zip file or stream, and extracts zip data into a
 * directory. The public zip overloads wrap the target in a ZipOutputStream and delegate to
 * recursive private zip methods. Those methods name each entry by its path below the starting
 * point and give directories a trailing-slash entry. The UnZip overloads for a name and a File
 * funnel into the stream version, which creates entries on disk and skips any whose canonical path
 * leaves the output directory.
 */
package com.neusoft.widgetmanager.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 对zip文件,zip inmputstream等进行压缩和解压
 */
public class ZipUtil {
	
	/**
	 * 对文件夹或文件进行压缩成输出文件
	 * @param zipFileName 输出文件名
	 * @param inputFile 可以是文件，可以是文件夹
	 * @throws Exception
	 */
	public static void zip(String zipFileName, File inputFile) throws Exception{
    	ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        // The top-level base is empty, so children are named relative to inputFile itself. For a
        // directory "news" holding a.txt and sub/b.txt, the entries are "/", "a.txt", "sub/" and
        // "sub/b.txt".
        zip(out, inputFile, "");
        out.closeEntry();
        out.close();
    }
	
	/**
	 * 对文件夹或文件集合进行压缩成输出文件
	 * @param zipFileName 输出文件名
	 * @param inputFileList 文件或文件夹的集合
	 * @throws Exception
	 */
    public static void zip(String zipFileName, List inputFileList) throws Exception {
    	ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
        zip(out, inputFileList, "");
        out.closeEntry();
        out.close();
    } 

    /**
     * 对文件夹或文件进行压缩成输出数据流
     * @param os 输出数据流
     * @param inputFile 可以是文件，可以是文件夹
     * @throws Exception
     */
    public static void zip(OutputStream os, File inputFile) throws Exception{
    	ZipOutputStream out = new ZipOutputStream(os);
        zip(out, inputFile, "");
        out.closeEntry();
        // Closing the ZipOutputStream also closes the caller's os.
        out.close();
    }
    
    /**
     * 对文件夹或文件集合进行压缩成数据输出流
     * @param os 输出数据流
     * @param inputFileList 文件或文件夹的集合
     * @throws Exception
     */
    public static void zip(OutputStream os, List inputFileList) throws Exception{
    	ZipOutputStream out = new ZipOutputStream(os);
    	zip(out, inputFileList, "");
        out.closeEntry();
        out.close();
    }
    
    /**
     * Each list element is cast to File, and any other type throws ClassCastException. Elements
     * are named by getName, so [a.txt, dir d] yields "a.txt", "d/", "d/...".
     */
    private static void zip(ZipOutputStream out, List fileList, String base)throws Exception {  
        out.putNextEntry(new ZipEntry(base +"/"));
        base = (base.length() == 0 ? "" : base + "/");

        for(int i=0; i < fileList.size(); i++) {
        	zip(out, (File)fileList.get(i), base + ((File)fileList.get(i)).getName());
        }
    }
    
    private static void zip(ZipOutputStream out, File file, String base)throws Exception {  
        if (file.isDirectory()) {
            File[] fileList = file.listFiles(); 

            // For base "docs" this writes the entry "docs/" and then names children "docs/x.txt".
            // An empty base stays empty, so top-level children get no leading slash.
            out.putNextEntry(new ZipEntry(base +"/"));
            base = (base.length() == 0 ? "" : base + "/");

            for ( int i=0; i < fileList.length; i++) {  
               zip(out, fileList[i], base + fileList[i].getName());
            }  
        } else {  //文件
           // The entry name is the accumulated relative path. The file's bytes are streamed into
           // it 1024 bytes at a time.
           out.putNextEntry(new ZipEntry(base));

           FileInputStream in = new FileInputStream(file);
            
           byte[] data = new byte[1024];
           int readLen = 0;
           while((readLen = in.read(data, 0, 1024)) != -1){
        	   out.write(data, 0, readLen);
           }
           in.close();
        }  
    }
    
    //解压zip文件
    public static void UnZip(InputStream inputFileStream, String outputDirectory)throws IOException{
    	if(inputFileStream == null || 
    			outputDirectory == null || "".equals(outputDirectory)){
    		return;
    	}
    	// The trailing "/" lets entry names be appended directly when building target paths.
    	if(!outputDirectory.endsWith("/")){
    		outputDirectory = outputDirectory + "/";
        }
        File fOutputDir = new File(outputDirectory);
        // mkdir creates only the last level, so the parent of outputDirectory must already exist.
        if(!fOutputDir.exists())
        	fOutputDir.mkdir();
        // The separator suffix stops a sibling such as "/out2" from passing a prefix check against
        // "/out".
        String canonicalOutputDir = fOutputDir.getCanonicalPath() + File.separator;
        ZipInputStream in= new ZipInputStream(inputFileStream);
        ZipEntry entry = null;
        while((entry=in.getNextEntry())!=null){
        	 Log.d("ZipUtil.UnZip", "...Now unziping: "+ entry.getName());
            if(entry.isDirectory()) {
            	//创建目录
            	String name = entry.getName();
            	// Drops the trailing "/" of a directory entry, so "res/" becomes "res".
            	name = name.substring(0,name.length()-1);
            	File f = new File(outputDirectory + name);
            	//跳过解压到输出目录之外的条目
            	if(!(f.getCanonicalPath() + File.separator).startsWith(canonicalOutputDir)){
            		continue;
            	}
            	f.mkdir();
            }
            else {
            	File f = new File(outputDirectory + entry.getName());
            	//跳过解压到输出目录之外的条目
            	if(!f.getCanonicalPath().startsWith(canonicalOutputDir)){
            		continue;
            	}
            	// Creates missing parents, because a file entry may come before its directory
            	// entry or have none.
            	f.getParentFile().mkdirs();
            	f.createNewFile();
            	FileOutputStream out = new FileOutputStream(f);
            	byte[] data = new byte[1024];
            	int readLen = 0;
            	// read returns -1 at the end of the current entry, so each loop copies only one
            	// entry's data.
            	while((readLen = in.read(data, 0, 1024)) != -1){
            		out.write(data, 0, readLen);
            	}
            	out.close();
            }
        }
        // Closing the ZipInputStream also closes inputFileStream, including the FileInputStream
        // opened by the File overload.
        in.close();
    }
    
    //解压缩zip文件
    public static void UnZip(String zipFileName, String outputDirectory) throws IOException {
    	if(zipFileName == null || "".equals(zipFileName) || 
    			outputDirectory == null || "".equals(outputDirectory)){
    		return;
    	}
    	UnZip(new File(zipFileName), outputDirectory);
    }
    
    //解压缩zip文件
    public static void UnZip(File zipFile, String outputDirectory) throws IOException{
        if( zipFile == null || 
        		!zipFile.exists() ||
        		outputDirectory == null ||
        		"".equals(outputDirectory)){
        	return;
        } 
        FileInputStream fin=new FileInputStream(zipFile);
        
        UnZip(fin, outputDirectory);
    }
    
    
    
	/**
	 * Standalone entry point that zips one fixed directory into a fixed archive path and prints
	 * any exception.
	 */
	public static void main(String[] args) {
		try {
			zip("c:/aaa.zip", new File("c:/news_S60_240x320"));
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
