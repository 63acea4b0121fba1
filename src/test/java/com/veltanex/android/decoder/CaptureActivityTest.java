/*
 * Checks what the scanner screen does with a decoded frame in each mode. It opens
 * GeneralSubActivity with the mode's fragment class and the barcode, passes on the caller's id and
 * type extras, sets the mode's result code and finishes. A frame with no code opens nothing and
 * leaves the scanner open. One test follows a real repair list and checks that its scanner result
 * closes it while the device screen shows the code.
 */
package com.veltanex.android.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.ui.GeneralSubActivity;
import com.veltanex.alym.ui.cangchu.DeviceDetailsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** CORE-10 扫码：每种模式打开的页面、带去的条码和参数、交给调用者的结果码；没有码的帧什么也不打开 */
public class CaptureActivityTest extends AppTestBase {
	private static final String CODE = "ALYM01110001";

	private static Activity capture(String mode) {
		// The id and KEY_TYPE extras are ones the scanner must forward unchanged.
		Intent request = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("value", mode)
				.putExtra("id", 7L).putExtra(DeviceDetailsFragment.KEY_TYPE, "2");
		return launch(request);
	}

	@Test
	public void eachModeOpensItsScreenWithTheBarcodeAndSetsItsResult() {
		// Each row holds a mode, the fragment class after the package prefix, and the result code
		// the caller should get.
		String[][] modes = { { "YD", "yedai.DeviceInfoFragment", "304" }, { "JL", "jingli.CheckDetailsFragment", "0" },
				{ "WX", "weixiu.DeviceInfoFragment", "301" }, { "WX_XQ", "weixiu.DeviceInfoFragment", "301" },
				{ "JX", "jianxiu.DeviceInfoFragment", "0" }, { "CC_CK", "cangchu.DeviceInfoFragment", "0" },
				{ "CC_RK", "cangchu.DeviceDetailsFragment", "0" } };
		for (String[] m : modes) {
			Activity capture = capture(m[0]);
			feedFrame(capture, previewFrame(CODE));
			Intent next = nextStarted(capture);
			assertEquals(GeneralSubActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(m[0], "com.veltanex.alym.ui." + m[1], next.getStringExtra("key_class"));
			assertEquals(CODE, next.getStringExtra("barcode"));
			// 调用者的参数原样转给详情页
			assertEquals(7L, next.getLongExtra("id", 0));
			assertEquals("2", next.getStringExtra(DeviceDetailsFragment.KEY_TYPE));
			assertEquals(m[0], Integer.parseInt(m[2]), shadowOf(capture).getResultCode());
			assertTrue(capture.isFinishing());
			if (m[0].equals("CC_RK")) {
				// The default true makes the check fail if the extra is missing.
				assertFalse(next.getBooleanExtra(DeviceDetailsFragment.KEY_SEARCH, true));
			}
		}
	}

	@Test
	public void repairListGetsThe301AndClosesWhileTheDeviceScreenShowsTheCode() {
		Activity wx = login("wx01", "123456");
		wx.findViewById(R.id.device_jx).performClick();
		Activity list = openNext(wx);
		tapActionItem(list);
		Intent request = nextStarted(list);
		Activity capture = launch(request);
		feedFrame(capture, previewFrame(CODE));
		// The scanner's result closes the list while the device screen it opened stays.
		Activity device = openNext(capture);
		waitForText(device, CODE);
		returnTo(list, request, capture);
		assertTrue(list.isFinishing());
	}

	@Test
	public void aFrameWithoutACodeOpensNothing() {
		Activity capture = capture("YD");
		feedFrame(capture, previewFrame(null));
		waitUntil(() -> true);
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertFalse(capture.isFinishing());
	}
}
