/*
 * Replacement for Tencent COS cloud storage (JSON-API Android SDK), which no registry serves: the
 * bucket is kept in a local folder.
 */
package com.tencent.cos.task.listener;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;

public interface IUploadTaskListener extends ICmdTaskListener {
	void onProgress(COSRequest cosRequest, long currentSize, long totalSize);
	void onCancel(COSRequest cosRequest, COSResult cosResult);
}
