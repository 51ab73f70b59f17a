/*
 * Holds the on and off pixel colours and the image type that MatrixToImageWriter uses when drawing
 * a BitMatrix. The no-argument form gives opaque black on opaque white.
 */
package com.eldero.common.util.security;

public final class MatrixToImageConfig {
	/**
	 * These are ARGB ints: -16777216 is 0xFF000000, opaque black, and -1 is 0xFFFFFFFF, opaque
	 * white.
	 */
	public static final int BLACK = -16777216;
	public static final int WHITE = -1;
	private int pixelOnColor;
	private int pixelOffColor;
	/**
	 * Passed to the BufferedImage constructor as the image type; 2 is BufferedImage.TYPE_INT_ARGB,
	 * so the alpha of the colours is kept.
	 */
	private int colorModel = 2;

	public MatrixToImageConfig() {
		this(BLACK,WHITE);
	}

	public MatrixToImageConfig(int onColor, int offColor) {
		this.pixelOnColor = onColor;
		this.pixelOffColor = offColor;
	}

	public int getPixelOnColor() {
		return this.pixelOnColor;
	}

	public int getPixelOffColor() {
		return this.pixelOffColor;
	}

	/**
	 * Package-private, so only classes in this package, such as MatrixToImageWriter, read it.
	 */
	int getColorModel() {
		return this.colorModel;
	}

	public void setColorModel(int colorModel) {
		this.colorModel = colorModel;
	}
}
