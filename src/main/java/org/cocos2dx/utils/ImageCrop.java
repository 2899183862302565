/*
 * Gets a picture from the camera or the gallery, sends it through the system crop activity to a
 * 75x75 square, writes that square as a JPEG to a target path, and hands the path to a Lua
 * function on the GL thread. openCamera or openPhoto starts the first activity, and the host is
 * expected to pass each result to onActivityResult on the getInstance object. For a camera or
 * gallery result, onActivityResult calls startPhotoZoom, which starts the crop with PHOTORESOULT;
 * that result is decoded, saved and reported. The steps share static fields (activity, photoName,
 * targetSavePath, imgUri), so init must set the activity before any other call.
 */
package org.cocos2dx.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ImageCrop {
	private static ImageCrop instance = null;
	private static Cocos2dxActivity activity = null;
	private static String TAG = "ImageCrop";
	/**
	 * Lua function handle reported to after a save; 0 means nothing is registered and the save
	 * happens silently.
	 */
	public static int onImageSaved = 0;
	//保存的路径
	private static String savePath = Environment.getExternalStorageDirectory()
			.getPath();
	//保存的图片名称
	private static String photoName = "";
	
	//目标路径
	private static String targetSavePath = "";

	/**
	 * First holds the camera's output file, then the crop's output file set by startPhotoZoom; it
	 * is cleared only after a successful save.
	 */
	private static Uri imgUri = null;

	//调用照相机返回图片文件
	public final static int PHOTOHRAPH = 1;

	//剪裁后返回图片文件
	public final static int PHOTORESOULT = 3;
	
	//类型为image
	public final static String IMAGE_UNSPECIFIED = "image/*";

	//图片的压缩质量1-100
	public static int compressQuality = 80;
	// none
	public final static int NONE = 0;
	// 调用相册
	public final static int PHOTOZOOM = 2;

	private Bitmap compressImage(Bitmap image,int targetsize) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;

		while (baos.toByteArray().length /1024> targetsize && options > 0) { // 循环判断如果压缩后图片是否大于targetsize,大于继续压缩
			
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 这里压缩options%，把压缩后的数据存放到baos中
			options -= 25;// 每次都减少25
			Log.v("coco2dx", "the output options:" + options);
			
			Log.v("coco2dx", "the output length:" + baos.toByteArray().length / 1024);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Reads the crop output through the content resolver; an open or read failure returns null,
	 * which onActivityResult treats as nothing to save.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Lazily creates the one instance whose instance methods (init, onActivityResult,
	 * startPhotoZoom) run the flow.
	 */
	public static ImageCrop getInstance() {
		if (instance == null) {
			instance = new ImageCrop();
		}
		return instance;
	}

	/**
	 * Re-encodes the bitmap as a quality 35 JPEG in memory and decodes it back, so width and
	 * height stay the same and only detail is lost; startPhotoZoom stores this copy in the media
	 * store.
	 */
	private Bitmap maxCompressImage(Bitmap curBitmapPhoto) {

		Log.v("coco2dx", "the output url101:");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        
		Log.v("coco2dx", "the output url102:");
		out.reset();
		Log.v("coco2dx", "the output url103:");
		curBitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 35, out);
		Log.v("coco2dx", "the output url104:");
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());  
		Log.v("coco2dx", "the output url105:");
        Bitmap compressBitmap = BitmapFactory.decodeStream(in, null, null);  //把ByteArrayInputStream数据生成图片  
		Log.v("coco2dx", "the output url106:");
        return compressBitmap;
	}

	/**
	 * The photo is written to savePath/temp.jpg through EXTRA_OUTPUT, so the camera result is read
	 * from imgUri rather than from the returned intent.
	 */
	public static void openCamera() {
		File path = new File(savePath);
		if (!path.exists()) {
			path.mkdirs();
		}
		photoName = "temp.jpg";
		imgUri = Uri.fromFile(new File(savePath + "/" + photoName));

		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		activity.startActivityForResult(getImageByCamera, PHOTOHRAPH);
	}

	/**
	 * path and name are later joined by plain concatenation, both for the written file and for the
	 * string sent to Lua, so path is expected to end with a separator, e.g. "a/b/" plus "head.jpg"
	 * gives "a/b/head.jpg".
	 */
	public static void openPhoto(String path, String name) {
		Log.v("coco2dx", "the output url1:");
		targetSavePath = path;
		photoName = name;
		Intent intent1 = new Intent(Intent.ACTION_PICK, null);
		intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		activity.startActivityForResult(intent1, PHOTOZOOM);
	}

	//存储图片
	private void storageToTargetPath(Bitmap bm,String filePath,String fileName) throws IOException {
		Log.v("coco2dx", "the output url1:" + filePath + fileName);
		// Matches the outputX and outputY asked of the crop activity.
		final int size = 75;
		
		// Drawing with a null source rect scales the whole input into the 75x75 square, so a
		// non-square image is stretched rather than cut.
		Bitmap mBitmap = Bitmap.createBitmap(size , size , Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBitmap);
		Rect mRect = new Rect(0,0,size,size);
		mCanvas.drawBitmap(bm, null, mRect, null);
		File file = new File(filePath, fileName);
		// Any old file of the same name is removed before the new one is written.
		if (file.exists()) {
			file.delete();
		}
		// 写入流
		// This path is built by plain concatenation, unlike the File above. An open or write
		// failure reaches the caller, which then reports nothing to Lua.
		FileOutputStream out = new FileOutputStream(filePath + fileName);
		try {
			// compressQuality is read at write time, so changing the public field affects later
			// saves.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
			out.flush();
		} finally {
			out.close();
		}
		Log.v("coco2dx", "the output compressQuality:" + compressQuality);
	}

	// 初始化
	public void init(Cocos2dxActivity _activity) {
		// Every activity call in this class goes through this static field, so this must run
		// before openCamera, openPhoto or any result arrives.
		activity = _activity;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("coco2dx", "the output url2:");
		// 0 is the value of Activity.RESULT_CANCELED, so a cancelled camera, picker or crop ends
		// the flow here.
		if (resultCode == NONE) {
			return;
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// The camera wrote to the file openCamera chose; the intent data is not read for this
			// request.
			if(imgUri == null)
			{
				Log.e(TAG,"PHOTOHRAPH imgUri is null");
				return;
			}

			// 调用系统裁剪功能
			startPhotoZoom(imgUri);
		}

		// A gallery pick returns the chosen image's content URI in the intent data.
		if (requestCode == PHOTOZOOM) {
			if(data == null)
			{
				Log.e(TAG,"data is null");
				return;
			}
			if(data.getData() == null)
			{
				Log.e(TAG,"data.getData() is null");
				return;
			}
			startPhotoZoom(data.getData());
		}
		// 裁剪完成
		if (requestCode == PHOTORESOULT) {
			Log.v("coco2dx", "the output url5:");
			// At this point imgUri is the crop output file that startPhotoZoom set before
			// launching the crop.
			Bitmap bitmap = decodeUriAsBitmap(imgUri);
			if (bitmap == null) {
				Log.e(TAG,"bitmap is null");
				return;
			}
			try {
				storageToTargetPath(bitmap, targetSavePath,photoName);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			imgUri = null;
			Log.e(TAG, "图片已经保存，通知c++层，");
			Log.v("coco2dx", "the output url6:");
			// A nonzero handle means Lua registered a listener; the path is sent only after the
			// file was written without error.
			if( 0 != onImageSaved )
			{
				Log.v("coco2dx", "the output url7:");
				// The Lua call is queued to run on the GL thread.
				activity.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						Log.v("coco2dx", "the output url8:");
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(onImageSaved, targetSavePath + photoName);
					}
				});
            }
		}
	}

	// 裁剪
	public void startPhotoZoom(Uri uri) {

		// Loads the full source image to judge its size before cropping; a load failure is logged
		// and leaves image null.
		Bitmap image = null;
		try {
			image = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		if(image == null)
		{
			Log.e(TAG,"image is null");
			return;
		}
		Log.v("coco2dx", "the output url3:");
		// rowBytes times height is the pixel data size; the limit is 200 * 1024 = 204,800 bytes,
		// e.g. a 640x480 ARGB_8888 image has 2560 * 480 = 1,228,800 bytes and is compressed, while
		// 200x200 (160,000) is passed on unchanged.
		if(image.getRowBytes() * image.getHeight() > 200 * 1024)
		{
			image = maxCompressImage(image);
			// The compressed copy is inserted into the media store and the crop is pointed at that
			// new entry instead of the original.
			uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),image,null,null));
		}
		Log.v("coco2dx", "the output url4:");
		
		
		// The crop output goes to savePath/photoName; the old file is deleted first and imgUri is
		// repointed so the PHOTORESOULT branch reads this file.
		File f = new File(savePath, photoName);
		if (f.exists()) {
			f.delete();
		}
		imgUri = Uri.fromFile(new File(savePath, photoName));
		
		Log.v("coco2dx", "the output url2:" + imgUri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 75); // 输出图片大小
		intent.putExtra("outputY", 75);
		intent.putExtra("scale", true);
		// With return-data false the crop writes to EXTRA_OUTPUT instead of putting a bitmap in
		// the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		activity.startActivityForResult(intent, PHOTORESOULT);
	}
}
