/*
 * Writes a blank 200×100 PNG into a JUnit temporary folder, then checks that ImageHandle reads its
 * width, scales and saves it beside the source under a prefixed and suffixed name, crops a region,
 * and returns false when the target cannot be written.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ImageHandle：读出尺寸、缩放、裁剪并按前后缀命名保存
 */
public class ImageHandleScaleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scaleAndCropSavedBesideSource() throws Exception {
		File src = new File(tmp.getRoot(), "pic.png");
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", src);

		ImageHandle handle = ImageHandle.getInstance(src);
		assertEquals(200, handle.getWidth());
		handle.setScale(0.5);
		handle.setPrefix("s_");
		handle.setSuffix("_t");
		assertTrue(handle.save());
		// The saved name is prefix, base name, suffix and the source's extension: "s_" + "pic" +
		// "_t" + ".png".
		BufferedImage scaled = ImageIO.read(new File(tmp.getRoot(), "s_pic_t.png"));
		// A scale of 0.5 halves both sides: 200 becomes 100 wide and 100 becomes 50 high.
		assertEquals(100, scaled.getWidth());
		assertEquals(50, scaled.getHeight());

		ImageHandle crop = ImageHandle.getInstance(src);
		crop.setCut(10, 10, 40, 30);
		crop.setSize(40, 30);
		BufferedImage cut = crop.toBufferedImage();
		assertEquals(40, cut.getWidth());
		assertEquals(30, cut.getHeight());
		// a destination that can't be written is reported
		assertFalse(crop.save(new File(src, "out.png")));
	}
}
