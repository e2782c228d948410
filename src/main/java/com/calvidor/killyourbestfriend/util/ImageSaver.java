/*
 * Writes the whole byte array to the file, replacing what was there. An IOException is only
 * logged, so the caller is not told the save failed.
 */
package com.calvidor.killyourbestfriend.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the picture the camera handed over to a file.
 */
public final class ImageSaver {

	public static void save(byte[] data, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			Logger.log("Could not save " + file + ": " + e);
		}
	}
}
