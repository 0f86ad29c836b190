/*
 * Packs files and directory trees into zip archives and extracts archives to disk, using the
 * package's own ZipOutputStream, ZipFile and ZipEntry classes. Each public zip overload opens a
 * stream, either over a file name or over a caller's OutputStream. It hands that stream to one of
 * two private recursive helpers, which write entries under a slash-separated base path, and then
 * closes the entry and the stream. UnZip(File, String) writes every entry below an output
 * directory. UnZip(ZipFile, ...) extracts one named file and sums the sizes of the remaining file
 * entries against a limit. Before writing an entry, both extractors pass its target path through
 * checkInsideDirectory.
 */
package com.neusoft.widgetmanager.common.util.zip;

import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;

public class CZipUtil {

	/**
	 * The walk starts with an empty base. For a directory input, the root entry is named "/" and
	 * its children get bare names, so a directory holding a.txt yields the entries "/" and
	 * "a.txt".
	 */
	public static void zip(String zipFileName, File inputFile) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		zip(out, inputFile, "");
		out.closeEntry();
		out.close();
	}

	/**
	 * Every element of the list must be a File, because the helper casts each one and would throw
	 * ClassCastException on anything else.
	 */
	public static void zip(String zipFileName, List inputFileList)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));
		zip(out, inputFileList, "");
		out.closeEntry();
		out.close();
	}

	public static void zip(OutputStream os, File inputFile) throws Exception {
		ZipOutputStream out = new ZipOutputStream(os);
		zip(out, inputFile, "");
		out.closeEntry();
		out.close();
	}

	public static void zip(OutputStream os, List inputFileList) throws Exception {
		ZipOutputStream out = new ZipOutputStream(os);
		zip(out, inputFileList, "");
		out.closeEntry();
		out.close();
	}

	/**
	 * Writes a root entry named base + "/" (just "/" when base is empty). It then recurses on each
	 * File with the file's name appended to base, so list items land at the same level as a
	 * directory's children.
	 */
	private static void zip(ZipOutputStream out, List fileList, String base)
			throws Exception {
		out.putNextEntry(new ZipEntry(base + "/"));
		// An empty base stays empty so that children are named "x" rather than "/x". A non-empty
		// base such as "dir" becomes "dir/".
		base = base.length() == 0 ? "" : base + "/";
		for (int i = 0; i < fileList.size(); i++) {
			zip(out, (File) fileList.get(i),
					base + ((File) fileList.get(i)).getName());
		}
	}

	/**
	 * A directory contributes a "base/" entry and recurses into each child. A plain file
	 * contributes one entry named base followed by its bytes. For example, directory "d" at base
	 * "d" holding file "x" writes "d/" and then "d/x".
	 */
	private static void zip(ZipOutputStream out, File file, String base)
			throws Exception {
		// 如果是目录
		if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			out.putNextEntry(new ZipEntry(base + "/"));
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < fileList.length; i++) {
				zip(out, fileList[i], base + fileList[i].getName());
			}
		} else {// 是文件
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(file);

			// Copies in 1024-byte chunks. Because read returns the number of bytes it actually
			// filled, only readLen bytes are written on each pass.
			byte [] bufferSize = new byte[1024];
			
			int readLen = 0;
			
			while((readLen = in.read(bufferSize, 0, 1024)) != -1){         // -1表示已经读到文件末尾
				out.write(bufferSize, 0, readLen);
			}
			in.close();
			
		}
	}

	/**
	 * 解压到指定目录
	 * 
	 * @param inputFileStream
	 * @param outputDirectory
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public static void UnZip(File inputFileStream, String outputDirectory)
			throws IOException {

		// A null archive, or a null or empty directory, returns silently without extracting
		// anything.
		if (inputFileStream == null || outputDirectory == null || "".equals(outputDirectory))
			return;

		// The trailing slash is required because entry names are joined by plain concatenation
		// below, so "out" plus "a/b.txt" becomes "out/a/b.txt".
		if (!outputDirectory.endsWith("/"))
			outputDirectory += "/";

		File fOutputDir = new File(outputDirectory);

		if (!fOutputDir.exists()) {
			// mkdir creates only the final path level. Nested entries get their parent folders
			// from mkdirs further down.
			fOutputDir.mkdir();
		}

		// Entry names are decoded with the GBK charset name passed here.
		ZipFile zipFile = new ZipFile(inputFileStream, "GBK");

		@SuppressWarnings("unchecked")
		Enumeration e = zipFile.getEntries();

		ZipEntry entry;
		String name;

		while (e.hasMoreElements()) {
			entry = (ZipEntry) e.nextElement();
			name = entry.getName();

			File f = new File(outputDirectory + name);
			// Runs before anything is written. Names such as "../x", whose canonical path leaves
			// the output directory, throw IOException and stop the extraction partway, leaving
			// earlier entries on disk.
			checkInsideDirectory(fOutputDir, f, name);

			System.out.println("ZipUtil.UnZip...Now unziping: " + entry.getName());

			// Directory entries are created directly. File entries also create a missing parent,
			// because an archive may list a file before its directory entry, or without one.
			if (entry.isDirectory()) {
				f.mkdirs();
			} else {

				// 确定目录存在
				File parent = f.getParentFile();
				if (parent != null && (!parent.exists()))
					parent.mkdirs();

				InputStream in = zipFile.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(f);

				byte [] bufferSize = new byte[1024];

				int readLen = 0;
				
				while((readLen = in.read(bufferSize, 0, 1024)) != -1){         // -1表示已经读到文件末尾
					out.write(bufferSize, 0, readLen);
				}
				out.close();
				in.close();

			}
		}
		zipFile.close();

	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments. The result must equal the
	 * base or start with the base plus the separator, so for base "/out" a sibling path like
	 * "/out2/x" is rejected.
	 */
	private static void checkInsideDirectory(File dir, File f, String name)
			throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("Entry is outside the target directory: " + name);
		}
	}

	/**
	 * 验证wgt中是否有指定的文件 遍历wgt中的所有文件，如果有就返回true
	 * 
	 * @param zipFile
	 * @param fileName
	 * @return true 有指定的文件
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static boolean hasIcon(ZipFile zipFile, String fileName) throws IOException {
		// Scans entries in order and stops at the first non-directory entry whose full archive
		// path equals fileName exactly. The comparison is case-sensitive, and directory entries
		// never match.
		ZipEntry entry;
		Enumeration e = zipFile.getEntries();
		boolean hasCorrectIcon = false;
		while (e.hasMoreElements()) {
			entry = (ZipEntry) e.nextElement();

			if (!entry.isDirectory()) {
				if (fileName.equals(entry.getName())) {
					hasCorrectIcon = true;
					break;
				}
			}

		}

		return hasCorrectIcon;
	}

	/**
	 * Wgt->Zip<br>
	 * 解压出指定的文件到指定目录，并检查其余文件的大小
	 * 
	 * @param zipFile
	 * @param outputDirectory
	 * @param fileName
	 * @param totalSize
	 * @return 解压出的文件路径
	 * @throws BusinessException
	 */
	@SuppressWarnings("rawtypes")
	public static String UnZip(ZipFile zipFile, String outputDirectory,
			String fileName, long totalSize) throws BusinessException {
		// Sums the declared sizes of every file entry except the one named fileName, which is
		// extracted instead of counted.
		long size = 0L;
		String configFilePath = null;
		try {
			@SuppressWarnings("unchecked")
			Enumeration e = zipFile.getEntries();

			ZipEntry entry;
			String name;

			if (!outputDirectory.endsWith("/"))
				outputDirectory += "/";

			File fOutputDir = new File(outputDirectory);
			if (!fOutputDir.exists()) {
				fOutputDir.mkdir();
			}

			while (e.hasMoreElements()) {
				entry = (ZipEntry) e.nextElement();
				name = entry.getName();

				File f = new File(outputDirectory + name);

				if (!entry.isDirectory()) {
					// 解压出指定的文件
					if (fileName.equals(entry.getName())) {
						// Only the entry whose name equals fileName is checked and written. If
						// several entries share that name, each one overwrites f, and the path of
						// the last is returned.
						checkInsideDirectory(fOutputDir, f, name);
						InputStream in = zipFile.getInputStream(entry);
						FileOutputStream out = new FileOutputStream(f);
						byte [] bufferSize = new byte[1024];

						int readLen = 0;
						while((readLen = in.read(bufferSize, 0, 1024)) != -1){         // -1表示已经读到文件末尾
							out.write(bufferSize, 0, readLen);
						}

						out.close();
						in.close();

						configFilePath = f.getPath();
						continue;
					}
						// Each non-matching file entry is logged and its size added, so entries of
						// 300 and 500 bytes give a size of 800.
						if (!entry.isDirectory()) {
							System.out.println("ZipUtil.UnZip...Now unziping: " + entry.getName());
							// 需要解压的文件大小
							size += entry.getSize();
						}
				}
			}

			// 是否大于规定的大小
			if (totalSize < size) {
				// The size check comes before the missing-file check. For example, a totalSize of
				// 700 against a size of 800 fails here even though the named file was already
				// extracted.
				throw new BusinessException(Constants.INSTALL_EXECEPTION_INSTALL_WIDGET_NO_SPACES_KEY);
			}

			// INSTALL_EXECEPTION_WIDGETCONFIG_KEY means no file entry matched fileName.
			if (configFilePath == null)
				throw new BusinessException(Constants.INSTALL_EXECEPTION_WIDGETCONFIG_KEY);
		} catch (BusinessException e) {
			// BusinessException is rethrown unchanged so its specific key survives. Any other
			// failure, such as an IOException or a null outputDirectory, is mapped to
			// INSTALL_EXECEPTION_SYSTEM.
			throw e;
		} catch (Exception e) {
			throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
		}

		return configFilePath;
	}

	
	/**
	 * An ad-hoc entry point that runs UnZip on a fixed local path and prints any exception.
	 */
	public static void main(String[] args) {
		try {

			File filePathIn = new File("D:\\testzip\\memory photo 480x800.wgt");
			
			UnZip(filePathIn, "D:\\testzip\\memory photo 480x800");
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
