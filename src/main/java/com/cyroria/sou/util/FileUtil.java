/*
 * Reads a whole text file into one string.
 */
package com.cyroria.sou.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {
	private static final String	TAG	= FileUtil.class.getSimpleName();

	/**
	 * @Title: readFile
	 * @Description: 读取文件，文件不存在时返回null
	 */
	public static String readFile(File file) {
		String fileContent = null;
		// A missing file gives null rather than an empty string.
		if (!file.exists())
			return fileContent;

		StringBuffer buffer = new StringBuffer();
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			// Bytes are decoded with the platform's default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fileInputStream));
			String readString;
			// readLine drops line terminators, so lines are joined with nothing between them; for
			// example, lines "a" and "b" read as "ab".
			while ((readString = reader.readLine()) != null) {
				buffer.append(readString);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException, the text read so far is still returned.
		fileContent = buffer.toString();
		return fileContent;
	}
}
