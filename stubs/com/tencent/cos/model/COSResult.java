/*
 * Replacement for Tencent COS cloud storage (JSON-API Android SDK), which no registry serves: the
 * bucket is kept in a local folder.
 */
package com.tencent.cos.model;

public class COSResult {
	public int code;
	public String msg;
}
