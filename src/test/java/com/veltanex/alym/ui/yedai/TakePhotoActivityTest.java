/*
 * Checks the photo screen from start to finish. It starts a capture intent with EXTRA_OUTPUT, and
 * the test writes a sideways JPEG there with a rotation tag and returns RESULT_OK. The screen then
 * finishes with the name of a smaller, upright copy in its external cache directory.
 */
package com.veltanex.alym.ui.yedai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.veltanex.alym.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** CORE-11 拍照：相机（另一个应用）把照片写到拍照页指定的位置，拍照页把它缩小、转正后交回文件名 */
public class TakePhotoActivityTest extends AppTestBase {

	@Test
	public void cameraShotComesBackScaledAndUpright() throws Exception {
		TakePhotoActivity take = launch(new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class));
		Intent camera = nextStarted(take);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The EXTRA_OUTPUT Uri is a file path the test can write to, playing the camera.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// 横着拍的 1700x1000，EXIF 说看时要顺时针转 90 度
		jpeg(shot, 1700, 1000);
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// The result is handled at once, so finishing and the result code are checked without
		// waiting.
		shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(take.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
		File photo = new File(shadowOf(take).getResultIntent().getStringExtra(TakePhotoActivity.KEY_FILE_NAME));
		assertEquals(take.getExternalCacheDir(), photo.getParentFile());
		// 宽 1700 / 800 = 2 倍缩小，转正后竖着，不再带旋转标记
		BufferedImage out = ImageIO.read(photo);
		// 1700x1000 scaled by 2 is 850x500; turning it 90 degrees gives 500 wide and 850 high.
		assertEquals(List.of(500, 850), List.of(out.getWidth(), out.getHeight()));
		// The saved copy has no orientation tag, so viewers do not rotate it a second time.
		assertEquals(ExifInterface.ORIENTATION_UNDEFINED, new ExifInterface(photo.getPath())
				.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
	}
}
