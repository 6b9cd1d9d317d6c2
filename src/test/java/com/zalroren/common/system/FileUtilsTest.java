/*
 * Builds a small directory tree in a temporary folder and checks that it can be deleted
 * recursively and zipped into an archive. The archive check reads every zip entry back into a
 * name-to-content map and compares it with the two expected files, once for a plain target name
 * and once with a timestamp put in before the extension.
 */
package com.zalroren.common.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	/**
	 * Each test gets a fresh folder that JUnit removes afterwards, so trees made here never leak
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tree shape: data/a.txt holding A and data/sub/b.txt holding B; sub must exist before b.txt
	 * can be written.
	 */
	private File makeTree() throws Exception {
		final File dir = tmp.newFolder("data");
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "a.txt").toPath(), "A".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "sub/b.txt").toPath(), "B".getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	@Test
	public void deleteFileRemovesDirectoryTree() throws Exception {
		final File dir = makeTree();
		// deleteFile must remove a non-empty directory, including the nested sub folder and its
		// file.
		FileUtils.deleteFile(dir);
		assertFalse(dir.exists());
	}

	@Test
	public void archiveBackupZipsDirectoryWithAndWithoutTimestamp() throws Exception {
		final File dir = makeTree();
		final File out = tmp.newFolder("out");

		FileUtils.archiveBackup(dir.getPath(), new File(out, "backup.zip").getPath(), false);
		// Entry names are relative to the archived directory, so the folder name data does not
		// appear in them.
		assertEquals(expected(), read(new File(out, "backup.zip")));

		FileUtils.archiveBackup(dir.getPath(), new File(out, "stamped.zip").getPath(), true);
		// With the flag set, the target name stamped.zip becomes stamped_ followed by fourteen
		// digits before .zip, and exactly one such file must exist.
		final File[] stamped = out.listFiles((d, name) -> name.matches("stamped_\\d{14}\\.zip"));
		assertEquals(1, stamped.length);
		assertEquals(expected(), read(stamped[0]));
	}

	private static Map<String, String> expected() {
		final Map<String, String> entries = new HashMap<String, String>();
		entries.put("a.txt", "A");
		entries.put("sub/b.txt", "B");
		return entries;
	}

	/**
	 * Because the map must equal expected() exactly, the archive may hold no entry besides the two
	 * files, not even one for the sub directory.
	 */
	private static Map<String, String> read(final File zip) throws Exception {
		assertTrue(zip.isFile());
		final Map<String, String> entries = new HashMap<String, String>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			for (final ZipEntry entry : Collections.list(zipFile.entries())) {
				entries.put(entry.getName(), new String(zipFile.getInputStream(entry).readAllBytes(),
						StandardCharsets.UTF_8));
			}
		}
		return entries;
	}
}
