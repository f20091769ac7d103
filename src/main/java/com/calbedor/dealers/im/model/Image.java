package com.calbedor.dealers.im.model;

import java.io.Serializable;

/**
 * An image message. Before upload both urls are local paths; the upload replaces them with the
 * server's. fileSize is in KB. localPath is the compressed file that is uploaded.
 */
public class Image implements Serializable {

	private String originalUrl;
	private String smallUrl;
	private double fileSize;
	private String localPath;

	public Image(String originalUrl, String smallUrl, double fileSize, String localPath) {
		this.originalUrl = originalUrl;
		this.smallUrl = smallUrl;
		this.fileSize = fileSize;
		this.localPath = localPath;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public double getFileSize() {
		return fileSize;
	}

	public String getLocalPath() {
		return localPath;
	}

	@Override
	public String toString() {
		return "Image [originalUrl=" + originalUrl + ", smallUrl=" + smallUrl
				+ ", fileSize=" + fileSize + ", localPath=" + localPath + "]";
	}

}
