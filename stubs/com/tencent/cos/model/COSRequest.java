/*
 * Replacement for Tencent COS cloud storage (JSON-API Android SDK), which no registry serves: the
 * bucket is kept in a local folder.
 */
package com.tencent.cos.model;

import com.tencent.cos.task.listener.ICmdTaskListener;

public class COSRequest {
	private String bucket;
	private String cosPath;
	private String sign;
	private ICmdTaskListener listener;

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public String getBucket() {
		return bucket;
	}

	public void setCosPath(String cosPath) {
		this.cosPath = cosPath;
	}

	public String getCosPath() {
		return cosPath;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public void setListener(ICmdTaskListener listener) {
		this.listener = listener;
	}

	public ICmdTaskListener getListener() {
		return listener;
	}
}
