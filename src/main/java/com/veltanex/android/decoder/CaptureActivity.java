/*
 * Barcode scanner screen: opens the camera in onResume, starts the preview once both camera and
 * surface exist, and decodes each preview frame with ZXing. A frame is tried as delivered, then
 * rotated 90 degrees; the first success stops frame delivery and opens GeneralSubActivity with the
 * fragment chosen by the caller's "value" extra. The camera is released in onPause, so leaving the
 * screen frees it.
 */
package com.veltanex.android.decoder;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.veltanex.alym.R;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.GeneralSubActivity;
import com.veltanex.alym.ui.cangchu.DeviceDetailsFragment;

import java.io.IOException;

/**
 * 扫码页面：相机预览，每一帧交给ZXing解码，解出后按 "value" 打开对应的详情页面。
 * 调用者的其他参数（id、cc__rk_type）原样转给详情页面。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Tracks the surface's lifetime, since it may appear before or after the camera is opened in
	 * onResume.
	 */
	private boolean mHasSurface = false;
	/**
	 * One reader reused for every frame.
	 */
	private MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on every resume to pair with the release in onPause.
		mCamera = Camera.open();
		Camera.Parameters params = mCamera.getParameters();
		// 能连续对焦就用连续对焦，否则条码拍不清
		if (params.getSupportedFocusModes() != null
				&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(params);
		}
		// 页面固定竖屏，预览转90度
		mCamera.setDisplayOrientation(90);
		// Preview frames are delivered on the thread that opened the camera, here the main thread.
		mCamera.setPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated starts the preview instead.
		if (mHasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 释放相机
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			// Without a display the scanner cannot work, so the screen closes.
			finish();
			return;
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		// Before onResume the camera is not open yet, and onResume starts the preview itself.
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frame size is the camera's preview size, not the view's; setDisplayOrientation only
		// rotates what is shown, so frames stay landscape.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result = decode(data, size.width, size.height);
		if (result == null) {
			// 预览帧是横的，竖屏横着拿的一维码要转90度才读得出
			byte[] rotated = new byte[size.width * size.height];
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					// Rotates 90 degrees clockwise: pixel (x, y) goes to row x, column height-1-y
					// of an image height wide. For a 4x2 frame, (0,0) goes to 0*2+1 = 1 and (3,1)
					// to 3*2+0 = 6.
					rotated[x * size.height + size.height - 1 - y] = data[y * size.width + x];
				}
			}
			// Width and height are swapped for the rotated image.
			result = decode(rotated, size.height, size.width);
		}
		if (result == null) {
			return;
		}
		// 解出一次就够了，不再收预览帧
		camera.setPreviewCallback(null);
		// Runs once, since frame delivery was stopped just above.
		showResult(result.getText());
	}

	/**
	 * 只用NV21的亮度部分解码，解不出返回null
	 */
	private Result decode(byte[] data, int width, int height) {
		// The crop covers the whole frame with no horizontal flip; NV21 begins with the luminance
		// plane, so the frame array can be passed as it is.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// No code was found in this frame; the caller tries rotation or waits for the next
			// frame.
			return null;
		}
	}

	/**
	 * 按 "value" 打开对应的页面：YD业代、JL经理、WX/WX_XQ维修、JX检修、CC_CK仓储出库、CC_RK仓储入库
	 */
	private void showResult(String barcode) {
		String value = getIntent().getStringExtra("value");
		Intent intent = new Intent(this, GeneralSubActivity.class);
		// Copies all caller extras, such as value, id and the stock-in type, so the target
		// fragment receives them as arguments.
		intent.putExtras(getIntent());
		intent.putExtra("barcode", barcode);
		if ("YD".equals(value)) {
			intent.putExtra("key_class", com.veltanex.alym.ui.yedai.DeviceInfoFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.capture_title_yd));
			// Only YD and WX set a result code, 304 and 301, for the caller; the other values set
			// none.
			setResult(304);
		} else if ("JL".equals(value)) {
			intent.putExtra("key_class", com.veltanex.alym.ui.jingli.CheckDetailsFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.capture_title_jl));
		} else if ("WX".equals(value) || "WX_XQ".equals(value)) {
			intent.putExtra("key_class", com.veltanex.alym.ui.weixiu.DeviceInfoFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.capture_title_wx));
			setResult(301);
		} else if ("JX".equals(value)) {
			intent.putExtra("key_class", com.veltanex.alym.ui.jianxiu.DeviceInfoFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.capture_title_jx));
		} else if ("CC_CK".equals(value)) {
			intent.putExtra("key_class", com.veltanex.alym.ui.cangchu.DeviceInfoFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.capture_title_cc_ck));
		} else if ("CC_RK".equals(value)) {
			intent.putExtra("key_class", DeviceDetailsFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.capture_title_cc_rk));
			// Passed as a fragment argument under DeviceDetailsFragment.KEY_SEARCH.
			intent.putExtra(DeviceDetailsFragment.KEY_SEARCH, false);
		}
		UiUtils.startActivity(this, intent);
		// Finishing takes the scanner off the back stack, so Back from the details page returns to
		// the screen that opened the scanner.
		finish();
	}
}
