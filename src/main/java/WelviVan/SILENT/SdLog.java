/*
 * Creates and removes empty n.txt marker files below /sdcard/Uva_Camera/: SetFolder makes the
 * folder path and the file, and DeleatFile tries n.txt in every entry of the root.
 */
package WelviVan.SILENT;

import java.io.File;
import java.io.IOException;

/** Keeps numbered files on the SD card under /sdcard/Uva_Camera/, each in a folder of its own. */
public class SdLog {

	private static final String PATH = "/sdcard/Uva_Camera/";

	// Makes the folder and puts file n in it.
	public static void SetFolder(String folder, int n) {
		File dir = new File(PATH + folder);
		dir.mkdirs();
		try {
			new File(dir, n + ".txt").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Removes file n from whichever folder holds it.
	public static void DeleatFile(int n) {
		File[] dirs = new File(PATH).listFiles();
		// listFiles gives null when the root is missing or unreadable.
		if (dirs == null) return;
		for (File dir : dirs) {
			new File(dir, n + ".txt").delete();
		}
	}
}
