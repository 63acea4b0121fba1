/*
 * Exercises the rep's work tab. It covers the not-visited and visited store lists with paging,
 * search, calling and the map, scanning from the tab, a store's devices, store-info edits with a
 * photo, and display photos. page() logs in once on first use and keeps home, so every fragment
 * lookup in a test shares one session. Tests change server.state and then pull to refresh.
 * takePhoto chains three screens, caller to photo screen to camera, and the results come back in
 * reverse order. List helpers wait for an exact row count before reading, because loads are
 * asynchronous.
 */
package com.veltanex.alym.ui.yedai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.server.State;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 业代：拜访门店、门店设备、扫码、门店信息、陈列照片 */
public class VisitJobsTest extends AppTestBase {

	/**
	 * Set lazily by page(); stays null until a test first asks for a page.
	 */
	private MainTabActivity home;

	/** 工作页的列表页（0 未到店，1 已拜访）；第一次先以 yd01 登录 */
	private Fragment page(int i) {
		// Any use of page() logs in at most once per test.
		if (home == null) {
			home = login("yd01", "123456");
		}
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainWorkFragment) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					// The class is compared exactly; 0 selects NoVisitFragment and any other value
					// VisitFragment.
					if (c.getClass() == (i == 0 ? NoVisitFragment.class : VisitFragment.class)) {
						return c;
					}
				}
			}
		}
		// Reached when the work fragment or its child is not attached.
		throw new AssertionError("page " + i);
	}

	private static PullToRefreshListView list(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	private static View row(Fragment f, int i) {
		return row(list(f).getRefreshableView(), i);
	}

	/** 等列表有 n 行，返回各行店名 */
	private static List<String> names(Fragment f, int n) {
		// The count must match exactly, so a list still loading, or one with extra rows, keeps
		// waiting.
		waitUntil(() -> rowCount(list(f)) == n);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			out.add(text(row(f, i), R.id.no_visit_storeName));
		}
		return out;
	}

	/** 工作标签的扫码 → 扫码页 → 设备页 */
	private Activity scanFromWorkTab(String code) {
		// Called only to make sure home is logged in before its action item is tapped.
		page(0);
		tapActionItem(home);
		return scan(home, code);
	}

	/** 拍照：打开 from 启动的拍照页，相机把 JPEG 写到它要的位置，拍照页的结果交回 from */
	private static void takePhoto(Activity from) throws Exception {
		Intent take = nextStarted(from);
		Activity photo = launch(take);
		Intent camera = nextStarted(photo);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Stands in for the camera by writing a JPEG to the path the photo screen asked for.
		jpeg(new File(out.getPath()), 1200, 900);
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		// Hands the photo screen's result, with its file name, back to the caller under the
		// recorded request.
		returnTo(from, take, photo);
	}

	/**
	 * 框里输入 typed 却不搜索，上拉：接着载入当前列表的下一页，到底共 n 行（最后两家是云栖、丰收）；
	 * 到底后再上拉按已载入的行数重新载入第一页，之后再上拉也不丢行
	 */
	private static void typeThenPullUpToTheEnd(Fragment f, String typed, int n) {
		((TextView) f.getView().findViewById(R.id.edit_title)).setText(typed);
		// The typed text is never searched, so pulling up pages through the unfiltered list, not a
		// filtered one.
		pull(list(f), false);
		assertEquals(List.of("云栖便利店", "丰收副食店"), names(f, n).subList(n - 2, n));
		// Extra pulls after the end must keep exactly n rows.
		for (int i = 0; i < 2; i++) {
			pullUp(list(f));
			assertEquals(n, rowCount(list(f)));
		}
	}

	@Test
	public void notVisitedListsTenStoresAndPullUpAddsTheRest() throws Exception {
		Fragment f = page(0);
		List<String> first = names(f, 10);
		View r = row(f, 0);
		assertEquals(List.of("文华小卖部", home.getString(R.string.visit_type3), "057186010003", "杭州市文华街5号"),
				List.of(first.get(0), text(r, R.id.no_visit_type), text(r, R.id.no_visit_tel), text(r, R.id.no_visit_addr)));
		typeThenPullUpToTheEnd(f, "便利店", 12);
		pull(list(f), true);
		// Pulling down replaces the list with the first page again.
		assertEquals(first, names(f, 10));
		// 又有 8 家新门店，上拉到满满的第 2 页；离开首页再回来（视图重建）：从第一页重新载入，不重复
		for (int i = 0; i < 8; i++) {
			State.Store st = new State.Store();
			st.id = 900 + i;
			st.name = "新门店" + i;
			st.owner = "101";
			server.state.stores.add(st);
		}
		pull(list(f), false);
		assertEquals("新门店7", names(f, 20).get(19));
		// A pause and resume rebuilds the view; the list must restart at 10 rows rather than
		// append to the 20.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		assertEquals(first, names(f, 10));
	}

	@Test
	public void visitedListsStoresVisitedThisMonth() {
		Fragment f = page(1);
		assertEquals(List.of("东湖便利店", "青石超市"), names(f, 2));
		// 搜索后清除：从第一页重新载入，每家店只列一次
		((TextView) f.getView().findViewById(R.id.edit_title)).setText("超市");
		f.getView().findViewById(R.id.btn_search).performClick();
		// Searching leaves only the visited store whose name matches.
		assertEquals(List.of("青石超市"), names(f, 1));
		f.getView().findViewById(R.id.img_delete).performClick();
		assertEquals(List.of("东湖便利店", "青石超市"), names(f, 2));
		// 本月其余 12 家店也拜访了：刷新后一页 10 家，上拉到底共 14 家
		for (long store = 3; store <= 14; store++) {
			State.Visit v = new State.Visit();
			v.rep = "101";
			v.store = store;
			v.time = System.currentTimeMillis();
			server.state.visits.add(v);
		}
		pull(list(f), true);
		names(f, 10);
		typeThenPullUpToTheEnd(f, "超市", 14);
	}

	@Test
	public void searchButtonsShowOnlyWithTextAndSearchFiltersByName() {
		Fragment f = page(0);
		names(f, 10);
		View search = f.getView().findViewById(R.id.btn_search), clear = f.getView().findViewById(R.id.img_delete);
		TextView box = (TextView) f.getView().findViewById(R.id.edit_title);
		// Both buttons stay hidden until the box has text.
		assertEquals(List.of(View.GONE, View.GONE), List.of(search.getVisibility(), clear.getVisibility()));
		box.setText("便利店");
		assertEquals(List.of(View.VISIBLE, View.VISIBLE), List.of(search.getVisibility(), clear.getVisibility()));
		search.performClick();
		assertEquals(List.of("明月便利店", "新港便利店", "兴业便利店", "云栖便利店"), names(f, 4));
		clear.performClick();
		assertEquals(View.GONE, search.getVisibility());
		assertEquals("文华小卖部", names(f, 10).get(0));
		// 没有匹配的店：提示“无数据”
		box.setText("没有这家店");
		search.performClick();
		TextView hint = (TextView) f.getView().findViewById(R.id.no_data_hint);
		// An empty result shows the hint instead of rows.
		waitUntil(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(0, rowCount(list(f)));
		assertEquals(home.getString(R.string.list_no_data), hint.getText().toString());
	}

	@Test
	public void phoneIconCallsTheStore() {
		Fragment f = page(0);
		names(f, 10);
		row(f, 0).findViewById(R.id.no_visit_img_tel).performClick();
		Intent call = nextStarted(home);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the first row's store phone number.
		assertEquals("tel:057186010003", call.getDataString());
	}

	@Test
	public void addressIconShowsTheStoreAndOwnPositionOnTheMap() {
		Fragment f = page(0);
		// The location is fixed before the map opens, so the first marker is the rep's own
		// position.
		fix(30.2785, 120.167);
		names(f, 10);
		row(f, 0).findViewById(R.id.no_visit_img_addr).performClick();
		Activity map = openNext(home);
		assertEquals("文华小卖部", map.getActionBar().getTitle());
		AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
		List<String> markers = new ArrayList<String>();
		for (Marker m : aMap.getMapScreenMarkers()) {
			markers.add(m.getPosition().latitude + "," + m.getPosition().longitude + " " + m.getTitle() + " " + m.getSnippet());
		}
		// The own-position marker has no title or snippet; the store marker carries its name and
		// address.
		assertEquals(List.of("30.2785,120.167 null null", "30.2792,120.1676 门店：文华小卖部 地址：杭州市文华街5号"), markers);
		// The camera centres on the store at zoom 15.
		assertEquals(30.2792, aMap.getCameraPosition().target.latitude, 1e-4);
		assertEquals(15, aMap.getCameraPosition().zoom, 0);
	}

	@Test
	public void storeRowListsItsDevicesAndScanThereClosesThemOnTheScannersResult() {
		Fragment f = page(1);
		names(f, 2);
		row(f, 0).performClick();
		VisitDetailActivity detail = openNext(home);
		assertEquals("东湖便利店", detail.getActionBar().getTitle());
		waitForText(detail, "ALYM01120001");
		// 拜访过的设备显示最近拜访时间，没拜访过的不显示
		List<String> t = texts(detail);
		assertEquals(List.of("设备编号：", "ALYM01110001", "设备型号：", "BF-242", "最近拜访："), t.subList(0, 5));
		// Only a device that has been visited shows a date line; the next device's entry runs
		// straight into the store name.
		assertTrue(t.get(5).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertEquals(List.of("设备编号：", "ALYM01120001", "设备型号：", "BF-316", "东湖便利店"), t.subList(6, 11));
		tapActionItem(detail);
		Intent scanner = nextStarted(detail);
		Activity capture = launch(scanner);
		// A scan on the device list starts the next screen, and the scanner's result then closes
		// the device list.
		feedFrame(capture, previewFrame("ALYM01110001"));
		nextStarted(capture);
		returnTo(detail, scanner, capture);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void scanOnWorkTabShowsTheDeviceAndMovesItsStoreToVisited() throws Exception {
		Activity device = scanFromWorkTab("ALYM02210001");
		waitForText(device, "文华小卖部");
		View v = device.getWindow().getDecorView();
		assertEquals(List.of("ALYM02210001", "XC-268", "文华小卖部", "057186010003", "杭州市文华街5号"),
				List.of(text(v, R.id.device_code), text(v, R.id.device_model), text(v, R.id.device_store_name),
						text(v, R.id.device_store_tel), text(v, R.id.device_store_addr)));
		assertTrue(texts(device).containsAll(List.of(device.getString(R.string.device_btn_info), device.getString(R.string.device_btn_photo))));
		// Scanning a device at a store records a visit by rep 101 to that store.
		assertTrue(server.state.visits.stream().anyMatch(x -> x.store == 3 && x.rep.equals("101")));
		pull(list(page(0)), true);
		pull(list(page(1)), true);
		// After both lists refresh, the scanned store leaves the not-visited list and appears last
		// among visited stores.
		waitUntil(() -> names(page(0), 10).get(0).equals("春风副食店"));
		assertEquals(List.of("东湖便利店", "青石超市", "文华小卖部"), names(page(1), 3));
	}

	@Test
	public void unknownCodeShowsADialogThatClosesTheDeviceScreen() {
		Activity device = scanFromWorkTab("ALYM99999999");
		waitUntil(() -> dialogText().contains("未找到该设备"));
		// Dismissing the not-found dialog closes the device screen too.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(device.isFinishing());
	}

	@Test
	public void storeInfoWithPhotoIsSavedAndListsShowIt() throws Exception {
		Activity device = scanFromWorkTab("ALYM02210001");
		waitForText(device, "文华小卖部");
		device.findViewById(R.id.device_btn_info).performClick();
		Intent formIntent = nextStarted(device);
		Activity form = launch(formIntent);
		TextView name = (TextView) form.findViewById(R.id.info_name);
		assertEquals(List.of("文华小卖部", "057186010003", "杭州市文华街5号"), List.of(name.getText().toString(),
				text(name.getRootView(), R.id.info_tel), text(name.getRootView(), R.id.info_addr)));
		form.findViewById(R.id.iv_infor_maintian_icon).performClick();
		// Tapping the picture opens the photo screen; its result is the one picture stored with
		// the store.
		takePhoto(form);
		name.setText("文华便民店");
		((TextView) form.findViewById(R.id.info_remark)).setText("店主换了");
		form.findViewById(R.id.info_btn_confirm).performClick();
		waitForText(form, "门店信息已更新");
		returnTo(device, formIntent, form);
		assertTrue(device.isFinishing());
		assertEquals("文华便民店", server.state.store(3L).name);
		assertEquals("店主换了", server.state.store(3L).remark);
		assertEquals(1, server.state.store(3L).photos.size());
		assertTrue(server.state.store(3L).photos.get(0).bytes.length > 0);
		pull(list(page(1)), true);
		// The visited list picks up the new name after a refresh.
		assertEquals("文华便民店", names(page(1), 3).get(2));
	}

	@Test
	public void displayPhotosUploadWithTheirRemark() throws Exception {
		Activity device = scanFromWorkTab("ALYM02210001");
		waitForText(device, "文华小卖部");
		device.findViewById(R.id.device_btn_photo).performClick();
		Intent putIntent = nextStarted(device);
		Activity put = launch(putIntent);
		// Fills all three frames before any deletion.
		for (int frame : new int[] { R.id.frame1, R.id.frame2, R.id.frame3 }) {
			put.findViewById(frame).performClick();
			takePhoto(put);
		}
		assertEquals(View.VISIBLE, put.findViewById(R.id.pic_delete3).getVisibility());
		put.findViewById(R.id.pic_delete2).performClick();
		// Deleting the second picture leaves two, so the third frame no longer has a delete
		// button.
		assertEquals(View.GONE, put.findViewById(R.id.pic_delete3).getVisibility());
		((TextView) put.findViewById(R.id.edt_putdisplay_info)).setText("冰柜陈列整齐");
		put.findViewById(R.id.btn_upload).performClick();
		waitForText(put, "陈列照片已上传");
		returnTo(device, putIntent, put);
		assertTrue(device.isFinishing());
		// Takes the newest "vivid" record; only the two remaining photos are uploaded with the
		// remark.
		State.Record r = server.state.records.stream().filter(x -> "vivid".equals(x.kind)).reduce((a, b) -> b).get();
		assertEquals("冰柜陈列整齐", r.remark);
		assertEquals(2, r.files.size());
	}
}
