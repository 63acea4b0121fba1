/*
 * Drives the repair account: the notice list, notice details, scanning a device from either
 * screen, and submitting a factory or on-site repair. openNotices logs in once per test, opens the
 * list from home and waits for its first load. scanFrom feeds a scanned frame to the capture
 * screen, takes the device screen it opens, and returns the capture result to the screen that
 * asked for it. Expected notice texts are derived from the open requests in the test server's
 * state rather than fixed strings.
 */
package com.veltanex.alym.ui.weixiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.server.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** 维修：通知列表、通知详情、扫码、登记维修 */
public class WeixiuJobsTest extends AppTestBase {

	private MainActivity home;

	/** 首页点“维修通知”，等第一页出来 */
	private DMaintenanceActivity openNotices() {
		if (home == null) {
			home = login("wx01", "123456");
		}
		// On the repair home screen the notices entry uses the id device_jx.
		home.findViewById(R.id.device_jx).performClick();
		DMaintenanceActivity list = openNext(home);
		waitUntil(() -> rowCount(ptr(list)) >= 0);
		return list;
	}

	/**
	 * The pull-to-refresh wrapper; row() reads the row texts from the ListView inside it.
	 */
	private static PullToRefreshListView ptr(Activity list) {
		return (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
	}

	private static String row(Activity list, int i) {
		return rows(ptr(list).getRefreshableView()).get(i);
	}

	/** 点动作栏的“scan”，扫 code，把扫码页的结果交回 from，返回扫码后打开的设备页 */
	private static Activity scanFrom(Activity from, String code) {
		tapActionItem(from);
		Intent request = nextStarted(from);
		// The scan request is launched by hand, and returnTo below delivers the capture screen's
		// result to the requesting screen, which is what closes the list or details screen.
		Activity capture = launch(request);
		feedFrame(capture, previewFrame(code));
		Activity device = openNext(capture);
		assertTrue(capture.isFinishing());
		returnTo(from, request, capture);
		return device;
	}

	private static String notice(State.Request q, State s) {
		// Expected row text: store name, then the address label and the address.
		State.Store st = s.store(q.store);
		return st.name + " 门店地址： " + st.address;
	}

	@Test
	public void noticesComeNewestFirstAndPageOnPullUp() throws Exception {
		DMaintenanceActivity list = openNotices();
		// Open notices with eventType 1, newest first, give the expected order and total.
		State.Request[] open = server.state.requests.stream().filter(q -> q.eventType == 1 && q.open)
				.sorted((a, b) -> Long.compare(b.time, a.time)).toArray(State.Request[]::new);
		// The first page holds 10 rows, and the newest notice is expected on device model BF-242.
		assertEquals(10, rowCount(ptr(list)));
		assertTrue(row(list, 0), row(list, 0).contains(notice(open[0], server.state)));
		assertTrue(row(list, 0).contains("BF-242"));
		pull(ptr(list), false);
		waitUntil(() -> rowCount(ptr(list)) == open.length);
		assertTrue(row(list, open.length - 1).contains(notice(open[open.length - 1], server.state)));
		// 到底后再上拉：按放大的页重取全部，之后再上拉也不缩回 10 行
		for (int i = 0; i < 2; i++) {
			pullUp(ptr(list));
			assertEquals(open.length, rowCount(ptr(list)));
		}
	}

	@Test
	public void detailsShowTheNoticeWithReasonAndRep() {
		DMaintenanceActivity list = openNotices();
		DMaintenanceDetailsActivity details = launch(tapRow(list, ptr(list), 0));
		waitForText(details, "ALYM01110003");
		String shown = String.join("\n", texts(details));
		for (String s : Arrays.asList("春风副食店", "057186010004", "杭州市春风路22号", "BF-242", "不制冷（请尽快处理）", "张伟", "13800000101")) {
			assertTrue(s, shown.contains(s));
		}
	}

	@Test
	public void scanningClosesTheListFromTheListAndFromTheDetails() {
		DMaintenanceActivity list = openNotices();
		Activity device = scanFrom(list, "ALYM01110003");
		waitForText(device, "春风副食店");
		assertTrue(list.isFinishing());

		list = openNotices();
		Intent toDetails = tapRow(list, ptr(list), 0);
		DMaintenanceDetailsActivity details = launch(toDetails);
		device = scanFrom(details, "ALYM01110003");
		waitForText(device, "杭州市春风路22号");
		assertTrue(details.isFinishing());
		// Scanning from details ends it with result code 302, and returning that to the list must
		// close the list too.
		assertEquals(302, shadowOf(details).getResultCode());
		returnTo(list, toDetails, details);
		assertTrue(list.isFinishing());
	}

	@Test
	public void factoryRepairWithPhotoClosesTheNoticeAndAwaitsPickUp() throws Exception {
		Activity device = scanFrom(openNotices(), "ALYM01110003");
		waitForText(device, "春风副食店");
		// 拍照页交回一张 JPEG
		device.findViewById(R.id.iv_infor_maintian_icon).performClick();
		Intent camera = shadowOf(device).getNextStartedActivityForResult().intent;
		assertEquals("com.veltanex.alym.ui.yedai.TakePhotoActivity", camera.getComponent().getClassName());
		File jpeg = jpeg(new File(device.getCacheDir(), "repair.jpg"), 64, 48);
		shadowOf(device).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("file_name", jpeg.getPath()));

		device.findViewById(R.id.device_dmain_fcwx).performClick();
		waitForText(device, "维修记录已提交");
		waitUntil(device::isFinishing);
		State.Record rec = server.state.records.get(server.state.records.size() - 1);
		// Factory repair records type 2 for device 5 by user 601 and moves the device to PICKUP.
		assertEquals("repair 2 5 601", rec.kind + " " + rec.type + " " + rec.device + " " + rec.user);
		assertTrue(Arrays.equals(Files.readAllBytes(jpeg.toPath()), rec.files.get(0).bytes));
		assertEquals(State.PICKUP, server.state.device(5).status);
		// 通知离开列表
		DMaintenanceActivity list = openNotices();
		// The reopened list must no longer start with this store's notice.
		assertFalse(row(list, 0).startsWith("春风副食店"));
	}

	@Test
	public void unknownCodeClosesTheScreenAndARefusalFreesTheButtons() {
		Activity device = scanFrom(openNotices(), "ALYM99999999");
		waitUntil(() -> dialogText().contains("未找到该设备"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(device.isFinishing());

		Activity other = scanFrom(openNotices(), "ALYM02220001");
		waitForText(other, "明月便利店");
		// 设备已不在门店：返厂被拒，按钮恢复，随后现场维修照常
		server.state.device(6).status = State.PICKUP;
		other.findViewById(R.id.device_dmain_fcwx).performClick();
		waitForText(other, "该设备当前不在门店");
		assertTrue(other.findViewById(R.id.device_dmain_fcwx).isEnabled());
		// Waiting for the message to clear, so the next waitForText only sees the message from the
		// on-site repair.
		waitUntil(() -> !texts(other).contains("该设备当前不在门店"));
		other.findViewById(R.id.device_dmain_xcwx).performClick();
		waitForText(other, "维修记录已提交");
		// The on-site repair closes request 2.
		assertFalse(server.state.request(2).open);

		// 后台断了，提交后随即离开页面：上传失败时页面已不在，也不崩溃，按钮照样恢复
		Activity third = scanFrom(openNotices(), "ALYM01110003");
		waitForText(third, "春风副食店");
		FragmentManager fm = ((FragmentActivity) third).getSupportFragmentManager();
		View xcwx = third.findViewById(R.id.device_dmain_xcwx);
		server.stop();
		xcwx.performClick();
		// The fragment is removed and the transaction run at once, so the screen is gone before
		// the upload to the stopped server fails; the held button must still become enabled.
		fm.beginTransaction().remove(fm.findFragmentById(R.id.general_sub_container)).commit();
		fm.executePendingTransactions();
		waitUntil(xcwx::isEnabled);
	}
}
