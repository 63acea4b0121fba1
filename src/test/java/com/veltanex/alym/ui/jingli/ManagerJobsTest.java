/*
 * Drives the manager account through check records, scan-to-check, the monthly ranking, the visit
 * statistics and the list of reps. page() finds pager fragments by the tag FragmentPagerAdapter
 * gives them, and list() digs the ListView out of a pull-to-refresh fragment; records() combines
 * them for page 0. Tests mutate the test server's state under its lock, then trigger a reload
 * through the UI and wait for the rows to change.
 */
package com.veltanex.alym.ui.jingli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.server.State;
import com.veltanex.alym.tools.CustomSectorView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.YearMonth;
import java.util.List;

/** 经理：检查记录，扫码检查，月度排名，拜访统计，我的业代 */
public class ManagerJobsTest extends AppTestBase {

	/** 首页分页里的碎片（FragmentPagerAdapter 按 "android:switcher:<pager>:<位置>" 挂上） */
	static Fragment page(FragmentManager fm, int position) {
		// The tag embeds the pager's view id, so it only matches fragments added by an adapter
		// attached to R.id.pager.
		return fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** 下拉刷新列表碎片里的列表 */
	static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static ListView records(MainTabActivity home) {
		return list(page(home.getSupportFragmentManager(), 0));
	}

	@Test
	public void checkRecordsListTheManagersChecksAndReloadWhenTheTabIsSelectedAgain() {
		MainTabActivity home = login("jl01", "123456");
		assertEquals("检查记录", home.getSupportActionBar().getTitle());
		// The manager starts with two seeded check records.
		waitUntil(() -> rows(records(home)).size() == 2);
		List<String> rows = rows(records(home));
		assertTrue(rows.get(0), rows.get(0).matches("设备编号： ALYM01110001 设备型号： \\S+ 门店名称： 东湖便利店 业代姓名： 张伟 "
				+ "检查结果： 合格 检查时间： \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(rows.get(1), rows.get(1).contains("ALYM01110008") && rows.get(1).contains("李娜 检查结果： 不合格"));

		// A record inserted directly into the server. Its time is now, so it is expected to be
		// listed first; device 5 is expected to show as ALYM01110003.
		State.Record r = new State.Record();
		r.id = 99;
		r.kind = "check";
		r.user = "201";
		r.device = 5;
		r.store = 4L;
		r.rep = "101";
		r.type = "3";
		r.time = System.currentTimeMillis();
		synchronized (server.state) {
			server.state.records.add(r);
		}
		// Switching to another tab and back is what triggers the reload; no pull-to-refresh is
		// used.
		home.findViewById(R.id.radio_button1).performClick();
		home.findViewById(R.id.radio_button0).performClick();
		waitUntil(() -> rows(records(home)).size() == 3);
		assertTrue(rows(records(home)).get(0).contains("ALYM01110003"));

		// 页面重建（如旋转）后换回检查记录 tab：重新载入的是显示着的列表
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, home.getIntent()).setup();
		controller.recreate();
		MainTabActivity shown = controller.get();
		waitUntil(() -> rows(records(shown)).size() == 3);
		// Removing the record and toggling tabs again must bring the shown list back to two rows.
		synchronized (server.state) {
			server.state.records.remove(r);
		}
		shown.findViewById(R.id.radio_button1).performClick();
		shown.findViewById(R.id.radio_button0).performClick();
		waitUntil(() -> rows(records(shown)).size() == 2);

		// Manager jl02 has no records: the empty-list text is shown and the list has zero rows.
		FragmentActivity other = login("jl02", "123456");
		waitForText(other, "暂无数据");
		assertEquals(0, rows(list(page(other.getSupportFragmentManager(), 0))).size());
	}

	/** 首页检查页的扫码菜单 → 扫码页 → 扫出 code → 检查详情页 */
	private Activity scanFromHome(MainTabActivity home, String code) {
		// peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent queued, so
		// scan() can still pick it up; the "value" extra must be "JL".
		tapActionItem(home);
		Intent capture = shadowOf(home).peekNextStartedActivity();
		assertEquals("JL", capture.getStringExtra("value"));
		return scan(home, code);
	}

	private State.Record lastRecord() {
		synchronized (server.state) {
			// The lock is held for the size and the get together, so both see the same list.
			return server.state.records.get(server.state.records.size() - 1);
		}
	}

	@Test
	public void qualifiedCheckIsSavedShownInTheRecordsAndTheScreenCloses() {
		MainTabActivity home = login("jl01", "123456");
		waitUntil(() -> rows(records(home)).size() == 2);
		Activity check = scanFromHome(home, "ALYM01110003");
		waitForText(check, "春风副食店");
		String shown = String.join(" ", texts(check));
		assertTrue(shown, shown.contains("ALYM01110003") && shown.contains("张伟") && shown.contains("杭州市春风路22号"));

		check.findViewById(R.id.btn_qualified).performClick();
		waitForText(check, "检查结果已保存");
		// The screen stays open while the message shows and closes only afterwards; meanwhile the
		// home list must already have gained the new record at the top.
		assertFalse(check.isFinishing());
		State.Record saved = lastRecord();
		assertEquals(5, saved.device);
		assertEquals("3", saved.type);
		waitUntil(() -> rows(records(home)).size() == 3);
		assertTrue(rows(records(home)).get(0).contains("ALYM01110003"));
		waitUntil(check::isFinishing);
	}

	@Test
	public void refusedScanAndRefusedSaveShowTheMessageAndLeaveTheButtonsUsable() {
		MainTabActivity home = login("jl01", "123456");
		Activity foreign = scanFromHome(home, "ALYM01110009");
		waitForText(foreign, "该设备不在您管辖的门店");
		// 提示条一个接一个地显示：看到了就收掉，下一条不用排队
		Crouton.cancelAllCroutons();

		Activity check = scanFromHome(home, "ALYM01110004");
		waitForText(check, "金桥超市");
		// The device is moved to PICKUP after the check screen has loaded, so the save is refused
		// on the server side.
		State.Device d = server.state.deviceByCode("ALYM01110004");
		synchronized (server.state) {
			d.status = State.PICKUP;
		}
		View no = check.findViewById(R.id.btn_no_qualified);
		no.performClick();
		waitForText(check, "该设备当前不在门店");
		// After a refusal both buttons must be usable again and the screen must stay open, so the
		// retry below runs on the same screen.
		assertTrue(no.isEnabled() && check.findViewById(R.id.btn_qualified).isEnabled());
		assertFalse(check.isFinishing());
		Crouton.cancelAllCroutons();

		synchronized (server.state) {
			// Restoring INSTALLED lets the same button succeed; btn_no_qualified saves type "2",
			// whereas btn_qualified saved type "3".
			d.status = State.INSTALLED;
		}
		no.performClick();
		waitForText(check, "检查结果已保存");
		State.Record saved = lastRecord();
		assertEquals(d.id, saved.device);
		assertEquals("2", saved.type);
	}

	@Test
	public void monthRankAsksTheSpinnersTypeAndShowsTheRateForType2() {
		MainTabActivity home = login("jl01", "123456");
		home.findViewById(R.id.radio_button1).performClick();
		Fragment count = page(home.getSupportFragmentManager(), 1);
		// The statistics page holds its own pager: position 0 is the ranking and position 1 the
		// visit counts, both in its child fragment manager.
		MonthRankFragment rank = (MonthRankFragment) page(count.getChildFragmentManager(), 0);
		// 张伟：14 家门店本月拜访 2 家；李娜：4 家拜访 1 家
		waitUntil(() -> rows(rank.listView).size() == 2);
		assertEquals("张伟 扫码次数 2", rows(rank.listView).get(0));
		assertEquals("李娜 扫码次数 1", rows(rank.listView).get(1));

		Spinner spinner = (Spinner) rank.getView().findViewById(R.id.month_rank_select);
		// Spinner index 1 switches to the rate view and the order changes with it: 1 of 4 gives
		// 25.00% and 2 of 14 gives 2/14 = 0.142857, shown as 14.29%.
		spinner.setSelection(1);
		waitUntil(() -> rows(rank.listView).get(0).contains("%"));
		assertEquals("李娜 完成率 25.00%", rows(rank.listView).get(0));
		assertEquals("张伟 完成率 14.29%", rows(rank.listView).get(1));
	}

	@Test
	public void visitStatisticsShowTheRateOfTheShownMonthAndStepBetweenMonths() {
		MainTabActivity home = login("jl01", "123456");
		home.findViewById(R.id.radio_button1).performClick();
		Fragment count = page(home.getSupportFragmentManager(), 1);
		VisitCountFragment stats = (VisitCountFragment) page(count.getChildFragmentManager(), 1);
		View v = stats.getView();
		// 本月：18 家门店拜访 3 家
		waitUntil(() -> text(v, R.id.count_visit).equals("已拜访：3"));
		assertEquals("拜访率：16.0%", text(v, R.id.count_of_visit));
		assertEquals("未拜访：15", text(v, R.id.count_no_visit));
		// In the current month the next-month arrow is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.txt_right).getVisibility());
		// 仪表盘画得出来（方形，背景是位图）
		CustomSectorView gauge = (CustomSectorView) v.findViewById(R.id.customSectorView);
		// Drawing into a bitmap of the view's own size makes a failing draw throw here.
		gauge.draw(new Canvas(Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888)));

		// 往前第 k 个月有 k 家门店拜访过；一个月一个月翻到最近的九月（途经的十到十二月与九月都按 yyyy-MM 发送），再翻回本月
		YearMonth now = YearMonth.now();
		// back counts months to the nearest earlier September and is always at least 1: with March
		// as the current month it ends at 6, and with September itself it ends at 12.
		int back = 1;
		while (now.minusMonths(back).getMonthValue() != 9) {
			back++;
		}
		final int steps = back;
		synchronized (server.state) {
			// Visits before the start of this month are cleared, so each past month holds only the
			// visits seeded below; this month keeps its 3.
			server.state.visits.removeIf(x -> x.time < State.monthStart(YearMonth.now()));
			for (int k = 1; k <= steps; k++) {
				for (int store = 1; store <= k; store++) {
					State.Visit x = new State.Visit();
					x.rep = "101";
					x.store = store;
					// One hour after the month start places every visit of month k inside that
					// month.
					x.time = State.monthStart(YearMonth.now().minusMonths(k)) + 3600000;
					server.state.visits.add(x);
				}
			}
		}
		for (int k = 1; k <= steps; k++) {
			// Each left tap steps one month back, and month k was seeded with k visits, so the
			// count must read k.
			v.findViewById(R.id.txt_left).performClick();
			String visited = "已拜访：" + k;
			waitUntil(() -> text(v, R.id.count_visit).equals(visited));
		}
		// 月份与本月的标签一样是两位数
		assertEquals(now.minusMonths(steps).getYear() + "年09月", text(v, R.id.txt_center));
		// Unvisited is the 18 stores minus the steps visits of that month; with the March example,
		// 18 - 6 = 12.
		assertEquals("未拜访：" + (18 - steps), text(v, R.id.count_no_visit));
		assertEquals(View.VISIBLE, v.findViewById(R.id.txt_right).getVisibility());

		// Stepping forward, k is the number of months still back after the tap. At k == 0 the page
		// is in the current month again, which shows its original 3 visits.
		for (int k = steps - 1; k >= 0; k--) {
			v.findViewById(R.id.txt_right).performClick();
			if (k == steps - 1) {
				// After the first step forward, the previous-month label on the left reads
				// September with two digits.
				assertEquals("09月", text(v, R.id.txt_left));
			}
			String visited = "已拜访：" + (k == 0 ? 3 : k);
			waitUntil(() -> text(v, R.id.count_visit).equals(visited));
		}
		// 回到本月：“下个月”隐藏
		assertEquals(String.format("%d年%02d月", now.getYear(), now.getMonthValue()), text(v, R.id.txt_center));
		assertEquals(View.GONE, v.findViewById(R.id.txt_right).getVisibility());
	}

	@Test
	public void myRepsListTheManagersRepsAndTheCallIconDials() {
		MainTabActivity home = login("jl01", "123456");
		synchronized (server.state) {
			// An empty phone number for user 102 must hide that row's call icon.
			server.state.user("102").tel = "";
		}
		home.findViewById(R.id.radio_button2).performClick();
		Fragment me = page(home.getSupportFragmentManager(), 2);
		assertEquals("jl01", text(me.getView(), R.id.my_name));
		me.getView().findViewById(R.id.my_contact).performClick();
		Activity contacts = openNext(home);
		// The contacts screen hosts its list fragment in general_sub_container, not in a pager.
		ListView list = list(((FragmentActivity) contacts).getSupportFragmentManager().findFragmentById(R.id.general_sub_container));
		waitUntil(() -> rows(list).size() == 2);
		View first = row(list, 0);
		View second = row(list, 1);
		assertEquals("张伟 城东营业厅 13800000101", String.join(" ", texts(first)));
		assertEquals(View.GONE, second.findViewById(R.id.contact_tel_img).getVisibility());
		first.findViewById(R.id.contact_tel_img).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000101", call.getDataString());
	}
}
