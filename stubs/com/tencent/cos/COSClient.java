/*
 * Replacement for Tencent COS cloud storage (JSON-API Android SDK), which no registry serves: the
 * bucket is kept in a local folder, files/cos/<bucket>/<cosPath> under the context's files
 * directory. Each request answers its listener on the calling thread.
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.CreateDirRequest;
import com.tencent.cos.model.CreateDirResult;
import com.tencent.cos.model.DeleteObjectRequest;
import com.tencent.cos.model.GetObjectRequest;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Serves put, get, delete and createDir requests from local files instead of the COS service,
 * answering through each request's listener; progress is reported once, already complete.
 */
public class COSClient {
	private final Context context;
	private final String appid;

	/**
	 * The config and persistenceId are ignored, so an endpoint set on COSConfig picks no region
	 * here as it would in the real client.
	 */
	public COSClient(Context context, String appid, COSConfig config, String persistenceId) {
		this.context = context;
		this.appid = appid;
	}

	private File object(COSRequest request) {
		return new File(context.getFilesDir(), "cos/" + request.getBucket() + "/" + request.getCosPath());
	}

	private static void failed(COSRequest request, int code, String msg) {
		COSResult result = new COSResult();
		result.code = code;
		result.msg = msg;
		request.getListener().onFailed(request, result);
	}

	/** Put, delete and createDir need the sign server's signature; it fails the request without. */
	private static boolean unsigned(COSRequest request) {
		if (request.getSign() != null) {
			return false;
		}
		failed(request, -133, "request has no sign");
		return true;
	}

	/** Copies src over dst, making dst's folder; a failure fails the request. */
	private static boolean copied(COSRequest request, File src, File dst) {
		try {
			dst.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			failed(request, -2, e.toString());
			return false;
		}
	}

	private static void succeeded(COSRequest request, COSResult result) {
		result.code = 0;
		result.msg = "SUCCESS";
		request.getListener().onSuccess(request, result);
	}

	public void putObject(PutObjectRequest request) {
		File src = new File(request.getSrcPath());
		File dst = object(request);
		if (unsigned(request)) {
			return;
		}
		if (!src.isFile()) {
			failed(request, -1, "source file not found: " + src);
			return;
		}
		if (dst.exists() && !"0".equals(request.getInsertOnly())) {
			failed(request, -4018, "object exists: " + request.getCosPath());
			return;
		}
		if (!copied(request, src, dst)) {
			return;
		}
		((IUploadTaskListener) request.getListener()).onProgress(request, src.length(), src.length());
		PutObjectResult result = new PutObjectResult();
		result.resource_path = "/" + appid + "/" + request.getBucket() + "/" + request.getCosPath();
		// A file: URI, where the real service gives a web address.
		result.access_url = dst.toURI().toString();
		result.url = result.access_url;
		succeeded(request, result);
	}

	public void getObject(GetObjectRequest request) {
		File src = object(request);
		if (!src.isFile()) {
			failed(request, -197, "object not found: " + request.getCosPath());
			return;
		}
		if (!copied(request, src, new File(request.getLocalSavePath()))) {
			return;
		}
		((IDownloadTaskListener) request.getListener()).onProgress(request, src.length(), src.length());
		succeeded(request, new COSResult());
	}

	public void deleteObject(DeleteObjectRequest request) {
		if (unsigned(request)) {
			return;
		}
		if (!object(request).delete()) {
			failed(request, -197, "object not found: " + request.getCosPath());
			return;
		}
		succeeded(request, new COSResult());
	}

	public void createDir(CreateDirRequest request) {
		File dir = object(request);
		if (unsigned(request)) {
			return;
		}
		if (!dir.mkdirs() && !dir.isDirectory()) {
			failed(request, -2, "cannot create folder: " + request.getCosPath());
			return;
		}
		CreateDirResult result = new CreateDirResult();
		result.ctime = System.currentTimeMillis() / 1000;
		succeeded(request, result);
	}
}
