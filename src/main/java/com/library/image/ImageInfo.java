package com.library.image;

/**
 * What DownImageUtil does with a picture: save it to path, or else decode it for a
 * width x height rect.
 */
public class ImageInfo {
	int width, height;
	String path;

	public void setRect(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
