/*
 * Loads an image from a file, path, stream or BufferedImage into a Thumbnailator builder, lets
 * callers queue size, scale, crop, rotation, format and watermark settings on it, and writes the
 * result to a file, stream or BufferedImage. Each constructor reads the source and then calls
 * loadImageInfo, which turns on EXIF orientation and records the original width and height.
 * Quality and the original size are held in fields and pushed onto the builder by applySettings
 * just before each output call. As a Rename, the instance also names the files written by save()
 * by adding the configured prefix and suffix.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.ThumbnailParameter;
import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Position;
import net.coobird.thumbnailator.geometry.Positions;
import net.coobird.thumbnailator.name.Rename;

/**
 * 图片处理类
 * 基于开源类库Thumbnailator
 */


public class ImageHandle extends Rename {
	
	//日志管理
	private static Log log = LogFactory.getInstance(ImageHandle.class);
	
	/**九宫格**/
	public static final Positions BOTTOM_CENTER = Positions.BOTTOM_CENTER;
	public static final Positions BOTTOM_LEFT = Positions.BOTTOM_LEFT;
	public static final Positions BOTTOM_RIGHT = Positions.BOTTOM_RIGHT;
	public static final Positions CENTER = Positions.CENTER;
	public static final Positions CENTER_LEFT = Positions.CENTER_LEFT;
	public static final Positions CENTER_RIGHT = Positions.CENTER_RIGHT;
	public static final Positions TOP_CENTER = Positions.TOP_CENTER;
	public static final Positions TOP_LEFT = Positions.TOP_LEFT;
	public static final Positions TOP_RIGHT = Positions.TOP_RIGHT;
	
	//Builder
	private Thumbnails.Builder<?> builder;
	//输出文件后缀
	private String suffix;
	//输出文件前缀
	private String prefix;
	//设定输出文件宽度 
	private int width = 0;
	//设定输出文件高度 
	private int height = 0;
	//输出质量 
	private double outputQuality = 1.0d; 
	//是否设定尺寸
	private boolean sizeSet = false;
	//BufferedImage
	private BufferedImage image = null;
	
	private ImageHandle(File imageFile) {
		// A null, missing or directory argument only logs an error, leaving builder and image null
		// and width and height at 0, so later setters that call the builder throw
		// NullPointerException.
		if (imageFile!=null&&imageFile.exists()&&!imageFile.isDirectory()){
			try {
				image = ImageIO.read(imageFile);
				builder = Thumbnails.of(imageFile);
			} catch (Exception e) {
				log.error("imageFile error", e);
			}
			
			// Runs even when reading failed; then image is null and the resulting exception is
			// caught and logged inside loadImageInfo.
			loadImageInfo();
		}else{
			log.error("imageFile is null OR not exists");
		}
	}
	
	private ImageHandle(InputStream inputStream) {
		try {
			image = ImageIO.read(inputStream);
			// Builds from the decoded image rather than the stream, since the stream has already
			// been read by ImageIO.read above.
			builder = Thumbnails.of(image);
		} catch (Exception e) {
			log.error("inputStream error", e);
		}
		loadImageInfo();
	}
	
	/**
	 * The image field is assigned here, so loadImageInfo can read the original width and height.
	 */
	private ImageHandle(BufferedImage bi) {
		try {
			image = bi;
			builder = Thumbnails.of(bi);
		} catch (Exception e) {
			log.error("inputStream error", e);
		}
		loadImageInfo();
	}
	
	private void loadImageInfo(){
		//按Exif方向信息旋转图片，并读取原图宽高
		if (builder != null){
			builder.useExifOrientation(true);
		}
		try {
			// Width and height come from the decoded pixels, before any EXIF rotation, and become
			// the default output size in applySettings; e.g. an 800x600 source with no setSize or
			// setScale call gets builder.width(800) and height(600).
			width = image.getWidth();
			height = image.getHeight();
		} catch (Exception e) {
			log.error("init image error", e);
		}
	}
	
	public static ImageHandle getInstance(File imageFile) {
		return new ImageHandle(imageFile);
	}
	
	public static ImageHandle getInstance(String imageFile) {
		return new ImageHandle(new File(imageFile));
	}
	
	public static ImageHandle getInstance(InputStream inputStream) {
		return new ImageHandle(inputStream);
	}
	
	public static ImageHandle getInstance(BufferedImage bi) {
		return new ImageHandle(bi);
	}
	
	public int getWidth(){
		return this.width;
	}
	
	public int getHeight(){
		return this.height;
	}
	
	/**
	 * 设置宽高
	 * @param width
	 * @param height
	 */
	public void setSize(int width,int height){
		builder.size(width, height);
		// sizeSet tells applySettings not to overwrite this size with the original dimensions.
		this.sizeSet = true;
	}
	
	/**
	 * 设置后缀名
	 * @param format
	 */
	public void setOutputFormat(String format){
		builder.outputFormat(format);
	}
	
	/**
	 * 设置旋转角度 单位：度
	 * @param rotate
	 */
	public void setRotate(double rotate){
		builder.rotate(rotate);
	}
	
	/**
	 * 设置输出文件质量
	 * @param outputQuality
	 */
	public void setOutputQuality(double outputQuality){
		// Stored instead of passed on at once; applySettings hands it to the builder at output
		// time, and Thumbnailator accepts only values from 0.0 to 1.0.
		this.outputQuality = outputQuality;
	}
	
	public void setScale(double scale){
		builder.scale(scale);
		// Also marks sizeSet, which keeps applySettings from adding width and height, since
		// Thumbnailator does not allow a scale and a size together.
		this.sizeSet = true;
	}
	
	/**
	 * 图片剪裁
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setCut(int x,int y,int width,int height){
		// The region is given in original-image pixels and is cut before any resizing.
		builder.sourceRegion(x, y, width, height);
	}
	
	/**
	 * 设置水印 可以是图片
	 * @param watermark
	 * @param position
	 * @param opacity
	 */
	public void setWatermark(File watermark, Position position,float opacity) {
		try {
			// If reading the watermark fails, the error is logged and the other builder settings
			// stay as they were.
			builder.watermark(position, ImageIO.read(watermark), opacity);
		} catch (Exception e) {
			log.error("水印文件打开失败",e);
		}
	}
	
	public void setWatermark(InputStream watermark, Position position,float opacity) {
		try {
			builder.watermark(position, ImageIO.read(watermark), opacity);
		} catch (Exception e) {
			log.error("水印文件打开失败",e);
		}
	}
	
	/**
	 * 结果文件名后缀
	 * @param suffix
	 */
	public void setSuffix(String suffix){
		this.suffix = suffix;
	}
	
	/**
	 * 结果文件名前缀
	 * @param prefix
	 */
	public void setPrefix(String prefix){
		this.prefix = prefix;
	}
	
	private void applySettings() {
		// Thumbnailator needs a size or scale before output, so without one the original
		// dimensions are used and the image keeps its own size.
		if (!sizeSet){
			builder.width(width);
			builder.height(height);
		}
		builder.outputQuality(outputQuality);
	}
	
	/**
	 * Returns false, after logging the error, when the file was not written.
	 */
	public boolean save(File destination){
		try {
			applySettings();
			// Returns true only when toFile completes; any exception, including one from
			// applySettings on an image that never loaded, is logged and gives false.
			builder.toFile(destination);
			return true;
		} catch (Exception e) {
			log.error("保存文件失败",e);
		}
		return false;
	}
	
	public boolean toOutputStream(OutputStream os) {
		try {
			applySettings();
			builder.toOutputStream(os);
			return true;
		} catch (Exception e) {
			log.error("输出流失败",e);
		}
		return false;
	}
	
	/**
	 * 根据Builder处理图像，然后附加前缀和后缀
	 */
	public boolean save() {
		try {
			applySettings();
			// Passes this object as the Rename, so Thumbnailator calls apply to build each output
			// file name.
			builder.toFiles(this);
			return true;
		} catch (Exception e) {
			log.error("保存文件失败",e);
		}
		return false;
	}
	
	public BufferedImage toBufferedImage(){
		BufferedImage bi = null;
		try {
			applySettings();
			// On failure bi stays null, so callers must check the result for null.
			bi = builder.asBufferedImage();
		} catch (Exception e) {
			log.error("toBufferedImage error", e);
		}
		return bi;
	}
	
	@Override
	public String apply(String name, ThumbnailParameter param) {
		
		//添加前缀
		if (StringUtil.isNotEmpty(prefix)){
			// A null or empty prefix or suffix leaves the name unchanged; e.g. with prefix "s_"
			// only, "a.jpg" becomes "s_a.jpg".
			name = appendPrefix(name, prefix);
		}
		//添加后缀
		if (StringUtil.isNotEmpty(suffix)){
			name = appendSuffix(name, suffix);
		}
		return name;
	}
}
