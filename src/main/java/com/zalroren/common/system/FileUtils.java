package com.zalroren.common.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
			// listFiles returns null when the directory cannot be read; there is then nothing to
			// walk, and the delete below fails silently if the directory is not empty.
			File[] subFiles = delFile.listFiles();
			for (File file : subFiles == null ? new File[0] : subFiles) {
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
	 * @Description: 文件备份归档
	 * @param filePath 目标文件/或目录
	 * @param targetPath 输出目标文件路径
	 * @param withTimestamp 是否带时间戳
	 * @throws IOException
	 *             读取文件或写入归档失败
	 */
	public static void archiveBackup(String filePath, String targetPath,
			final boolean withTimestamp) throws IOException {
		if (withTimestamp) {
			// backup.zip -> backup_yyyyMMddHHmmss.zip
			final String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			final File target = new File(targetPath);
			final String name = target.getName();
			final int dotIndex = name.lastIndexOf('.');
			final String stamped = dotIndex > 0 ? name.substring(0, dotIndex) + "_" + timestamp
					+ name.substring(dotIndex) : name + "_" + timestamp;
			targetPath = new File(target.getParentFile(), stamped).getPath();
		}
		final File source = new File(filePath);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetPath))) {
			if (source.isDirectory()) {
				addToArchive(zos, source, "");
			} else {
				addToArchive(zos, source, source.getName());
			}
		}
	}

	private static void addToArchive(final ZipOutputStream zos, final File file,
			final String entryName) throws IOException {
		if (file.isDirectory()) {
			final File[] subFiles = file.listFiles();
			if (subFiles == null) {
				throw new IOException("Cannot list directory " + file);
			}
			for (final File subFile : subFiles) {
				addToArchive(zos, subFile, entryName.isEmpty() ? subFile.getName() : entryName
						+ "/" + subFile.getName());
			}
		} else {
			zos.putNextEntry(new ZipEntry(entryName));
			Files.copy(file.toPath(), zos);
			zos.closeEntry();
		}
	}

}
