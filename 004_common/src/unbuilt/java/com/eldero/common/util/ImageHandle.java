/*
 * Loads one image, queues Thumbnailator operations on it and writes the result. Each getInstance
 * factory picks a constructor that decodes the image and creates the builder, and init records the
 * source size. Setters either add steps to the builder or store quality, prefix and suffix. Every
 * output call first runs applyOptions, which finishes the builder once, and the class acts as its
 * own Rename so save() names files through apply.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.LogWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.ThumbnailParameter;
import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Position;
import net.coobird.thumbnailator.geometry.Positions;
import net.coobird.thumbnailator.name.Rename;

/**
 * 图片处理工具类,使用开源的net.coobird.thumbnailator工具包
 */
public class ImageHandle extends Rename
{

	/**
	 * Image position enums with x and y position.
	 */
	public static final Positions BOTTOM_CENTER = net.coobird.thumbnailator.geometry.Positions.BOTTOM_CENTER;
	public static final Positions BOTTOM_LEFT = net.coobird.thumbnailator.geometry.Positions.BOTTOM_LEFT;
	public static final Positions BOTTOM_RIGHT = net.coobird.thumbnailator.geometry.Positions.BOTTOM_RIGHT;
	public static final Positions CENTER = net.coobird.thumbnailator.geometry.Positions.CENTER;
	public static final Positions CENTER_LEFT = net.coobird.thumbnailator.geometry.Positions.CENTER_LEFT;
	public static final Positions CENTER_RIGHT = net.coobird.thumbnailator.geometry.Positions.CENTER_RIGHT;
	public static final Positions TOP_CENTER = net.coobird.thumbnailator.geometry.Positions.TOP_CENTER;
	public static final Positions TOP_LEFT = net.coobird.thumbnailator.geometry.Positions.TOP_LEFT;
	public static final Positions TOP_RIGHT = net.coobird.thumbnailator.geometry.Positions.TOP_RIGHT;
	
	
	
	
	
	/**
	 * Holds the queued steps; size, scale, crop, rotation, format and watermark are added as soon
	 * as their setter is called.
	 */
	private net.coobird.thumbnailator.Thumbnails.Builder<?> builder;
	private String suffix;
	private String prefix;
	
	/**
	 * Width and height of the decoded source, before any crop, resize or EXIF rotation; they stay
	 * 0 if init cannot read them.
	 */
	private int width = 0;
	private int height = 0;
	private double outputQuality = 1.0d;
	private boolean resized = false;
	/**
	 * Set by the first output call; after that applyOptions adds nothing, so a later
	 * setOutputQuality has no effect.
	 */
	private boolean optionsApplied = false;
	private BufferedImage image = null;
	
	private ImageHandle(File imageFile)
	{
		if (imageFile == null || !imageFile.exists() || imageFile.isDirectory())
		{
			LogWriter.error("imageFile is null OR not exists");
		}
		else
		{
			try
			{
				image = ImageIO.read(imageFile);
				builder = Thumbnails.of(imageFile);
			}
			catch (Exception e)
			{
				LogWriter.error("imageFile error",e);
			}
			init();
		}
	}

	private ImageHandle(InputStream inputStream)
	{
		try
		{
			image = ImageIO.read(inputStream);
			// The builder works from the decoded BufferedImage, so no source file name is kept for
			// save().
			builder = Thumbnails.of(image);
			init();
		}
		catch (Exception e)
		{
			LogWriter.error("inputStream error",e);
		}
	}

	private ImageHandle(BufferedImage image)
	{
		try
		{
			this.image = image;
			builder = Thumbnails.of(image);
		}
		catch (Exception e)
		{
			LogWriter.error("inputStream error",e);
		}
		init();
	}
	
	private void init()
	{
		builder.useExifOrientation(true);
		try
		{
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
		catch (Exception e) 
		{
			// ImageIO.read returns null for a format it has no reader for, and the resulting
			// exception is logged here with width and height left at 0.
			LogWriter.error("init image error",e);
		}
		
	}

	public static ImageHandle getInstance(File file)
	{
		return new ImageHandle(file);
	}

	public static ImageHandle getInstance(String imagePath)
	{
		return new ImageHandle(new File(imagePath));
	}
		
	public static ImageHandle getInstance(InputStream inputStream)
	{
		return new ImageHandle(inputStream);
	}

	public static ImageHandle getInstance(BufferedImage image)
	{
		return new ImageHandle(image);
	}
	

	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public void setSize(int width, int height)
	{
		builder.size(width, height);
		resized = true;
	}

	public void setOutputFormat(String formatName)
	{
		builder.outputFormat(formatName);
	}

	public void setRotate(double degrees)
	{
		builder.rotate(degrees);
	}

	public void setOutputQuality(double outputQuality)
	{
		this.outputQuality = outputQuality;

	}
	public void setScale(double scale)
	{
		builder.scale(scale);
		resized = true;
	}

	public void setCut(int x, int y, int width, int height)
	{
		// Crops in source pixels before any resize; (10,20,100,50) keeps a 100x50 area with its
		// top-left corner at (10,20).
		builder.sourceRegion(x, y, width, height);
	}

	public void setWatermark(File imageFile,Position position,float opacity)
	{
		try
		{
			// An unreadable watermark file is logged, and the image is processed without a
			// watermark.
			builder.watermark(position, ImageIO.read(imageFile), opacity);
		}
		catch (Exception e)
		{
			LogWriter.error("水印文件打开失败", e);
		}
	}
	
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	/**
	 * Thumbnailator needs a size before output, so with no setSize or setScale the image (or the
	 * cut region) keeps its own dimensions. An 800x600 source is written at 800x600.
	 */
	private void applyOptions()
	{	
		if (optionsApplied)
		{
			return;
		}
		optionsApplied = true;
		if (!resized)
		{
			// The builder rejects a second size or scale, hence both the resized check and the
			// once-only guard.
			builder.scale(1.0d);
		}
		builder.outputQuality(outputQuality);
	}
	
	public boolean save(File outputFile)
	{
		try
		{
			applyOptions();
			builder.toFile(outputFile);
			return true;
		}
		catch (Exception e)
		{
			LogWriter.error("保存文件失败", e);
		}
		return false;
	}

	public boolean save()
	{
		try
		{
			applyOptions();
			// Writes next to each source file under the name from apply; a builder made from a
			// BufferedImage has no file names, so this fails and returns false.
			builder.toFiles(this);
			return true;
		}
		catch (Exception e)
		{
			LogWriter.error("保存文件失败", e);
		}
		return false;
	}

	public BufferedImage toBufferedImage()
	{
		BufferedImage outImage = null;
		try
		{
			applyOptions();
			outImage = builder.asBufferedImage();
		}
		catch (Exception e)
		{
			LogWriter.error("toBufferedImage error", e);
		}
		return outImage;
	}

	@Override
	public String apply(String name, ThumbnailParameter param)
	{
		// appendPrefix puts the prefix before the name and appendSuffix puts the suffix before the
		// extension, e.g. "t_" and "_s" turn "photo.jpg" into "t_photo_s.jpg".
		if (StringUtil.isNotEmpty(prefix))
		{
			name = appendPrefix(name, prefix);
		}
		
		if (StringUtil.isNotEmpty(suffix))
		{
			name = appendSuffix(name, suffix);
		}
		return name;
	}
	
}
