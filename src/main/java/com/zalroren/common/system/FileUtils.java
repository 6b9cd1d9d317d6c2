package com.zalroren.common.system;

import java.io.File;

/**
 * @ClassName: FileUtils
 * @Description: 系统文件相关工具类
 */
public class FileUtils {

	private FileUtils() {

	}

	/**
	 * 
	 * @Description: 删除文件，若为目录则递归删除其内容
	 * @param delFile
	 *            要删除的文件或目录
	 */
	public static void deleteFile(File delFile) {
		if (delFile == null) {
			return;
		}
		if (!delFile.exists()) {
			return;
		}
		if (delFile.isDirectory()) {
			// listFiles returns null when the directory cannot be read, and the loop then throws
			// NullPointerException.
			File[] subFiles = delFile.listFiles();
			for (File file : subFiles) {
				deleteFile(file);
			}
			// Children are deleted first, because File.delete fails on a directory that is not
			// empty; delete results are not checked, so a failure is silent.
			delFile.delete();
		} else {
			delFile.delete();
		}
	}

	/**
	 * 
	 * @Description: 文件备份归档（当前为空实现）
	 * @param filePath 目标文件/或目录
	 * @param targetPath 输出目标文件路径
	 * @param withTimestamp 是否带时间戳
	 */
	public static void archiveBackup(String filePath, String targetPath,
			final boolean withTimestamp) {
	}

}
