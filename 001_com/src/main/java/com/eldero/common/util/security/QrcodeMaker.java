/*
 * Renders QR codes as PNG images with ZXing. Every public drawLogoQRCode overload funnels into
 * draw, which encodes the content into a bit matrix and trims it to the code plus a configurable
 * margin. It then colours and rescales the matrix to the configured size, optionally pastes a
 * centred logo and a caption strip, and writes the result to a file, a stream or a servlet
 * response. Sizes, colours, font settings and hints live in instance fields that constructors and
 * setters fill, so they must be set before drawing. Exceptions raised while encoding or writing
 * are logged, not thrown.
 */
package com.eldero.common.util.security;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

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

public class QrcodeMaker {
    private Log log = LogFactory.getInstance(getClass());
    /**
     * ARGB ints in the format getIntFromColor builds; for example getIntFromColor(0, 0, 0) gives
     * 0xFF000000, which is this value.
     */
    private int color = -16777216;
    private int bgColor = -1;
    /**
     * Quiet-zone width in matrix modules that withMargin adds around the trimmed code, separate
     * from the encoder MARGIN hint.
     */
    private int margin = 0;
    private int width = 100;
    private int height = 100;
    private int fontSize = 12;
    /**
     * Pixel height of the caption strip added below the code; it is not measured from the font.
     */
    private int fontHeight = 12;
    private Color fontColor = Color.BLACK;
    private int fontMargin = 0;


    @SuppressWarnings("serial")
    private Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>() {
    {
        put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);// 容错等级
        put(EncodeHintType.CHARACTER_SET, "utf-8");// 设置编码
        put(EncodeHintType.MARGIN, 0);// 设置边距
    }};
    /**
     * Adds or overrides a hint in the shared map, so it affects every later draw on this instance.
     */
    public void addParam(EncodeHintType type, Object value) {
        hints.put(type, value);
    }

    public QrcodeMaker() {

    }

    public QrcodeMaker(int size) {
        this.width = size;
        this.height = size;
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

    public void drawLogoQRCode(String content, String info, HttpServletResponse response) {
        drawLogoQRCode(content, info, null, response);
    }

    /**
     * Sets the PNG content type before the body is written and closes the response stream in
     * finally; the OutputStream overloads leave closing to the caller.
     */
    public void drawLogoQRCode(String content, String info, File logoFile, HttpServletResponse response) {
        response.setContentType("image/png");
        response.setHeader("cache", "no-cache");
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            draw(content, info, logoFile, null, out);
        } catch (Exception e) {
            log.error("drawLogoQRCode error", e);
        }
        finally {
            if (out!=null)
                IOUtils.closeQuietly(out);
        }
    }

    public void drawLogoQRCode(String content, OutputStream stream) {
        drawLogoQRCode(content, null, stream);
    }

    public void drawLogoQRCode(String content, String info, OutputStream stream) {
        drawLogoQRCode(content, info, null, stream);
    }

    public void drawLogoQRCode(String content, String info, File logoFile, OutputStream stream) {
        draw(content, info, logoFile, null, stream);
    }

    public void drawLogoQRCode(String content, File codeFile) {
        drawLogoQRCode(content, null, codeFile);
    }

    public void drawLogoQRCode(String content, String info, File codeFile) {
       drawLogoQRCode(content, info, null, codeFile);
    }

    /**
     * Passing a null stream makes draw write only to codeFile.
     */
    public void drawLogoQRCode(String content, String info, File logoFile, File codeFile) {
        draw(content, info, logoFile, codeFile, null);
    }

    private void draw(String content, String info, File logoFile, File codeFile, OutputStream stream) {
        BufferedImage codeImage = null;
        int logoWidth = 0, logoHeight = 0;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // The encoder may pad the matrix out to the requested size; withMargin then cuts it
            // back to the code's enclosing rectangle.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            bitMatrix = withMargin(bitMatrix);
            MatrixToImageConfig config = new MatrixToImageConfig(color, bgColor);
            BufferedImage codeImage_temp = MatrixToImageWriter.toBufferedImage(bitMatrix, config);
            // The trimmed matrix is smaller than width x height, so it is scaled up to exactly
            // that size, possibly by a non-integer factor.
            codeImage = zoomInImage(codeImage_temp, width, height);
            if(logoFile!=null && logoFile.exists()) {
                Graphics2D g = codeImage.createGraphics();
                BufferedImage logoImage = ImageIO.read(logoFile);
                logoWidth = logoImage.getWidth();
                logoHeight = logoImage.getHeight();
                // Each side is capped at a third independently, so aspect ratio can change; for
                // example, with width 300 and a 150x80 logo, the logo is drawn 100x80 at x=100.
                if(logoWidth>width/3) {
                    logoWidth = width/3;
                }
                if(logoHeight>height/3) {
                    logoHeight = height/3;
                }
                int x = (width - logoWidth)/2;
                int y = (height - logoHeight)/2;
                g.drawImage(logoImage, x, y, logoWidth, logoHeight, null);
                g.dispose();
                logoImage.flush();
            }
            if(StringUtils.isNotEmpty(info)) {
                // For example, height 100, fontHeight 12 and fontMargin 0 give a 112-pixel canvas;
                // the ARGB strip below the code is left unfilled, so it stays transparent.
                int backImageHeight = height + fontHeight + fontMargin * 2;
                BufferedImage backCodeImage = new BufferedImage(width, backImageHeight, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = backCodeImage.createGraphics();
                g2.drawImage(codeImage, 0, 0, width, height, null);
                g2.setColor(fontColor);
                Font font = new Font("宋体", Font.PLAIN, fontSize);
                g2.setFont(font);
                FontMetrics fm = g2.getFontMetrics();
                int fontWidth = fm.stringWidth(info);
                // Centres the text by its measured width; the baseline in that example sits at
                // 110, two pixels above the canvas bottom.
                g2.drawString(info, (width - fontWidth) / 2, height + fontHeight + fontMargin-2);
                g2.dispose();
                backCodeImage.flush();
                codeImage = backCodeImage;
            }
            codeImage.flush();
            // A file target takes precedence over a stream; with both null the image is built but
            // not written.
            if(codeFile!=null) {
                ImageIO.write(codeImage, "png", codeFile);
            } else if(stream!=null) {
                ImageIO.write(codeImage, "png", stream);
            }
        } catch (Exception e) {
            log.error("drawLogoQRCode error", e);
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
     * rec holds left, top, width and height of the set bits; for example, with rec {20,20,60,60}
     * and margin 4, the result is 68x68 and source module (20,20) lands at (4,4).
     */
    private BitMatrix withMargin(BitMatrix input) {
        int margin2 = margin * 2;
        int[] rec = input.getEnclosingRectangle();
        int resWidth = rec[2] + margin2;
        int resHeight = rec[3] + margin2;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = margin; i < resWidth - margin; i++) {
            for (int j = margin; j < resHeight - margin; j++) {
                if (input.get(i - margin + rec[0], j - margin + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    /**
     * Public helper that redraws the image at the given size with default interpolation, keeping
     * the source image type.
     */
    public BufferedImage zoomInImage(BufferedImage originalImage, int width, int height) {
        BufferedImage newImage = new BufferedImage(width, height, originalImage.getType());
        Graphics g = newImage.getGraphics();
        g.drawImage(originalImage, 0, 0, width, height, null);
        g.dispose();
        return newImage;
    }

    /**
     * Packs components into an opaque ARGB int; masking keeps each to 8 bits, so (255,0,0) gives
     * 0xFFFF0000 and an R of 256 becomes 0.
     */
    public static int getIntFromColor(int R, int G, int B) {
        R = (R << 16) & 0x00FF0000;
        G = (G << 8) & 0x0000FF00;
        B = B & 0x000000FF;
        return 0xFF000000 | R | G | B;
    }
}
