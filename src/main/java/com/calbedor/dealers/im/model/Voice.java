package com.calbedor.dealers.im.model;

import java.io.Serializable;

/**
 * A voice message: url on the server, path of the local .amr file, duration in seconds.
 */
public class Voice implements Serializable {

	private String url;
	private String path;
	private long duration;

	public Voice(String url, String path, long duration) {
		this.url = url;
		this.path = path;
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public String toString() {
		return "Voice [url=" + url + ", path=" + path + ", duration=" + duration + "]";
	}

}
