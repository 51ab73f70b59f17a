package com.eldero.common.util.security;

import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * <p>Writes a {@link BitMatrix} to {@link BufferedImage}, file or stream. Provides a
 * simple static interface to convert {@link BitMatrix} to a graphic file.
 * 
 */
public final class MatrixToImageWriter {

	/**
	 * Without instantiation.
	 */
	private MatrixToImageWriter() {
	}

	/**
	 * Shared by every overload that takes no config, so the output colors come from the
	 * MatrixToImageConfig defaults.
	 */
	private static final MatrixToImageConfig defaultConfig = new MatrixToImageConfig();

	/**
	 * Returns a Image representing the state of the input matrix.
	 * 
	 * @param matrix
	 *            the matrix to write
	 * @return a buffered image containing the matrix
	 */
	public static BufferedImage toBufferedImage(BitMatrix matrix) {
		return toBufferedImage(matrix, defaultConfig);
	}

	/**
	 * Returns a Image representing the state of the input matrix.
	 * 
	 * @param matrix
	 *            the matrix to write
	 * @param config
	 *            custom configuration specifies the on/off colors
	 * @return a buffered image containing the matrix
	 */
	public static BufferedImage toBufferedImage(BitMatrix matrix, MatrixToImageConfig config) {
		// The image has the same size as the matrix, one pixel per module; any scaling must be
		// done by the caller.
		int width = matrix.getWidth();
		int height = matrix.getHeight();

		// The image type comes from the config, so it must be able to hold the on and off colors
		// given as ARGB ints.
		BufferedImage image = new BufferedImage(width, height, config.a());
		int onColor = config.getPixelOnColor();
		int offColor = config.getPixelOffColor();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// setRGB takes packed ARGB values, so a color with alpha 0 renders as transparent
				// in image types that keep alpha.
				image.setRGB(x, y, matrix.get(x, y) ? onColor : offColor);
			}
		}
		return image;
	}

	/**
	 * Writes the matrix to a image file.
	 * 
	 * @param matrix
	 *            the matrix to write
	 * @param format
	 *            image format. for example, the png, jpg.
	 * @param file
	 *            the destination of the file.
	 * @throws IOException
	 *             if writes failure will cause this exception
	 */
	public static void writeToFile(BitMatrix matrix, String format, File file) throws IOException {
		writeToFile(matrix, format, file, defaultConfig);
	}

	/**
	 * Writes the matrix to a image file.
	 * 
	 * @param matrix
	 *            the matrix to write
	 * @param format
	 *            image format. for example, the png, jpg.
	 * @param file
	 *            the destination of the file.
	 * @param config
	 *            custom configuration specifies the on/off colors
	 * @throws IOException
	 *             if writes failure will cause this exception
	 */
	public static void writeToFile(BitMatrix matrix, String format, File file, MatrixToImageConfig config)
			throws IOException {
		BufferedImage image = toBufferedImage(matrix, config);
		// ImageIO.write returns false, instead of throwing, when no writer exists for the format,
		// so that case is turned into an IOException here.
		if (!ImageIO.write(image, format, file)) {
			throw new IOException("Could not write an image of format " + format + " to " + file);
		}
	}

	/**
	 * Writes the matrix to stream with the specify image format.
	 * 
	 * @param matrix
	 *            the matrix to write
	 * @param format
	 *            image format. for example, the png, jpg.
	 * @param stream
	 *            the stream to write the image.
	 * @throws IOException
	 *             if writes failure will cause this exception
	 */
	public static void writeToStream(BitMatrix matrix, String format, OutputStream stream) throws IOException {
		writeToStream(matrix, format, stream, defaultConfig);
	}

	/**
	 * Writes the matrix to stream with the specify image format.
	 * 
	 * @param matrix
	 *            the matrix to write
	 * @param format
	 *            image format. for example, the png, jpg.
	 * @param stream
	 *            the stream to write the image.
	 * @param config
	 *            custom configuration specifies the on/off colors
	 * @throws IOException
	 *             if writes failure will cause this exception
	 */
	public static void writeToStream(BitMatrix matrix, String format, OutputStream stream, MatrixToImageConfig config)
			throws IOException {
		BufferedImage image = toBufferedImage(matrix, config);
		// Same check as for files; the stream is left open for the caller to close.
		if (!ImageIO.write(image, format, stream)) {
			throw new IOException("Could not write an image of format " + format);
		}
	}

}
