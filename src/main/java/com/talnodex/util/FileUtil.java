/*
 * Mirrors the tree under from into to. listFileInDir walks a directory recursively and hands each
 * regular file to copy, which recreates the file's relative path under to. Start the walk with
 * from itself or with one of its subdirectories, because relative paths are cut from from's
 * absolute path.
 */
package com.talnodex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 from 目录下的文件（含子目录）拷贝到 to 目录下同样的位置
 */
public class FileUtil {
	private final File from;
	private final File to;

	public FileUtil(File from, File to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * 拷贝 dir（from 或其子目录）中的全部文件
	 */
	public void listFileInDir(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read, and such a
		// directory is skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				listFileInDir(file);
			} else {
				// Example: with from at /a/b, the file /a/b/c/d.txt gives "/c/d.txt", which is
				// copied to to/c/d.txt.
				String relative = file.getAbsolutePath().substring(from.getAbsolutePath().length());
				copy(file, new File(to, relative));
			}
		}
	}

	private void copy(File src, File dest) {
		// Parent directories are created first, and an existing destination file is overwritten.
		dest.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// I/O failures surface as an unchecked RuntimeException that names both paths.
			throw new RuntimeException("copy failed: " + src + " -> " + dest, e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				throw new RuntimeException("copy failed: " + src + " -> " + dest, e);
			}
		}
	}
}
