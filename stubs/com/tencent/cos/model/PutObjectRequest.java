/*
 * Replacement for Tencent COS cloud storage (JSON-API Android SDK), which no registry serves: the
 * bucket is kept in a local folder.
 */
package com.tencent.cos.model;

public class PutObjectRequest extends COSRequest {
	private String srcPath;
	private String insertOnly = "1";

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public String getSrcPath() {
		return srcPath;
	}

	/** "0" overwrites an object of the same name; anything else refuses to. */
	public void setInsertOnly(String insertOnly) {
		this.insertOnly = insertOnly;
	}

	public String getInsertOnly() {
		return insertOnly;
	}
}
