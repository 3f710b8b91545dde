/*
 * Measures disk usage of one file, or of a directory tree, and converts it to B, KB, MB or GB.
 * getFilesSize walks the tree recursively and adds up file lengths. getFileOrFilesSize divides by
 * 1024 to the needed power and rounds half up to two decimals.
 */
package com.renretia.util;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtil {
	private static final int SIZETYPE_KB = 2;
	private static final int SIZETYPE_MB = 3;
	private static final int SIZETYPE_GB = 4;

	/**
	 * Size of a file, or of everything under a directory, in the unit sizeType names (1 B, 2 KB,
	 * 3 MB, 4 GB), rounded to two decimals. A missing path gives 0.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		// A missing path is not a directory, and File.length gives 0 for it.
		long size = file.isDirectory() ? getFilesSize(file) : file.length();
		double value;
		switch (sizeType) {
			case SIZETYPE_KB:
				value = size / 1024.0;
				break;
			case SIZETYPE_MB:
				value = size / 1048576.0;
				break;
			case SIZETYPE_GB:
				value = size / 1073741824.0;
				break;
			default:
				// Any sizeType other than 2, 3 or 4, not only 1, yields bytes.
				value = size;
				break;
		}
		// Example: 1,572,864 bytes with sizeType 3 gives 1.5 MB, which is returned as 1.5.
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long getFilesSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable directory or an I/O error, and such a directory
		// counts as 0 bytes.
		if (files == null) {
			return 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFilesSize(f) : f.length();
		}
		return size;
	}
}
