/*
 * Draws a BitMatrix as a BufferedImage with one pixel per matrix cell, and can write it through
 * ImageIO to a file or a stream. Each overload without a config uses one shared default config,
 * which is black on white. Every write path first builds the image with toBufferedImage. It then
 * raises IOException when ImageIO finds no writer for the requested format.
 */
package com.eldero.common.util.security;

import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public final class MatrixToImageWriter {
	private static final MatrixToImageConfig DEFAULT_CONFIG = new MatrixToImageConfig();

	/**
	 * The private constructor keeps the class from being instantiated outside itself, so only the
	 * static methods are reachable.
	 */
	private MatrixToImageWriter() {
	}

	public static BufferedImage toBufferedImage(BitMatrix matrix) {
		return toBufferedImage(matrix, DEFAULT_CONFIG);
	}

	public static BufferedImage toBufferedImage(BitMatrix matrix, MatrixToImageConfig config) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		BufferedImage image = new BufferedImage(width, height, config.getColorModel());
		int onColor = config.getPixelOnColor();
		int offColor = config.getPixelOffColor();

		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				// Pixel (x, y) gets onColor where the matrix bit is set and offColor otherwise.
				// For example, with the default config, a 2x2 matrix with only (0,0) set gives one
				// black pixel and three white ones.
				image.setRGB(x, y, matrix.get(x, y) ? onColor : offColor);
			}
		}

		return image;
	}

	public static void writeToFile(BitMatrix matrix, String format, File file) throws IOException {
		writeToFile(matrix, format, file, DEFAULT_CONFIG);
	}

	public static void writeToFile(BitMatrix matrix, String format, File file, MatrixToImageConfig config) throws IOException {
		BufferedImage image = toBufferedImage(matrix, config);
		// ImageIO.write returns false instead of throwing when no writer handles the format, so
		// that case is turned into an IOException that names the format and the file.
		if (!ImageIO.write(image, format, file)) {
			throw new IOException(new StringBuilder().append("Could not write an image of format ").append(format).append(" to ").append(file).toString());
		}
	}

	public static void writeToStream(BitMatrix matrix, String format, OutputStream stream) throws IOException {
		writeToStream(matrix, format, stream, DEFAULT_CONFIG);
	}

	public static void writeToStream(BitMatrix matrix, String format, OutputStream stream, MatrixToImageConfig config) throws IOException {
		BufferedImage image = toBufferedImage(matrix, config);
		if (!ImageIO.write(image, format, stream))
			throw new IOException(new StringBuilder().append("Could not write an image of format ").append(format).toString());
	}
}
