/*
 * Holds one image for the decode flows in one of three forms, each set by its own constructor: a
 * raw camera frame with its size and format, a Bitmap, or a file path. The raw frame can be
 * wrapped once into a YuvImage on demand. A second YuvImage slot is filled only through its
 * setter.
 */
package com.cyrarex.kakalib.business;

import android.graphics.Bitmap;
import android.graphics.YuvImage;

public class KakaLibImageWrapper {
	private byte[] rawData;
	private int width;
	private int height;
	private int imageFormat;
	/**
	 * This is filled lazily by getYuvImageFromByteDatas and is never cleared, so later setters do
	 * not rebuild it.
	 */
	private YuvImage yuvImageDataFromRawBytes;
	private YuvImage yuvImageData;
	private Bitmap bitmapData;
	private String imagePath;

	public KakaLibImageWrapper(byte[] data, int width, int height,
			int imageFormat) {
		this.rawData = data;
		this.width = width;
		this.height = height;
		this.imageFormat = imageFormat;
	}
	
	public KakaLibImageWrapper(Bitmap bitmap) {
		this.bitmapData = bitmap;
	}
	
	public KakaLibImageWrapper(String imagePath) {
		this.imagePath = imagePath;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getImageFormat() {
		return imageFormat;
	}

	public void setImageFormat(int imageFormat) {
		this.imageFormat = imageFormat;
	}

	/**
	 * Returns null until the bytes, a positive format, a width and a height are all set. Once the
	 * image is built, the same object is returned even if the raw data or size change afterwards.
	 */
	public YuvImage getYuvImageFromByteDatas() {
		// only from rawbytes and imageformat
		if (yuvImageDataFromRawBytes == null && rawData != null
				&& imageFormat > 0 && width > 0 && height > 0) {
			yuvImageDataFromRawBytes = new YuvImage(rawData, imageFormat,
					width, height, null);
		}
		// cached image, or null if it could not be built
		return yuvImageDataFromRawBytes;
	}

	public void setYuvImageData(YuvImage yuvImageData) {
		this.yuvImageData = yuvImageData;
	}

	public YuvImage getYuvImageData() {
		return yuvImageData;
	}

	public Bitmap getBitmapData() {
		return bitmapData;
	}

	public void setBitmapData(Bitmap bitmapData) {
		this.bitmapData = bitmapData;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
