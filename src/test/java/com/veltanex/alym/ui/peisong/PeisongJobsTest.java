/*
 * Drives the delivery account through pending installs and pending pick-ups. Each list loads pages
 * of 10 over pull-to-refresh, and the tests check appending, refilling after a view rebuild, and
 * the empty state. Details screens are opened from a tapped row with launch(), and returnTo hands
 * their result back to home so the list reloads. Device states are switched in the test server's
 * state to make rows appear or leave.
 */
package com.veltanex.alym.ui.peisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.server.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** 配送：待配送列表与详情、确认安装、待取回列表、确认取回 */
public class PeisongJobsTest extends AppTestBase {

	@Test
	public void pendingDeliveriesLoadMoreOnPullUpAndShowNoDataWhenEmpty() {
		Activity home = login("ps01", "123456");
		PullToRefreshListView list = pageList(home, 0);
		// Eleven devices await delivery: ten arrive with the first page and ALYM01110012 is among
		// them.
		waitUntil(() -> rowCount(list) == 10);
		waitForText(home, "设备编号：ALYM01110012");
		// pull(list, false) here is the pull that appends the next page, taking the count from 10
		// to 11.
		pull(list, false);
		waitUntil(() -> rowCount(list) == 11);
		// 到底后再上拉：按放大的页重取全部 11 行，之后再上拉也不缩回 10 行
		for (int i = 0; i < 2; i++) {
			pullUp(list);
			assertEquals(11, rowCount(list));
		}
		PullToRefreshListView again = reloadedAfterViewRecreated(home, 0);
		synchronized (server.state) {
			// Marking every BOUND device INSTALLED leaves nothing pending, so the refresh that
			// follows must show the empty-list text.
			server.state.devices.stream().filter(d -> State.BOUND.equals(d.status)).forEach(d -> d.status = State.INSTALLED);
		}
		pull(again, true);
		waitForText(home, home.getString(R.string.list_no_data));
	}

	@Test
	public void deliveryDetailsShowTheDeviceAndAMarkerAtTheOwnPosition() {
		Activity home = login("ps01", "123456");
		// The position fix comes before the details open, so the camera and the single marker must
		// sit on it within 1e-5 degrees.
		fix(30.2801, 120.1702);
		PullToRefreshListView list = pageList(home, 0);
		waitUntil(() -> rowCount(list) == 10);
		Activity details = launch(tapRow(home, list, 0));
		waitForText(details, "门店名称：   春风副食店");
		assertShows(String.join("\n", texts(details)), "门店电话：   057186010004", "门店地址：   杭州市春风路22号", "设备编号：   ALYM01110012",
				"设备型号：   BF-242", "业代姓名：   张伟");
		MapView map = (MapView) details.findViewById(R.id.map);
		assertEquals(View.VISIBLE, map.getVisibility());
		AMap aMap = map.getMap();
		assertEquals(30.2801, aMap.getCameraPosition().target.latitude, 1e-5);
		assertEquals(120.1702, aMap.getCameraPosition().target.longitude, 1e-5);
		List<Marker> markers = aMap.getMapScreenMarkers();
		assertEquals(1, markers.size());
		assertEquals(30.2801, markers.get(0).getPosition().latitude, 1e-5);
		// 视图重建（碎片还在）：标记画在新视图的地图上
		recreateView(((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.general_sub_container));
		MapView again = (MapView) details.findViewById(R.id.map);
		waitUntil(() -> again.getMap().getMapScreenMarkers().size() == 1);
	}

	@Test
	public void confirmInstallationSendsTheFixAndTheDeviceLeavesTheList() {
		Activity home = login("ps01", "123456");
		PullToRefreshListView list = pageList(home, 0);
		waitUntil(() -> rowCount(list) == 10);
		Intent started = tapRow(home, list, 0);
		Activity details = launch(started);
		waitForText(details, "ALYM01110012");
		// 还没有定位：提示是否重新定位，取消什么都不做
		details.findViewById(R.id.btn_submit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(details.getString(R.string.dialog_gps_location), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling the relocate prompt leaves device 37 BOUND.
		assertEquals(State.BOUND, server.state.device(37).status);
		// 确定：重新定位，拿到位置后再确认安装
		details.findViewById(R.id.btn_submit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The fix arrives after the positive button; the marker appearing shows the position is
		// known before the second submit.
		fix(30.2801, 120.1702);
		waitUntil(() -> ((MapView) details.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() == 1);
		details.findViewById(R.id.btn_submit).performClick();
		waitForText(details, "安装确认成功");
		State.Device d = server.state.device(37);
		assertEquals(State.INSTALLED, d.status);
		// The stored coordinates must equal the fix, so installation sends the position it
		// received.
		assertEquals(30.2801, d.lat, 1e-5);
		assertEquals(120.1702, d.lng, 1e-5);
		returnTo(home, started, details);
		waitUntil(() -> !String.join("\n", texts(list)).contains("ALYM01110012"));
		// Eleven pending minus the one installed leaves 10 rows.
		assertEquals(10, rowCount(list));
	}

	@Test
	public void pickUpsListTheDevicesToFetch() {
		Activity home = login("ps01", "123456");
		home.findViewById(R.id.radio_button1).performClick();
		PullToRefreshListView list = pageList(home, 1);
		waitUntil(() -> rowCount(list) == 3);
		// 最早的在前
		waitForText(home, "设备编号：ALYM01120004");
		assertShows(String.join("\n", texts(list)), "门店名称：翠苑便利店", "设备型号：BF-316", "通知时间：", "设备编号：ALYM02210004");
		// 再有 9 台待回收：两页载完 12 行；到底后上拉按放大的页重取全部，再上拉也不缩回 10 行
		synchronized (server.state) {
			// Nine installed devices become pick-ups stamped with the current time. With the 3
			// already pending that makes 12: a first page of 10, and 12 after one more page.
			server.state.devices.stream().filter(d -> State.INSTALLED.equals(d.status)).limit(9).forEach(d -> {
				d.status = State.PICKUP;
				d.time = System.currentTimeMillis();
			});
		}
		// A refresh reloads only the first page.
		pull(list, true);
		waitUntil(() -> rowCount(list) == 10);
		for (int i = 0; i < 3; i++) {
			pullUp(list);
			assertEquals(12, rowCount(list));
		}
		reloadedAfterViewRecreated(home, 1);
	}

	/** 首页第 page 页的视图重建（碎片还在）：列表从第一页重新载入 10 行，不把已有的行再接一遍；返回新列表 */
	private static PullToRefreshListView reloadedAfterViewRecreated(Activity home, int page) {
		recreateView(page(home, page));
		PullToRefreshListView again = pageList(home, page);
		// The condition accepts any count, so it only waits until the list can report one; the
		// next line then requires exactly one page.
		waitUntil(() -> rowCount(again) >= 0);
		assertEquals(10, rowCount(again));
		return again;
	}

	@Test
	public void confirmPickUpTakesTheDeviceOffTheList() {
		Activity home = login("ps01", "123456");
		home.findViewById(R.id.radio_button1).performClick();
		PullToRefreshListView list = pageList(home, 1);
		waitUntil(() -> rowCount(list) == 3);
		// Row index 2 is expected to be ALYM01110010, the latest-notified of the three pick-ups.
		Intent started = tapRow(home, list, 2);
		Activity details = launch(started);
		waitForText(details, "设备编号：   ALYM01110010");
		assertShows(String.join("\n", texts(details)), "门店名称：   春风副食店", "门店电话：   057186010004", "业代姓名：   张伟", "业代电话：   13800000101", "通知时间：");
		details.findViewById(R.id.btn_submit).performClick();
		waitForText(details, "回收确认成功");
		assertEquals(State.RETURNED, server.state.device(22).status);
		returnTo(home, started, details);
		// Confirming sets device 22 RETURNED, and after the return to home the list shrinks from 3
		// to 2.
		waitUntil(() -> rowCount(list) == 2);
		assertFalse(String.join("\n", texts(list)).contains("ALYM01110010"));
	}
}
