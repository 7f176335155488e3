/*
 * Copies a stream into a file through an 8 KB buffer, and opens a file as a buffered stream. The
 * nested finally blocks close the output and then the input, even when the copy fails or the file
 * can't be opened.
 */
package com.melrovia.apps.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	private static final int BUFFER_SIZE = 8 * 1024;

	private StreamUtils() {
	}

	/**
	 * Copies the whole stream into the file, replacing it, and closes both. Throws on any failure.
	 */
	public static void StreamToFile(InputStream _is, String _filePath) throws IOException {
		try {
			OutputStream os = new FileOutputStream(_filePath);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				while ((len = _is.read(buffer)) != -1)
					os.write(buffer, 0, len);
			} finally {
				os.close();
			}
		} finally {
			_is.close();
		}
	}

	/**
	 * The caller owns the returned stream and must close it.
	 */
	public static InputStream fileToStream(String _filePath) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(_filePath));
	}
}
