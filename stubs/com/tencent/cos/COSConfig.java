/*
 * Replacement for Tencent COS cloud storage (JSON-API Android SDK), which no registry serves: the
 * bucket is kept in a local folder.
 */
package com.tencent.cos;

public class COSConfig {
	private String endPoint = "";

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
}
