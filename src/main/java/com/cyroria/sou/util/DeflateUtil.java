/*
 * Compresses a byte array with a default Deflater and returns the compressed bytes, or returns the
 * input itself if deflation throws.
 */
package com.cyroria.sou.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * @ClassName: DeflateUtil
 * @Description: Android deflate工具类，压缩失败时返回原数据
 */
public final class DeflateUtil {
	public static byte[] deflate(byte[] input) {
		byte[] output = input;

		// input must not be null, because setInput runs before the try.
		final Deflater deflater = new Deflater();
		deflater.reset();
		deflater.setInput(input);
		deflater.finish();

		final ByteArrayOutputStream bos = new ByteArrayOutputStream(
				input.length);

		try {
			final byte[] buf = new byte[1024];
			// Output is drained 1024 bytes at a time until the deflater reports finished, which
			// the finish() call above makes reachable.
			while (!deflater.finished()) {
				final int count = deflater.deflate(buf);
				bos.write(buf, 0, count);
			}

			output = bos.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		deflater.end();

		return output;

	}
}
