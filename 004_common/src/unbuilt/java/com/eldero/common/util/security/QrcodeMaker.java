/*
 * Renders QR codes as PNG to a servlet response, an output stream or a file. Size, colours,
 * margin, caption font and ZXing hints are instance fields set by constructors and setters. Every
 * drawLogoQRCode overload funnels into renderQRCode. renderQRCode encodes the content, crops the
 * matrix to the code plus margin and scales it to width by height. It can paste a logo in the
 * centre and add a caption band below. Rendering errors are logged rather than thrown, so callers
 * get no failure signal.
 */
package com.eldero.common.util.security;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.eldero.common.util.log.LogWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 带logo的二维码生成工具
 * 
 */
public class QrcodeMaker {

	/**
	 * 二维码颜色
	 */
	private int color = -0x1000000;//0xFF000000
	/**
	 * 背景颜色
	 */
	private int bgColor = -0x1;//0xFFFFFFFF
	/**
	 * 空白边距
	 */
	private int margin = 0;
	/**
	 * 图像宽度
	 */
	private int width = 100;
	/**
	 * 图像高度
	 */
	private int height = 100;
	/**
	 * 文字大小
	 */
	private int fontSize = 12;
	/**
	 * 文字高度
	 */
	private int fontHeight = 12;
	/**
	 * 文字颜色
	 */
	private Color fontColor = Color.BLACK;
	/**
	 * 二维码与文字边距
	 */
	private int fontMargin = 0;
	/**
	 * 二维码编码参数
	 */
	private Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>() {{
		// Level H error correction lets the code still scan with its centre covered by a logo.
		// MARGIN 0 drops ZXing's quiet zone, and addMargin later adds the configurable margin
		// instead.
		put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		put(EncodeHintType.CHARACTER_SET, "utf-8");
		put(EncodeHintType.MARGIN, 0);
	}};
	
	/**
	 * Writes into whichever map is current; after setHints that is the caller's own map.
	 */
	public void addParam(EncodeHintType key, Object val) {
		hints.put(key, val);
	}
	
	public QrcodeMaker() {
	}
	
	public QrcodeMaker(int width) {
		this.width = width;
		this.height = width;
	}
	
	public QrcodeMaker(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public QrcodeMaker(int width, int height, int color, int bgColor) {
		this.width = width;
		this.height = height;
		this.color = color;
		this.bgColor = bgColor;
	}
	
	public void drawLogoQRCode(String content, HttpServletResponse response) {
		drawLogoQRCode(content, null, response);
	}
	
	public void drawLogoQRCode(String content, String text, HttpServletResponse response) {
		drawLogoQRCode(content, text, null, response);
	}
	
	public void drawLogoQRCode(String content, String text, File logoFile, HttpServletResponse response) {
		response.setContentType("image/png");
		response.setHeader("cache", "no-cache");
		ServletOutputStream os = null;
		try {
			os = response.getOutputStream();
			// The stream is closed in finally even if rendering fails, after the content type and
			// header are already set.
			renderQRCode(content, text, logoFile, null, os);
		} catch (Exception e) {
			LogWriter.error("drawLogoQRCode error", e);
		} finally {
			if (os != null) {
				IOUtils.closeQuietly(os);
			}
		}
	}
	
	public void drawLogoQRCode(String content, OutputStream os) {
		drawLogoQRCode(content, null, os);
	}
	
	public void drawLogoQRCode(String content, String text, OutputStream os) {
		drawLogoQRCode(content, text, null, os);
	}
	
	public void drawLogoQRCode(String content, String text, File logoFile, OutputStream os) {
		renderQRCode(content, text, logoFile, null, os);
	}
	
	public void drawLogoQRCode(String content, File outputFile) {
		drawLogoQRCode(content, null, outputFile);
	}
	
	public void drawLogoQRCode(String content, String text, File outputFile) {
		drawLogoQRCode(content, text, null, outputFile);
	}
	
	public void drawLogoQRCode(String content, String text, File logoFile, File outputFile) {
		renderQRCode(content, text, logoFile, outputFile, null);
	}
	
	private void renderQRCode(String content, String text, File logoFile, File outputFile, OutputStream os) {
		try {
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bm = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// Cropping removes any padding ZXing added around the code, so the drawn border comes
			// only from margin.
			bm = addMargin(bm);
			// The cropped image is scaled back to width by height, so changing margin changes the
			// code's proportion but not the output size.
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bm, new MatrixToImageConfig(this.color, this.bgColor));
			// 缩放到指定尺寸
			image = zoomInImage(image, this.width, this.height);

			//插入logo
			if (logoFile != null && logoFile.exists()) {
				Graphics2D g = image.createGraphics();
				BufferedImage logoImage = ImageIO.read(logoFile);
				int logoWidth = logoImage.getWidth();
				int logoHeight = logoImage.getHeight();
				// Each side is capped at a third of the code size: a 200×200 logo on a 300×300
				// code is drawn 100×100 at x = y = (300 - 100) / 2 = 100.
				if (logoWidth > width / 3) {
					logoWidth = width / 3;
				}
				if (logoHeight > height / 3) {
					logoHeight = height / 3;
				}
				int logoX = (width - logoWidth) / 2;
				int logoY = (height - logoHeight) / 2;
				g.drawImage(logoImage, logoX, logoY, logoWidth, logoHeight, null);
				g.dispose();
				logoImage.flush();
			}
			//插入二维码名称
			if (StringUtils.isNotEmpty(text)){
				// The caption canvas adds fontHeight plus fontMargin above and below the text,
				// giving 100 + 12 + 0 = 112 with the defaults. Being ARGB, it leaves the space
				// around the text transparent.
				BufferedImage textImage = new BufferedImage(width, height + fontHeight + fontMargin * 2, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = textImage.createGraphics();
				g.drawImage(image, 0, 0, width, height, null);
				g.setColor(fontColor);
				g.setFont(new Font("宋体", Font.PLAIN, fontSize));
				FontMetrics fontMetrics = g.getFontMetrics();
				int textWidth = fontMetrics.stringWidth(text);
				// The caption is centred; one wider than width gets a negative x and is clipped at
				// both edges.
				int textX = (width - textWidth) / 2 ;
				// drawString places the text baseline here: with the defaults, y = 100 + 12 + 0 -
				// 2 = 110 on a 112-pixel-high canvas.
				int textY = height + fontHeight + fontMargin - 2;
				g.drawString(text, textX, textY);
				g.dispose();
				textImage.flush();
				image = textImage;
			}
			image.flush();
			// outputFile takes priority over os; if both are null, the image is built and then
			// discarded.
			if (outputFile != null) {
				ImageIO.write(image, "png", outputFile);
			} else if (os != null) {
				ImageIO.write(image, "png", os);
			}
		} catch (Exception e) {
			LogWriter.error("drawLogoQRCode error", e);
		} 
	}
	
	public void setColor(int color) {
		this.color = color;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setFontHeight(int fontHeight) {
		this.fontHeight = fontHeight;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public void setHints(Map<EncodeHintType, Object> hints) {
		this.hints = hints;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setFontMargin(int fontMargin) {
		this.fontMargin = fontMargin;
	}

    /**
     * 添加白边
     */
    private BitMatrix addMargin(BitMatrix matrix) {
        int tempM = margin * 2;
        //获取二维码图案的属性
        int[] rec = matrix.getEnclosingRectangle();
        // The new size is the enclosing rectangle plus the margin on both sides plus one. A
        // 100-wide rectangle with margin 5 gives 111 columns; the loop copies into columns 5 to
        // 105 and leaves the border cells clear.
        int resWidth = rec[2] + tempM + 1;
        int resHeight = rec[3] + tempM + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);// 裁剪后的图案
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) {   //循环，将二维码图案绘制到新的bitMatrix中
            for (int j = margin; j < resHeight - margin; j++) {
                if (matrix.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }
    
    /**
     * 将图像缩放到指定尺寸
     *
     * @param img    要缩放的图像
     * @param newW   新图像的宽度
     * @param newH   新图像的高度
     * @return 缩放图像
     */
    public BufferedImage zoomInImage(BufferedImage img, int newW, int newH) {
        // The scaled image keeps the source image's type and does not read any fields.
        BufferedImage newImg = new BufferedImage(newW, newH, img.getType());
        Graphics g = newImg.getGraphics();
        g.drawImage(img, 0, 0, newW, newH, null);
        g.dispose();
        return newImg;
    }
    
}
