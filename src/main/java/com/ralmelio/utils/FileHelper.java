/*
 * Appends text, bytes or stream data to files, reads files back as text, and creates or removes
 * files and folders. Each path-based write first calls openFile, which creates missing parent
 * folders and the file under the shared objLock. It then opens the file in append mode, so earlier
 * content is kept. String content is turned into bytes with the caller's encoding, falling back to
 * ENCODING when none is given. Output and input streams opened here are closed in finally blocks,
 * so a failing write or read still releases the file handle.
 */
package com.ralmelio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

public class FileHelper {

	/**
	 * Default charset used when a caller passes a null or empty encoding; it is public and
	 * non-final, so changing it alters the default for every later call.
	 */
	public static String ENCODING = "utf-8";
	/**
	 * Monitor shared by all openFile calls, so two threads cannot race between the exists check
	 * and file creation; it does not guard the writes that follow.
	 */
	protected static Object objLock = new Object();

	public static void write(String path, InputStream content) throws IOException {
		File file = openFile(path);

		FileOutputStream fOut = null;
		try {
			// The true flag opens in append mode, so bytes go after any existing content.
			fOut = new FileOutputStream(file, true);
			byte[] b = new byte[1024];
			int byteCount = 0;
			// Copies in 1024-byte chunks until read returns -1; only the output file is closed
			// here, so the caller still owns content and must close it.
			while ((byteCount = content.read(b)) != -1) {
				fOut.write(b, 0, byteCount);
			}

		} finally {
			if (fOut != null) {
				fOut.close();
			}
		}
	}
	
	public static void write(String path, byte[] content) throws IOException {
		File file = openFile(path);

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file, true);
			fOut.write(content);
		} finally {
			if (fOut != null) {
				fOut.close();
			}
		}
	}

	/**
	 * 文件追加内容（文件编码使用 enoding 所定义）
	 * 
	 * @param path 文件路径
	 * @param content 文件内容
	 * @throws IOException
	 */
	public static void write(String path, String content) throws IOException {
		write(path, content, ENCODING);
	}

	/**
	 * 文件追加内容
	 * 
	 * @param path 文件路径
	 * @param content 文件内容
	 * @param encoding 文件编码
	 * @throws IOException
	 */
	public static void write(String path, String content, String encoding) throws IOException {
		File file = openFile(path);

		// A null or empty encoding falls back to ENCODING, e.g. "" becomes utf-8.
		write(file, content, encoding == null || encoding.length() <= 0 ? ENCODING : encoding);
	}

	/**
	 * 文件追加内容
	 * 
	 * @param file 文件
	 * @param content 文件内容
	 * @param encoding 文件编码
	 * @throws IOException
	 */
	public static void write(File file, String content, String encoding) throws IOException {
		// Writes nothing, without error, when the file is absent or content is null or empty;
		// path-based callers reach here after openFile, so for them the file exists.
		if (file.exists() && content != null && content.length() > 0) {
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file, true);
				byte[] bytes = EncodingUtils.getBytes(content, encoding);
				fOut.write(bytes);
			} finally {
				if (fOut != null) {
					fOut.close();
				}
			}
		}
	}

	/**
	 * 追加文件：换行符
	 * 
	 * @param path 文件路径
	 * @param content 追加内容（使用默认编码）
	 * @throws IOException
	 */
	public static void writeLine(String path, String content) throws IOException {
		File file = openFile(path);
		// Appends a CR LF pair so each call ends its own line, e.g. "abc" is written as abc
		// followed by \r\n.
		write(file, content + "\r\n", ENCODING);
	}

	/**
	 * 追加文件：换行符
	 * 
	 * @param path 文件路径
	 * @param content 追加内容
	 * @param encoding 文件编码
	 * @throws IOException
	 */
	public static void writeLine(String path, String content, String encoding) throws IOException {
		File file = openFile(path);

		write(file, content + "\r\n", encoding == null || encoding.length() <= 0 ? ENCODING : encoding);
	}

	public static boolean createFolder(String folderPath) throws IOException {
		File myFilePath = new File(folderPath);
		if (!myFilePath.exists()) {
			myFilePath.mkdirs();
		}

		// Reports whether the folder exists afterwards, so true also covers a folder that was
		// already there.
		return myFilePath.exists();
	}

	/**
	 * 获取文件对象；若文件不存在，则创建文件夹和文件
	 * 
	 * @param path 文件路径
	 * @return 文件对象
	 * @throws IOException
	 */
	public static File openFile(String path) throws IOException {
		return openFile(path, false);
	}

	/**
	 * 获取文件对象；若文件不存在，则创建文件夹和文件
	 * 
	 * @param path 文件路径
	 * @param blnReNew 是否重新生成文件
	 * @return 文件对象
	 * @throws IOException
	 */
	public static File openFile(String path, Boolean blnReNew) throws IOException {
		synchronized (objLock) {
			File file = new File(path);
			if (!file.exists()) {
				File fileParent = file.getParentFile();
				if (fileParent != null && !fileParent.exists()) {
					fileParent.mkdirs();
				}
				file.createNewFile();
			} else if (blnReNew) {
				file.delete();
				file.createNewFile();
			}

			return file;
		}
	}

	public static String read(String fullpath, String encoding) throws IOException {
		StringBuilder printStr = new StringBuilder("");
		FileInputStream fis = null;
		InputStreamReader reader = null;

		try {
			// Trimming lets a blank encoding such as "  " fall back to ENCODING below.
			String str = encoding.trim();
			File file = new File(fullpath);
			// A missing file yields an empty string rather than an exception.
			if (!file.exists()) {
				return "";
			}
			fis = new FileInputStream(file);
			if (str != null && str.length() != 0) {
				reader = new InputStreamReader(fis, str);
			} else {
				reader = new InputStreamReader(fis, ENCODING);
			}
			char[] buffer = new char[1024];
			int n = 0;
			while (-1 != (n = reader.read(buffer, 0, buffer.length))) {
				printStr.append(buffer, 0, n);
			}

		} finally {
			if (reader != null) {
				reader.close();
			}
			if (fis != null) {
				fis.close();
			}

		}

		return printStr.toString();
	}

	/**
	 * 删除指定文件
	 * 
	 * @param path 文件路径
	 * @throws IOException
	 */
	public static void delete(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				return;
			}
			// For a directory, each child is removed, with subfolders emptied recursively first so
			// their own delete can succeed; the starting folder itself is left in place.
			File[] ff = file.listFiles();
			for (int i = 0; i < ff.length; i++) {
				File f = ff[i];
				if (f.isDirectory()) {
					delete(f.getAbsolutePath());
				}
				f.delete();
			}

		}
	}
	
	/**
     * 判断文件是否存在
     * 
     * @param path
     * @return
     * @throws IOException
     */
    public static Boolean exists(String path) throws IOException {
        return new File(path).exists();
    }

}
