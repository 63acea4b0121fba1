/*
 * Drives the sales rep's equipment tab and "my" tab end to end against a test server: log in, tap
 * through screens, wait for asynchronous loads, then check both the visible rows and what was
 * stored in server.state. The helpers build on each other in order. storeSearch opens the store
 * list, firstStore or addAction opens an application form, loaded waits until that form has its
 * models, and choose and fill enter the data. tapAndSee clicks a button and waits for the message
 * bar. Screens started for a result are handed back with returnTo and the IntentForResult recorded
 * at start, so the caller's result handling runs. The tests rely on seeded users, stores and
 * brands, and some of them change server.state directly between steps.
 */
package com.veltanex.alym.ui.yedai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.server.State;
import com.veltanex.alym.tools.MapLocationProxy;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** 业代的设备页和“我的”页：找门店、为门店申请设备、新门店申请、报修、召回、
 * 消息通知、我的设备、我的报修 */
public class EquipmentsAndUserCenterTest extends AppTestBase {

	/** 业代首页 → 设备页 → 申请新设备，等门店列表 */
	private static ApplyNewDeviceActivity storeSearch(Activity home) {
		// The equipment tab is selected before its apply entry is tapped, in the order the method
		// needs.
		home.findViewById(R.id.radio_button1).performClick();
		home.findViewById(R.id.apply_new_device).performClick();
		ApplyNewDeviceActivity a = openNext(home);
		// The store list loads asynchronously; returning before it has rows would make callers'
		// names(a).get(0) throw on an empty list.
		waitUntil(() -> !names(a).isEmpty());
		return a;
	}

	/** 列表里看得见的门店名 */
	private static List<String> names(Activity a) {
		// Reads only rows that are currently laid out and whose name view is visible, in row
		// order.
		return column(list(a), R.id.apply_store_name);
	}

	/** 点门店列表第一行，打开该门店的设备申请页 */
	private static Activity firstStore(ApplyNewDeviceActivity a) {
		// findViewById on the activity returns the first matching view, which is the first row of
		// the list.
		a.findViewById(R.id.layout_apply_new_device).performClick();
		return openNext(a);
	}

	/** 标题栏“添加”：新门店申请页，为结果启动 */
	private static IntentForResult addAction(ApplyNewDeviceActivity a) {
		tapActionItem(a);
		// The shadow records the launch instead of starting it; callers launch this intent
		// themselves and later pass it to returnTo so the request code matches.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * The model spinner only gets a selected item after the brands and then that brand's models
	 * have arrived, so this wait means the form is ready.
	 */
	private static Activity loaded(Activity g) {
		waitUntil(() -> ((Spinner) g.findViewById(R.id.add_model)).getSelectedItem() != null);
		return g;
	}

	/** 选第 2 个品牌（雪川）的第 2 个型号（XC-339），数量加到 count */
	private static void choose(Activity g, int count) {
		Spinner brand = (Spinner) g.findViewById(R.id.add_brand), model = (Spinner) g.findViewById(R.id.add_model);
		brand.setSelection(1);
		// Waiting for the new brand's first model makes sure the model list has been replaced;
		// selecting index 1 earlier would pick from the previous brand's list.
		waitUntil(() -> "XC-268".equals(model.getItemAtPosition(0)));
		model.setSelection(1);
		// Each btn_add click raises the amount by one, e.g. count 3 gives the amount 3 checked in
		// applyForStoreDevicesDirectly.
		for (int i = 0; i < count; i++) {
			g.findViewById(R.id.btn_add).performClick();
		}
	}

	private static void fill(Activity g, String code, String name, String tel, String addr) {
		((TextView) g.findViewById(R.id.add_id)).setText(code);
		((TextView) g.findViewById(R.id.add_name)).setText(name);
		((TextView) g.findViewById(R.id.add_tel)).setText(tel);
		((TextView) g.findViewById(R.id.add_addr)).setText(addr);
	}

	/** 点 id，等提示条出现 part，再清掉提示条 */
	private static void tapAndSee(Activity a, int id, String part) {
		a.findViewById(id).performClick();
		waitForText(a, part);
		// Clearing the bar and waiting until its text is gone keeps an old message from satisfying
		// the next wait for the same text, as in the repeated incomplete-form checks.
		Crouton.cancelAllCroutons();
		waitUntil(() -> !String.join("\n", texts(a)).contains(part));
	}

	private State.Application lastApplication() {
		// Assumes a submission has appended an application; on an empty list get(-1) throws.
		return server.state.applications.get(server.state.applications.size() - 1);
	}

	@Test
	public void storesComeNearestFirstAndSearchOrClearAsksAgain() {
		Activity home = login("yd01", "123456");
		fix(30.2946, 120.1918);
		// The store list is requested only after the proxy reports the fixed latitude, so
		// nearest-first ordering is computed from this point.
		waitUntil(() -> MapLocationProxy.getInstance().getGeoLat() == 30.2946);
		ApplyNewDeviceActivity a = storeSearch(home);
		assertEquals("丰收副食店", names(a).get(0));

		((TextView) a.findViewById(R.id.edit_title)).setText("超市");
		a.findViewById(R.id.btn_search).performClick();
		// The first row changing shows the filtered result has replaced the list; every visible
		// name must then carry the search word.
		waitUntil(() -> names(a).get(0).equals("阳光超市"));
		for (String name : names(a)) {
			assertTrue(name, name.endsWith("超市"));
		}
		// Clearing the search requests the unfiltered nearest-first list again.
		a.findViewById(R.id.img_delete).performClick();
		waitUntil(() -> names(a).get(0).equals("丰收副食店"));
	}

	@Test
	public void applyForStoreDevicesDirectly() {
		ApplyNewDeviceActivity a = storeSearch(login("yd01", "123456"));
		Activity g = loaded(firstStore(a));
		choose(g, 3);
		g.findViewById(R.id.add_btn_submit).performClick();
		waitForText(g, "设备申请已提交");
		State.Application app = lastApplication();
		// The store id handed to the form as the equId extra must be the store the server records;
		// the default 0 only shows if the extra is missing.
		assertEquals(g.getIntent().getLongExtra("equId", 0), app.store);
		assertEquals("101", app.rep);
		// Brand 2 and model 22 are what the second brand and its second model, as picked by
		// choose, are stored as.
		assertEquals(2, app.brand);
		assertEquals(22, app.model);
		assertEquals(3, app.amount);
		// A direct submit closes the form once it succeeds.
		waitUntil(g::isFinishing);
	}

	@Test
	public void applyForStoreDevicesThroughThePreview() {
		ApplyNewDeviceActivity a = storeSearch(login("yd01", "123456"));
		Activity g = loaded(firstStore(a));
		choose(g, 2);
		g.findViewById(R.id.add_btn_preview).performClick();
		IntentForResult next = shadowOf(g).getNextStartedActivityForResult();
		// The preview is started for a result, so it is launched by hand from the recorded intent.
		Activity preview = launch(next.intent);
		assertTrue(texts(preview).containsAll(List.of("雪川", "XC-339", "2")));
		preview.findViewById(R.id.add_btn_submit).performClick();
		waitForText(preview, "设备申请已提交");
		assertEquals(22, lastApplication().model);
		assertEquals(2, lastApplication().amount);
		// Delivering the preview's result makes the form finish; the assertion runs without
		// waiting, so that happens while the result is handled.
		returnTo(g, next, preview);
		assertTrue(g.isFinishing());
	}

	@Test
	public void registerStoreDirectlyThenTheSearchReloads() {
		ApplyNewDeviceActivity a = storeSearch(login("yd01", "123456"));
		IntentForResult next = addAction(a);
		// The add action opens the same form without a store, with fields for a new store.
		Activity g = loaded(launch(next.intent));
		fill(g, "MD0100", "一心便利店", "057186019999", "杭州市一心路1号");
		choose(g, 1);
		g.findViewById(R.id.add_btn_submit).performClick();
		waitForText(g, "门店和设备申请已提交");
		State.Store st = server.state.stores.get(server.state.stores.size() - 1);
		assertEquals("MD0100", st.storeCode);
		// The new store is owned by the rep who submitted it, and the application points at its
		// new id.
		assertEquals("101", st.owner);
		assertEquals(st.id, lastApplication().store);
		returnTo(a, next, g);
		// Only after the form's result reaches the search screen does the list reload with the new
		// store in first place.
		waitUntil(() -> names(a).get(0).equals("一心便利店"));
	}

	@Test
	public void registerStoreThroughThePreviewThenTheSearchReloads() {
		ApplyNewDeviceActivity a = storeSearch(login("yd01", "123456"));
		IntentForResult add = addAction(a);
		Activity g = loaded(launch(add.intent));
		fill(g, "MD0101", "一品超市", "057186019998", "杭州市一品路2号");
		choose(g, 4);
		g.findViewById(R.id.add_btn_preview).performClick();
		IntentForResult next = shadowOf(g).getNextStartedActivityForResult();
		Activity preview = launch(next.intent);
		assertTrue(texts(preview).containsAll(List.of("MD0101", "一品超市", "杭州市一品路2号", "4")));
		preview.findViewById(R.id.add_btn_submit).performClick();
		waitForText(preview, "门店和设备申请已提交");
		assertEquals("MD0101", server.state.stores.get(server.state.stores.size() - 1).storeCode);
		// Results go back one level at a time: preview to form, then form to search, which then
		// reloads.
		returnTo(g, next, preview);
		returnTo(a, add, g);
		waitUntil(() -> names(a).get(0).equals("一品超市"));
	}

	/** 选第 4 个品牌（没有型号），等型号列表空了 */
	private static void chooseBrandWithoutModels(Activity g) {
		((Spinner) g.findViewById(R.id.add_brand)).setSelection(3);
		// The brand added by the test has no models, so the model list empties and the form has no
		// model to submit.
		waitUntil(() -> ((Spinner) g.findViewById(R.id.add_model)).getCount() == 0);
	}

	@Test
	public void missingFieldsZeroCountOrAUsedStoreCodeAreRefused() {
		ApplyNewDeviceActivity a = storeSearch(login("yd01", "123456"));
		// Counts are taken first so the end of the test can show that no refused path stored
		// anything.
		int stores = server.state.stores.size(), apps = server.state.applications.size();
		State.Brand none = new State.Brand();
		none.id = 4;
		none.name = "无型号";
		// The model-less brand must be in server.state before firstStore loads the brand list.
		server.state.brands.add(none);
		Activity g = loaded(firstStore(a));
		// A fresh form for an existing store has every field but an amount of 0, so the count
		// message comes up.
		tapAndSee(g, R.id.add_btn_submit, "申请数量必须大于0");
		// 选了没有型号的品牌：提交和预览都提示填写完整
		choose(g, 1);
		chooseBrandWithoutModels(g);
		tapAndSee(g, R.id.add_btn_submit, "请填写完整信息");
		tapAndSee(g, R.id.add_btn_preview, "请填写完整信息");

		// g now refers to a new-store form, where the code, name, phone and address fields must be
		// filled in too.
		g = loaded(launch(addAction(a).intent));
		String[] good = { "MD0102", "新店", "057186019997", "杭州市新店路3号" };
		for (int i = 0; i < 5; i++) {
			String[] v = good.clone();
			// 依次空一项；第 5 次地址全是数字
			v[Math.min(i, 3)] = i == 4 ? "12345" : "";
			fill(g, v[0], v[1], v[2], v[3]);
			tapAndSee(g, R.id.add_btn_submit, "请填写完整信息");
		}
		fill(g, good[0], good[1], good[2], good[3]);
		// With every field valid but no amount chosen on this form, preview refuses with the count
		// message.
		tapAndSee(g, R.id.add_btn_preview, "申请数量必须大于0");
		fill(g, "MD0001", good[1], good[2], good[3]);
		choose(g, 1);
		// MD0001 is taken by a seeded store, so the server refuses the submit.
		tapAndSee(g, R.id.add_btn_submit, "门店编码已存在");
		chooseBrandWithoutModels(g);
		tapAndSee(g, R.id.add_btn_submit, "请填写完整信息");
		tapAndSee(g, R.id.add_btn_preview, "请填写完整信息");

		// 后台没有品牌：预览时品牌、型号都没选上
		server.state.brands.clear();
		Activity empty = firstStore(a);
		waitUntil(() -> ((Spinner) empty.findViewById(R.id.add_brand)).getAdapter() != null);
		tapAndSee(empty, R.id.add_btn_preview, "请填写完整信息");
		tapAndSee(empty, R.id.add_btn_submit, "请填写完整信息");
		// None of the refused submits or previews stored a store or an application.
		assertEquals(stores, server.state.stores.size());
		assertEquals(apps, server.state.applications.size());
	}

	/** 登录后点底部第 tab 个标签，再点页面上的 entry，打开它启动的页面 */
	private static Activity open(String user, int tab, int entry) {
		Activity home = login(user, "123456");
		home.findViewById(tab).performClick();
		home.findViewById(entry).performClick();
		return openNext(home);
	}

	/** 列表 list 里看得见的各行中 id 的文字，行序 */
	private static List<String> column(ViewGroup list, int id) {
		// Only rows that are currently laid out count; rows without the id, such as headers, and
		// rows where the view is not VISIBLE are skipped.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView that the rows live in.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** 设备页 entry → 按编号搜设备 → 点该设备 → 原因页；不选原因先提交一次（check 为真时），再选 reason、写备注提交 */
	private State.Request request(int entry, String code, String reason, boolean check, String done) {
		Activity g = open("yd01", R.id.radio_button1, entry);
		// Waiting for more than one row first lets the next wait tell the search result, exactly
		// one matching row, apart from the initial list.
		waitUntil(() -> column(list(g), R.id.apply_code).size() > 1);
		((TextView) g.findViewById(R.id.edit_title)).setText(code);
		g.findViewById(R.id.btn_search).performClick();
		waitUntil(() -> column(list(g), R.id.apply_code).equals(List.of(code)));
		// With a single result row, the first row found is the searched device.
		g.findViewById(R.id.layout_apply).performClick();
		Activity r = openNext(g);
		ListView reasons = (ListView) r.findViewById(R.id.lv_comment);
		// Reasons load asynchronously; the row to click must be on screen.
		waitUntil(() -> column(reasons, R.id.tv_apply_reason_info).contains(reason));
		if (check) {
			r.findViewById(R.id.btn_submit).performClick();
			waitForText(r, "请选择原因");
			Crouton.cancelAllCroutons();
		}
		// Clicks only the laid-out row whose text equals reason, so the reason must be visible
		// without scrolling.
		for (int i = 0; i < reasons.getChildCount(); i++) {
			View row = reasons.getChildAt(i);
			TextView t = (TextView) row.findViewById(R.id.tv_apply_reason_info);
			if (t != null && t.getText().toString().equals(reason)) {
				row.performClick();
			}
		}
		((TextView) r.findViewById(R.id.et_apply_reason_beizhu)).setText("请尽快");
		r.findViewById(R.id.btn_submit).performClick();
		waitForText(r, done);
		// A successful request closes the reason screen; the new request is the last one in
		// server.state.
		waitUntil(r::isFinishing);
		return server.state.requests.get(server.state.requests.size() - 1);
	}

	@Test
	public void repairRequestNeedsAReasonAndIsRecorded() {
		int before = server.state.requests.size();
		State.Request q = request(R.id.apply_repair_report, "ALYM01110001", "灯箱不亮", true, "报修申请已提交");
		assertEquals(before + 1, server.state.requests.size());
		// Repair requests are stored with eventType 1, and the chosen reason text is stored as its
		// code.
		assertEquals(1, q.device);
		assertEquals(1, q.eventType);
		assertEquals("R02", q.reasonCode);
		assertEquals("请尽快", q.remark);
		assertEquals("101", q.rep);

		// 原因没能载入（会话已过期）时提交：同样提示选择原因
		Activity g = open("yd01", R.id.radio_button1, R.id.apply_repair_report);
		waitUntil(() -> column(list(g), R.id.apply_code).size() > 1);
		// With no sessions left, the server rejects the reason load, which shows the login prompt.
		server.state.sessions.clear();
		g.findViewById(R.id.layout_apply).performClick();
		Activity r = openNext(g);
		waitForText(r, "请先登录");
		Crouton.cancelAllCroutons();
		// With no reasons loaded, submit gives the same prompt as having none selected, and
		// nothing is stored.
		r.findViewById(R.id.btn_submit).performClick();
		waitForText(r, "请选择原因");
		assertEquals(before + 1, server.state.requests.size());
	}

	@Test
	public void recallRequestIsRecordedAndTheDeviceAwaitsPickUp() {
		State.Request q = request(R.id.apply_recall, "ALYM01110002", "设备闲置", false, "召回申请已提交");
		assertEquals(3, q.device);
		assertEquals(3, q.eventType);
		assertEquals("C03", q.reasonCode);
		// A recall also sets the device to State.PICKUP.
		assertEquals(State.PICKUP, server.state.device(3).status);
	}

	@Test
	public void noticesShowNewestFirstAndPullUpLoadsTheNextPage() {
		// 种子里 yd01 有 5 条申请；再加 8 条更早的，凑成两页
		for (int i = 0; i < 8; i++) {
			State.Application a = new State.Application();
			a.id = 900 + i;
			a.rep = "101";
			a.store = 13;
			a.brand = 1;
			a.model = 11;
			a.amount = 1;
			// 200000L * 60000 ms puts each entry about 200000 minutes back, minus i ms, so all are
			// older than the seeded ones and distinct: 5 + 8 = 13 rows, a page of 10 and then 3.
			a.time = System.currentTimeMillis() - 200000L * 60000 - i;
			server.state.applications.add(a);
		}
		Activity home = login("yd01", "123456");
		home.findViewById(R.id.radio_button2).performClick();
		assertEquals("yd01", ((TextView) home.findViewById(R.id.my_name)).getText().toString());
		home.findViewById(R.id.my_msg_notice).performClick();
		Activity g = openNext(home);
		ListView l = list(g);
		waitUntil(() -> column(l, R.id.msg_storeName).size() > 2);
		assertEquals(List.of("金桥超市", "春风副食店", "长风超市"), column(l, R.id.msg_storeName).subList(0, 3));
		assertEquals(List.of("已提交", "已提交", "已拒绝"), column(l, R.id.msg_type).subList(0, 3));
		PullToRefreshListView ptr = (PullToRefreshListView) g.findViewById(R.id.pull_refresh_list);
		// Only the first page of 10 is loaded before pulling.
		assertEquals(10, rowCount(ptr));

		pull(ptr, false);
		// Pulling up loads the remaining 3 rows of the second page.
		waitUntil(() -> rowCount(ptr) == 13);
		// 到底后再上拉：按已载入的行数重新载入第一页，之后再上拉也不丢行
		for (int i = 0; i < 2; i++) {
			pullUp(ptr);
			assertEquals(13, rowCount(ptr));
		}
	}

	@Test
	public void myDevicesListTheApplicationsNewestFirst() {
		Activity g = open("yd01", R.id.radio_button2, R.id.my_device);
		waitUntil(() -> column(list(g), R.id.msg_storeName).size() > 2);
		assertEquals(List.of("金桥超市", "春风副食店", "长风超市"), column(list(g), R.id.msg_storeName).subList(0, 3));
		// msg_addr in this list shows the model with a prefix.
		assertEquals(List.of("型号：BF-242", "型号：BF-242", "型号：LQ-420"), column(list(g), R.id.msg_addr).subList(0, 3));
	}

	@Test
	public void myRepairsListRepairsAndRecallsNewestFirst() {
		Activity g = open("yd02", R.id.radio_button2, R.id.my_repair);
		waitUntil(() -> column(list(g), R.id.msg_storeName).size() == 2);
		// In the repairs list msg_storeName shows the device code and msg_tel shows the store.
		assertEquals(List.of("ALYM01120004", "ALYM01110008"), column(list(g), R.id.msg_storeName));
		assertEquals(List.of("召回", "报修"), column(list(g), R.id.msg_type));
		assertEquals(List.of("门店：翠苑便利店", "门店：阳光超市"), column(list(g), R.id.msg_tel));

		// 门店没有名字时不显示门店行；这一行复用给有店名的报修时，门店行重新显示
		server.state.store(16L).name = "";
		Activity h = open("yd02", R.id.radio_button2, R.id.my_repair);
		waitUntil(() -> column(list(h), R.id.msg_storeName).size() == 2);
		// Unwrapping the header adapter lets rows be built directly at known positions.
		ListAdapter rows = ((HeaderViewListAdapter) list(h).getAdapter()).getWrappedAdapter();
		View v = rows.getView(0, null, list(h));
		assertEquals(View.GONE, v.findViewById(R.id.msg_tel).getVisibility());
		// Passing v as convertView gives the same view back, so the adapter must set the store
		// line to VISIBLE again, or it stays hidden from the earlier row.
		assertTrue(v == rows.getView(1, v, list(h)));
		assertEquals(View.VISIBLE, v.findViewById(R.id.msg_tel).getVisibility());
		assertEquals("门店：阳光超市", text(v, R.id.msg_tel));
	}
}
