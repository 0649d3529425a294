/*
 * Makes sure a directory path exists, creating any missing parent directories.
 */
package com.talnodex.util;

import java.io.File;

/**
 * 文件目录操作
 */
public class FileOper {

	/**
	 * 目录不存在时逐级创建；返回目录是否存在
	 */
	public boolean checkDirExist(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
