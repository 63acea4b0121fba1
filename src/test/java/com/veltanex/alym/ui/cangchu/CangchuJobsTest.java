/*
 * Flows for the cc01 account against the stub backend: the notice list on the home's second page,
 * notice details, scanning a device out and binding it to a store, stock-in by code range, and
 * stock-in of a returned device. Tests set up cases by changing server.state directly, then check
 * both the screens and what the backend recorded, including results that must show up for another
 * account (ps01's delivery list). List state is read through adapters: lines for detail lists,
 * items and rowCount for pull-to-refresh pages.
 */
package com.veltanex.alym.ui.cangchu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.response.ChuKuEntity;
import com.veltanex.alym.network.response.DPeiSongEntity;
import com.veltanex.alym.server.State;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** 仓储：出库通知、出库扫码与关联门店、采购入库、退回入库 */
public class CangchuJobsTest extends AppTestBase {

	/** 详情页列表（lv_comment）的全部行 */
	private static String lines(Activity a) {
		// Each item's toString is used, so the asserted text is the adapter's data rather than
		// rendered rows; the result is "" before an adapter is set.
		ListAdapter adapter = ((ListView) a.findViewById(R.id.lv_comment)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(adapter.getItem(i).toString());
		}
		return String.join("\n", out);
	}

	/** 列表里的数据行对象 */
	private static List<Object> items(PullToRefreshListView list) {
		// Reads the header wrapper itself, so header and footer positions are included in the
		// loop.
		ListAdapter a = list.getRefreshableView().getAdapter();
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Null items, such as those at header and footer positions, are skipped, leaving only
			// data objects in adapter order.
			if (a.getItem(i) != null) {
				out.add(a.getItem(i));
			}
		}
		return out;
	}

	/** 出库页已载入通知后，打开第 row 条通知的详情 */
	private Activity openNotice(Activity home, int row) {
		PullToRefreshListView list = pageList(home, 1);
		// The stub starts with three notices; tapping before they load would hit the wrong row.
		waitUntil(() -> rowCount(list) == 3);
		Activity details = launch(tapRow(home, list, row));
		waitUntil(() -> lines(details).length() > 0);
		return details;
	}

	@Test
	public void stockOutNoticesListTheApplicationsStillToShip() {
		Activity home = login("cc01", "123456");
		PullToRefreshListView list = pageList(home, 1);
		waitUntil(() -> rowCount(list) == 3);
		// 选中出库 tab 时重新载入
		synchronized (server.state) {
			// Marking application 7 refused should remove one notice once the tab reloads, taking
			// the list from 3 rows to 2.
			server.state.application(7).refused = true;
		}
		home.findViewById(R.id.radio_button1).performClick();
		waitUntil(() -> rowCount(list) == 2);
		waitForText(home, "门店： 银杏小卖部");
		assertShows(String.join("\n", texts(list)), "设备型号： XC-268", "数量： 1", "通知时间： ", "门店： 金桥超市");

		// 页面重建（如旋转）后再选中出库 tab：重新载入的是显示着的列表
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, home.getIntent()).setup();
		controller.recreate();
		Activity shown = controller.get();
		PullToRefreshListView restored = pageList(shown, 1);
		waitUntil(() -> rowCount(restored) == 2);
		synchronized (server.state) {
			server.state.application(4).refused = true;
		}
		shown.findViewById(R.id.radio_button0).performClick();
		shown.findViewById(R.id.radio_button1).performClick();
		waitUntil(() -> rowCount(restored) == 1);

		// 共 21 条：载完两页后换 tab 再回来，从第一页重新载入，不把第二页再接一遍
		synchronized (server.state) {
			// Twenty more notices plus the one still left make 21, with pages of 10 rows: a pull
			// down gives 10, a pull up gives 20, and switching tabs must give 10 again rather than
			// 20 or 30.
			for (int i = 1; i <= 20; i++) {
				State.Application a = new State.Application();
				a.id = 100 + i;
				a.store = 5;
				a.brand = 1;
				a.model = 11;
				a.amount = 1;
				a.rep = "101";
				a.time = System.currentTimeMillis() + i;
				server.state.applications.add(a);
			}
		}
		pull(restored, true);
		waitUntil(() -> rowCount(restored) == 10);
		pull(restored, false);
		waitUntil(() -> rowCount(restored) == 20);
		shown.findViewById(R.id.radio_button0).performClick();
		shown.findViewById(R.id.radio_button1).performClick();
		// The test waits only for the count to leave 20, then asserts it is exactly 10, so a wrong
		// intermediate value fails instead of being waited past.
		waitUntil(() -> rowCount(restored) != 20);
		assertEquals(10, rowCount(restored));
		// 载完 21 行后再上拉：按放大的页重取全部，之后再上拉也不缩回 10 行
		for (int rows : new int[] {20, 21, 21, 21}) {
			// Worked example: the first pull after the reload gives 20, the second gives all 21,
			// and further pulls must stay at 21.
			pullUp(restored);
			assertEquals(rows, rowCount(restored));
		}
	}

	@Test
	public void noticeDetailsShowTheApplicationAndAScanButton() {
		Activity details = openNotice(login("cc01", "123456"), 1);
		assertShows(lines(details), "门店名称：   金桥超市", "门店电话：   057186010006", "门店地址：   杭州市金桥路30号",
				"设备型号：   BF-242", "设备品牌：   冰峰", "数量：   3", "业代：   张伟", "通知时间：");
		assertEquals("扫码出库", ((TextView) details.findViewById(R.id.btn_submit)).getText().toString());
	}

	@Test
	public void outboundScanAndConfirmBindTheDeviceForDelivery() {
		Activity home = login("cc01", "123456");
		Activity details = openNotice(home, 1);
		details.findViewById(R.id.btn_submit).performClick();
		Activity info = scan(details, "ALYM01110101");
		assertTrue(details.isFinishing());
		waitUntil(() -> lines(info).length() > 0);
		assertShows(lines(info), "设备编号：   ALYM01110101", "设备品牌：   冰峰", "设备型号：   BF-242");
		// 关联门店 → 确认出库
		info.findViewById(R.id.btn_submit).performClick();
		Activity relation = openNext(info);
		assertTrue(info.isFinishing());
		waitUntil(() -> lines(relation).length() > 0);
		assertShows(lines(relation), "门店名称：   金桥超市", "设备编号：   ALYM01110101", "业代：   张伟");
		relation.findViewById(R.id.btn_submit).performClick();
		waitForText(relation, "出库成功");
		// Scanning out and confirming leaves the device BOUND to store 6.
		State.Device d = server.state.deviceByCode("ALYM01110101");
		assertEquals(State.BOUND, d.status);
		assertEquals(Long.valueOf(6), d.store);
		// 出库通知经 EventBus 重新载入：金桥超市这条申请（id 3）还剩 2 台
		PullToRefreshListView notices = pageList(home, 1);
		waitUntil(() -> items(notices).stream().anyMatch(o -> ((ChuKuEntity.ChuKu) o).id == 3 && ((ChuKuEntity.ChuKu) o).amount == 2));
		// 重新载入从第一页起：每条通知只列一次，随后上拉也正常
		assertEquals(3, rowCount(notices));
		pullUp(notices);
		assertEquals(3, rowCount(notices));
		waitUntil(relation::isFinishing);
		// 配送员的待配送列表里有了它（最晚出库，排在第 12 行）
		PullToRefreshListView deliveries = pageList(login("ps01", "123456"), 0);
		waitUntil(() -> rowCount(deliveries) == 10);
		pull(deliveries, false);
		waitUntil(() -> rowCount(deliveries) == 12);
		assertEquals("ALYM01110101", ((DPeiSongEntity.DPeiSong) items(deliveries).get(11)).equCode);
	}

	@Test
	public void procurementStockInAddsTheCodeRange() {
		Activity home = login("cc01", "123456");
		home.findViewById(R.id.ruku_procurement).performClick();
		Activity form = openNext(home);
		Spinner brand = (Spinner) form.findViewById(R.id.add_brand), model = (Spinner) form.findViewById(R.id.add_model);
		// The spinner holds three brands once loaded. Choosing index 1 reloads the model spinner,
		// whose first entry is XC-268.
		waitUntil(() -> brand.getCount() == 3);
		brand.setSelection(1);
		waitUntil(() -> "XC-268".equals(model.getSelectedItem()));
		model.setSelection(1);
		((TextView) form.findViewById(R.id.edt_procurement_start)).setText("ALYM02220101");
		((TextView) form.findViewById(R.id.edt_procurement_end)).setText("ALYM02220103");
		// Selecting model index 1 is confirmed only after the code fields are filled, by waiting
		// for XC-339 to be the selected model.
		waitUntil(() -> "XC-339".equals(model.getSelectedItem()));
		form.findViewById(R.id.add_btn_submit).performClick();
		// This intent is kept because returnTo must match the exact intent that form started.
		Intent started = nextStarted(form);
		Activity sure = launch(started);
		assertShows(String.join("\n", texts(sure)), "雪川", "XC-339", "起始编码：ALYM02220101", "结束编码：ALYM02220103", "入库数量：3");
		sure.findViewById(R.id.btn_submit).performClick();
		waitForText(sure, "入库成功，共 3 台");
		// The range 0101..0103 must create exactly three STOCK devices of brand 2, model 22, in
		// code order.
		List<String> added = server.state.devices.stream().filter(d -> d.brand == 2 && d.model == 22 && State.STOCK.equals(d.status))
				.map(d -> d.code).collect(Collectors.toList());
		assertEquals(List.of("ALYM02220101", "ALYM02220102", "ALYM02220103"), added);
		returnTo(form, started, sure);
		assertTrue(form.isFinishing());
	}

	private static void submitCodes(Activity form, String start, String end) {
		// Leftover croutons are cleared so that waitForText sees this submission's message and not
		// an earlier one.
		Crouton.cancelAllCroutons();
		((TextView) form.findViewById(R.id.edt_procurement_start)).setText(start);
		((TextView) form.findViewById(R.id.edt_procurement_end)).setText(end);
		form.findViewById(R.id.add_btn_submit).performClick();
	}

	@Test
	public void procurementChecksCatchBadInputBeforeSending() {
		Activity home = login("cc01", "123456");
		// Baseline device count, used later to prove that refused submissions created nothing.
		int devices = server.state.devices.size();
		// 目录里没有品牌型号
		List<State.Brand> brands = new ArrayList<State.Brand>(server.state.brands);
		synchronized (server.state) {
			server.state.brands.clear();
		}
		home.findViewById(R.id.ruku_procurement).performClick();
		Activity empty = openNext(home);
		// With no brands there is no count to wait on, only for the adapter to be set.
		waitUntil(() -> ((Spinner) empty.findViewById(R.id.add_brand)).getAdapter() != null);
		submitCodes(empty, "ALYM01110201", "ALYM01110202");
		waitForText(empty, empty.getString(R.string.ps_device_alert));
		synchronized (server.state) {
			server.state.brands.addAll(brands);
			// 新品牌，还没有型号
			State.Brand none = new State.Brand();
			none.id = 4;
			none.name = "霜岭";
			server.state.brands.add(none);
		}
		home.findViewById(R.id.ruku_procurement).performClick();
		Activity form = openNext(home);
		Spinner brand = (Spinner) form.findViewById(R.id.add_brand), model = (Spinner) form.findViewById(R.id.add_model);
		waitUntil(() -> model.getCount() == 2);
		// 从有型号的品牌换到没有型号的品牌：没选型号，不能提交
		brand.setSelection(3);
		waitUntil(() -> model.getCount() == 0);
		submitCodes(form, "ALYM01110201", "ALYM01110202");
		waitForText(form, form.getString(R.string.ps_device_alert));
		brand.setSelection(0);
		waitUntil(() -> model.getCount() == 2);
		submitCodes(form, "", "ALYM01110202");
		waitForText(form, form.getString(R.string.ps_device_rk_alert));
		// This start code is one character shorter (11) than the end code (12).
		submitCodes(form, "ALYM0111020", "ALYM01110202");
		waitForText(form, form.getString(R.string.cc_ruku_edt_procurement_alert));
		// 结束编码在起始编码之前：确认页提示，提交也不发送
		submitCodes(form, "ALYM01110205", "ALYM01110201");
		Activity sure = openNext(form);
		String alert = sure.getString(R.string.cc_ruku_devce_alert);
		assertEquals(alert, ((TextView) sure.findViewById(R.id.device_sure_count)).getText().toString());
		sure.findViewById(R.id.btn_submit).performClick();
		// Submitting shows the same alert once more (2 occurrences in total) and sends nothing, so
		// the device total stays at the baseline.
		waitUntil(() -> texts(sure).stream().filter(alert::equals).count() == 2);
		assertEquals(devices, server.state.devices.size());
		// 编码末四位不是数字：确认页同样提示，提交也不发送
		submitCodes(form, "ALYM0111020A", "ALYM01110202");
		Activity typo = openNext(form);
		assertEquals(alert, ((TextView) typo.findViewById(R.id.device_sure_count)).getText().toString());
		typo.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> texts(typo).stream().filter(alert::equals).count() == 2);
		assertEquals(devices, server.state.devices.size());
	}

	@Test
	public void returnedDeviceIsStockedInByScanningIt() {
		Activity home = login("cc01", "123456");
		home.findViewById(R.id.ruku_scan).performClick();
		Activity details = scan(home, "ALYM01110011");
		waitForText(details, "明月便利店");
		assertShows(String.join("\n", texts(details)), "ALYM01110011", "057186010005", "杭州市明月路9号", "冰峰", "BF-242");
		details.findViewById(R.id.btn_submit).performClick();
		waitForText(details, "入库成功");
		// The returned device 25 is back in STOCK, and a stockin record names it.
		assertEquals(State.STOCK, server.state.device(25).status);
		assertTrue(server.state.records.stream().anyMatch(r -> "stockin".equals(r.kind) && r.device == 25));
		waitUntil(details::isFinishing);
	}

	private static void closeRefusal(Activity screen, String message) {
		waitUntil(() -> dialogText().contains(message));
		// Cancelling the refusal dialog also closes the screen behind it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refusedScansShowTheReasonAndClose() {
		Activity home = login("cc01", "123456");
		// 入库扫码：设备不是回收待入库的
		home.findViewById(R.id.ruku_scan).performClick();
		closeRefusal(scan(home, "ALYM01110101"), "该设备不在待入库列表");
		// 出库扫码：型号与申请不符
		Activity details = openNotice(home, 1);
		details.findViewById(R.id.btn_submit).performClick();
		closeRefusal(scan(details, "ALYM02210101"), "设备品牌型号与申请不符");
	}
}
