package com.lanteza.wms.media.mp3.model.idtags;

/** Stand-in for the media server's picture of an ID3v2 APIC frame. */
public class ID3V2FrameAttachedPicture {
	protected int textEncoding = 0;
	protected int pictureType = 0;
	protected byte[] pictureData = null;
	protected String mimeType = null;
	protected String description = null;

	public void setTextEncoding(int textEncoding) {
		this.textEncoding = textEncoding;
	}

	public void setPictureType(int pictureType) {
		this.pictureType = pictureType;
	}

	public void setPictureData(byte[] pictureData) {
		this.pictureData = pictureData;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
