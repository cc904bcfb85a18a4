/*
 * Decompresses a gzip byte array fully into memory.
 */
package com.obtezo.appStatistics.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * @ClassName: ZipUtil
 * @Description: 解压服务器以gzip压缩的数据
 *
 */
public class ZipUtil {

	public static byte[] uncompress(byte[] data) throws IOException {
		// The constructor reads the gzip header, so non-gzip input throws an IOException here.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// Copies 1024 bytes at a time until read returns -1.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
