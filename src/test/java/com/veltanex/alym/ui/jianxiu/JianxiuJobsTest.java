/*
 * Drives the inspection account: scan a device code from home, check the device page, and record
 * an outcome with one of two buttons. scanDevice logs in once per test and reuses that home screen
 * for further scans. submit clicks a button, waits for the saved message and for the page to
 * close, then reads the newest record from the test server's state.
 */
package com.veltanex.alym.ui.jianxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.server.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** 检修：扫码查看设备，登记检修结果 */
public class JianxiuJobsTest extends AppTestBase {

	/**
	 * JUnit creates a new test instance per method, so each test logs in afresh on its first scan.
	 */
	private MainActivity home;

	/** 首页点“检修扫码”，扫 code，返回设备页 */
	private Activity scanDevice(String code) {
		if (home == null) {
			home = login("jx01", "123456");
		}
		home.findViewById(R.id.device_jx).performClick();
		return scan(home, code);
	}

	/** 点 button，等提示与页面关闭，返回后台记下的检修 */
	private State.Record submit(Activity device, int button) {
		device.findViewById(button).performClick();
		waitForText(device, "检修结果已保存");
		waitUntil(device::isFinishing);
		// Assumes the submission is the last record appended by the time the page has finished.
		return server.state.records.get(server.state.records.size() - 1);
	}

	@Test
	public void scannedDeviceShowsCodeBrandAndModel() {
		Activity device = scanDevice("ALYM02220004");
		waitForText(device, "设备编号：   ALYM02220004");
		String shown = String.join("\n", texts(device));
		assertTrue(shown, shown.contains("设备品牌：   雪川") && shown.contains("设备型号：   XC-339"));
	}

	@Test
	public void eitherButtonRecordsTheOutcome() throws Exception {
		Activity device = scanDevice("ALYM02220004");
		waitForText(device, "ALYM02220004");
		// 拍照页交回一张 JPEG，随检修结果上传
		device.findViewById(R.id.iv_infor_maintian_icon).performClick();
		Intent camera = shadowOf(device).getNextStartedActivityForResult().intent;
		File jpeg = jpeg(new File(device.getCacheDir(), "inspect.jpg"), 64, 48);
		shadowOf(device).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_name", jpeg.getPath()));
		State.Record rec = submit(device, R.id.btn_bfcl);
		assertEquals("inspect 5 26 701", rec.kind + " " + rec.type + " " + rec.device + " " + rec.user);
		assertTrue(Arrays.equals(Files.readAllBytes(jpeg.toPath()), rec.files.get(0).bytes));
		// Button btn_bfcl leaves device 26 SCRAPPED, while btn_kzly below leaves device 25 in
		// STOCK.
		assertEquals(State.SCRAPPED, server.state.device(26).status);

		device = scanDevice("ALYM01110011");
		waitForText(device, "ALYM01110011");
		rec = submit(device, R.id.btn_kzly);
		assertEquals("inspect 6 25", rec.kind + " " + rec.type + " " + rec.device);
		assertEquals(State.STOCK, server.state.device(25).status);
	}

	@Test
	public void unknownCodeClosesTheScreenAndARefusalFreesTheButtons() {
		Activity device = scanDevice("ALYM99999999");
		waitUntil(() -> dialogText().contains("未找到该设备"));
		// Cancelling the not-found dialog must also close the device screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(device.isFinishing());

		Activity other = scanDevice("ALYM01110011");
		waitForText(other, "ALYM01110011");
		// 会话已失效：后台拒收，两个按钮恢复可点
		server.state.sessions.clear();
		other.findViewById(R.id.btn_kzly).performClick();
		waitForText(other, "请先登录");
		assertTrue(other.findViewById(R.id.btn_bfcl).isEnabled() && other.findViewById(R.id.btn_kzly).isEnabled());
	}
}
