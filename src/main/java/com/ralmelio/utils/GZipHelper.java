/*
 * Inflates an in-memory gzip payload into a new byte array, reading it in 1024-byte chunks until
 * end of stream.
 */
package com.ralmelio.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * gzip解压助手类
 */
public class GZipHelper {

	/**
	 * 解压gzip数据
	 * 
	 * @param data gzip压缩的数据
	 * @return 解压后的数据
	 * @throws IOException 数据不是gzip格式或已截断
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		// The constructor reads the gzip header at once, so input that is not gzip throws here,
		// before the try.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally releases the stream even when truncated data throws midway.
			in.close();
		}
	}
}
