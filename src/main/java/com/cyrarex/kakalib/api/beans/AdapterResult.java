package com.cyrarex.kakalib.api.beans;

/**
 * Carries camera settings as plain strings. Nothing here parses or validates them, so callers must
 * interpret the sizes, formats and focus interval themselves.
 */
public class AdapterResult extends BaseResult {
	/**
	 * Changing this id makes instances serialized with the current one unreadable.
	 */
	private static final long serialVersionUID = -9187532689185017359L;
	// camera parameter
	private String pictureSize;
	private String pictureFormat;
	private String previewSize;
	private String previewFormat;
	/**
	 * Unset parameters stay null, and no default is supplied here.
	 */
	private String autoFocusInterval;

	/**
	 * @return the pictureSize
	 */
	public String getPictureSize() {
		return pictureSize;
	}

	/**
	 * @param pictureSize
	 *            the pictureSize to set
	 */
	public void setPictureSize(String pictureSize) {
		this.pictureSize = pictureSize;
	}

	/**
	 * @return the pictureFormat
	 */
	public String getPictureFormat() {
		return pictureFormat;
	}

	/**
	 * @param pictureFormat
	 *            the pictureFormat to set
	 */
	public void setPictureFormat(String pictureFormat) {
		this.pictureFormat = pictureFormat;
	}

	/**
	 * @return the previewSize
	 */
	public String getPreviewSize() {
		return previewSize;
	}

	/**
	 * @param previewSize
	 *            the previewSize to set
	 */
	public void setPreviewSize(String previewSize) {
		this.previewSize = previewSize;
	}

	/**
	 * @return the previewFormat
	 */
	public String getPreviewFormat() {
		return previewFormat;
	}

	/**
	 * @param previewFormat
	 *            the previewFormat to set
	 */
	public void setPreviewFormat(String previewFormat) {
		this.previewFormat = previewFormat;
	}

	/**
	 * @return the autoFocusInterval
	 */
	public String getAutoFocusInterval() {
		return autoFocusInterval;
	}

	/**
	 * @param autoFocusInterval
	 *            the autoFocusInterval to set
	 */
	public void setAutoFocusInterval(String autoFocusInterval) {
		this.autoFocusInterval = autoFocusInterval;
	}
}
