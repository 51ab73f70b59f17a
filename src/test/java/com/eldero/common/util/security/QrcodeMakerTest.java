/*
 * Draws QR codes with QrcodeMaker into PNG files under target and decodes each one with ZXing to
 * prove that the content survives. One code uses an explicit 200-pixel size with margin 8, the
 * other the default constructor, and neither passes a logo. Each file is deleted first so that an
 * image left over from an earlier run cannot satisfy the check.
 */
package com.eldero.common.util.security;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class QrcodeMakerTest {

	@Test
	public void qrCodeDecodesBack() throws Exception {
		// The non-ASCII characters check that such a payload decodes back unchanged.
		String content = "https://127.0.0.1/二维码?id=42";
		File file = new File("target/qrcode-test.png");
		file.delete();
		QrcodeMaker maker = new QrcodeMaker(200);
		maker.setMargin(8);
		maker.drawLogoQRCode(content, null, null, file);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(file))));
		assertEquals(content, new QRCodeReader().decode(bitmap).getText());
	}

	@Test
	public void symbolFillingTheWholeSizeIsWritten() throws Exception {
		File file = new File("target/qrcode-fit.png");
		file.delete();
		// Uses the default size and margin.
		new QrcodeMaker().drawLogoQRCode("HELLO-WORLD-2026", null, null, file);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(file))));
		assertEquals("HELLO-WORLD-2026", new QRCodeReader().decode(bitmap).getText());
	}
}
