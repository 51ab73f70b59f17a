/*
 * Exercises ZipUtil and RarFile on archives built inside a temporary folder. These are password
 * and plain zips made from a small tree, hand-written zips with an entry that escapes the target
 * and one of a disallowed type, and a RAR assembled byte by byte in storedRar. A web root is set
 * up once, and only if none is set yet, because the type check reads its upload configuration from
 * there.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.common.BaseInfo;
import com.eldero.common.TestWebRoot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ZipUtil：带密码压缩/解压、读条目、删除条目、拒绝目标目录之外的条目、按文件类型过滤；RarFile.unRar
 */
public class ArchiveZipRarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void webRoot() {
		// FileTypeChecker 从 web 根目录读上传类型配置
		if (BaseInfo.getRealPath() == null) {
			BaseInfo.initWithPath(TestWebRoot.copy(ArchiveZipRarTest.class), "");
		}
	}

	private File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// Parent folders are created so nested names like sub/b.txt can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void zipWithPasswordRoundTripReadAndRemove() throws Exception {
		File src = tmp.newFolder("src");
		write(src, "a.txt", "甲");
		write(src, "sub/b.txt", "乙");
		File zip = new File(tmp.getRoot(), "p.zip");
		ZipUtil.zipWithPassword(src, zip, "pw");

		File out = new File(tmp.getRoot(), "out");
		ZipUtil.unzip(zip, out, false, "pw");
		// Unzipping keeps the source folder's name, so the entries land under out/src.
		assertEquals("乙", new String(Files.readAllBytes(new File(out, "src/sub/b.txt").toPath()), StandardCharsets.UTF_8));

		File plain = new File(tmp.getRoot(), "plain.zip");
		ZipUtil.zip(src, plain, null);
		assertEquals("甲", ZipUtil.getFileContent(plain, "a.txt"));
		ZipUtil.removeFile(plain, "a.txt");
		// removeFile rewrites the plain zip, so the removed entry is gone while its sibling still
		// reads back.
		assertNull(ZipUtil.getFileContent(plain, "a.txt"));
		assertEquals("乙", ZipUtil.getFileContent(plain, "sub/b.txt"));
	}

	@Test
	public void unzipRefusesEntryOutsideTargetAndFiltersTypes() throws Exception {
		File zip = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("ok.txt"));
			zos.write('1');
			// The ../ entry would resolve to t/evil.txt, one level above the target.
			zos.putNextEntry(new ZipEntry("../evil.txt"));
			zos.write('2');
		}
		File target = new File(tmp.getRoot(), "t/inner");
		ZipUtil.unzip(zip, target, false);
		assertFalse(new File(tmp.getRoot(), "t/evil.txt").exists());
		// Even the valid ok.txt is absent, so an archive with an escaping entry leaves nothing in
		// the target.
		assertFalse(new File(target, "ok.txt").exists());

		// 不合法的类型在解压前从压缩包中删掉
		File jsp = new File(tmp.getRoot(), "jsp.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jsp))) {
			zos.putNextEntry(new ZipEntry("shell.jsp"));
			zos.write('3');
			zos.putNextEntry(new ZipEntry("note.txt"));
			zos.write('4');
		}
		ZipUtil.unzip(jsp, target, true);
		assertFalse(new File(target, "shell.jsp").exists());
		// The jsp entry is deleted from the archive itself, not only skipped during extraction.
		assertNull(ZipUtil.getFileContent(jsp, "shell.jsp"));
	}

	@Test
	public void unRarExtractsStoredEntriesInsideTarget() throws Exception {
		File rar = new File(tmp.getRoot(), "a.rar");
		// Both entries share one body, and the backslash-separated names give one nested path and
		// one that climbs out of the target.
		Files.write(rar.toPath(), storedRar(new String[] { "dir\\r.txt", "..\\up.txt" }, "rar-body"));
		File out = new File(tmp.getRoot(), "r/out");
		assertTrue(RarFile.unRar(rar.getPath(), out.getPath(), false));
		assertEquals("rar-body", new String(Files.readAllBytes(new File(out, "dir/r.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(tmp.getRoot(), "r/up.txt").exists());
		// A path that was never written here makes unRar report false.
		assertFalse(RarFile.unRar(new File(tmp.getRoot(), "a.zip").getPath(), out.getPath()));
	}

	/**
	 * 按 RAR 2.x 格式拼出只含"存储"(不压缩)条目的压缩包
	 */
	private static byte[] storedRar(String[] names, String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00 });
		block(out, 0x73, 0, new byte[6]);
		CRC32 crc = new CRC32();
		// The CRC is computed once over the shared body and reused for every entry.
		crc.update(data);
		for (String name : names) {
			byte[] n = name.getBytes(StandardCharsets.US_ASCII);
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			le(h, data.length, 4); // PACK_SIZE
			le(h, data.length, 4); // UNP_SIZE
			h.write(2); // HOST_OS: win32
			le(h, crc.getValue(), 4);
			le(h, 0x21000000L, 4); // FTIME
			h.write(20); // UNP_VER
			h.write(0x30); // METHOD: store
			le(h, n.length, 2);
			le(h, 0x20, 4); // ATTR
			h.write(n);
			// Each entry header goes through block for its CRC and size prefix, and the
			// uncompressed body follows right after it.
			block(out, 0x74, 0x8000, h.toByteArray());
			out.write(data);
		}
		return out.toByteArray();
	}

	private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) throws Exception {
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		h.write(type);
		le(h, flags, 2);
		// The header size counts seven fixed bytes (CRC 2, type 1, flags 2, size 2) plus the rest,
		// so six rest bytes give 13.
		le(h, 7 + rest.length, 2);
		h.write(rest);
		CRC32 crc = new CRC32();
		crc.update(h.toByteArray());
		// Only the low 16 bits of the CRC32 are written, little-endian, ahead of the header bytes
		// they cover.
		le(out, crc.getValue(), 2);
		out.write(h.toByteArray());
	}

	private static void le(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++) {
			// Writes the n lowest bytes of v, least significant first: v = 0x1234 with n = 2
			// writes 0x34, then 0x12.
			out.write((int) (v >>> (8 * i)) & 0xff);
		}
	}
}
