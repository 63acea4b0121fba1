/*
 * Captures one photo with the system camera and returns the path of a downscaled, upright JPEG to
 * the caller. onCreate sets the cache directory and launches the camera to write into a fixed file
 * there, unless saved state shows a capture has already started. onActivityResult then runs
 * zoomImageAuto, which decodes at a reduced sample size, rotates by the EXIF angle from
 * getBitmapDegree through rotateBitmapByDegree, and writes a new timestamp-named file. That file's
 * path goes back under KEY_FILE_NAME. Back or a cancelled capture ends the screen without a path.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.veltanex.alym.R;
import com.veltanex.alym.tools.D;
import com.veltanex.alym.tools.FileUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TakePhotoActivity extends BaseActivity {

	public final static String KEY_FILE_NAME = "file_name";
	private String mImgDir;
	/**
	 * Each capture overwrites this fixed file in the cache directory. The processed copy goes to
	 * mDestPath, which gets a fresh name for each result.
	 */
	private String mCapturedImg;
	private String mDestPath;
	private static final int REQ_CAMERA = 101;
	private static final String DEF_CAPTURE_NAME = "imgsource.jpg";
	private ImageView photoView;
	/**
	 * Saved-state flag, written on every onSaveInstanceState, so that a recreated activity does
	 * not launch the camera a second time.
	 */
	private final static String KEY_CAPTURED = "captured";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
		D.loge("TakePhotoActivity onCreate....");
		photoView = (ImageView) findViewById(R.id.photo_view);
		getActionBarMessage().setDisplayShowHomeEnabled(false);
		// 初始化图片路径
		boolean startCamera = true;
		mImgDir = FileUtils.getFileCachePath(mContext);
		mCapturedImg = mImgDir + DEF_CAPTURE_NAME;
		if (savedInstanceState != null && savedInstanceState.getInt(KEY_CAPTURED, 0) == 1) {
			savedInstanceState.remove(KEY_CAPTURED);
			startCamera = false;
			String localFile = "file://" + mDestPath;
			D.loge("image path:" + localFile);
			ImageLoader.getInstance().displayImage(localFile, photoView);
		}
		if (startCamera) {
			startCamera(mCapturedImg);
		}
	}

	// 启动相机
	private void startCamera(String fileName) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(fileName);
		Uri uri = Uri.fromFile(file);
		// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning a
		// thumbnail. zoomImageAuto later reads that file.
		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 设置照片保存路径
		startActivityForResult(intent, REQ_CAMERA);
	}

	// 旋转图片
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, mirrored or missing tags,
	 * and files that throw IOException, all give 0.
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 根据文件的绝对地址获取文件的属性
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 按宽度缩放并旋转图片,保存到目标路径
	private boolean zoomImageAuto(String sourcePath, String destPath) {
		boolean zoomed = false;
		BitmapFactory.Options opt = null;
		opt = new BitmapFactory.Options();
		// A bounds-only pass reads the image size without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourcePath, opt);
		if (opt.outWidth > 0) {
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			// Integer division by 800 picks the sample size. A photo 3264 px wide gives 4 and
			// decodes at about 816 px wide; anything narrower than 800 px gives 0, which keeps the
			// size at 1.
			int sampleSize = opt.outWidth / 800;
			if (sampleSize > 0) {
				opt.inSampleSize = sampleSize;
			}
		} else {
			return false;
		}

		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(sourcePath, opt);
			if (bmp != null) {
				try {
					int degree = getBitmapDegree(sourcePath);
					Bitmap bm = rotateBitmapByDegree(bmp, degree);
					FileOutputStream outStream = new FileOutputStream(new File(destPath));
					// JPEG at quality 80. zoomed is true only when the scaled photo was written
					// completely; the stream is closed either way.
					try {
						zoomed = bm.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
						outStream.flush();
					} finally {
						outStream.close();
					}
					bm.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					zoomed = false;
				}
				System.gc();
			}
		} catch (OutOfMemoryError e) {
			return false;
		}
		return zoomed;
	}

	@Override
	public void onBackPressed() {
		// Back sets RESULT_CANCELED explicitly, so the caller's onActivityResult adds no photo.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 照相已执行过
		outState.putInt(KEY_CAPTURED, 1);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CAMERA) {
				// A timestamp name per capture keeps new results from overwriting earlier ones
				// that the caller may still list. Any existing file with the same name is deleted
				// first.
				mDestPath = mImgDir + System.currentTimeMillis() + ".jpg";
				File file = new File(mDestPath);
				if (file.exists()) {
					file.delete();
				}
				if (zoomImageAuto(mCapturedImg, mDestPath)) {
					D.loge("image ok.....");
					Intent intent = new Intent();
					intent.putExtra(KEY_FILE_NAME, mDestPath);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// On failure the screen stays open with an alert and sets no result.
					UiUtils.showCrouton(this, "error....", Style.ALERT);
				}
			}
		} else {
			// Any camera result other than OK, such as backing out of the camera, closes the
			// activity returned by getActivity().
			getActivity().finish();
		}
	}

}
