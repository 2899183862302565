/*
 * Replacement for Tencent COS cloud storage (JSON-API Android SDK), which no registry serves: the
 * bucket is kept in a local folder.
 */
package com.tencent.cos.model;

public class GetObjectRequest extends COSRequest {
	private final String localSavePath;

	public GetObjectRequest(String cosPath, String localSavePath) {
		setCosPath(cosPath);
		this.localSavePath = localSavePath;
	}

	public String getLocalSavePath() {
		return localSavePath;
	}
}
