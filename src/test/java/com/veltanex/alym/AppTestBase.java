/*
 * Shared base for Robolectric UI tests. Before each test it points Protocol.DEFAULT_HOST either at
 * the alym.host system property or at a freshly started StubServer, and it resets process-wide
 * statics so one test cannot leak into the next. Screens are driven the way the app navigates:
 * launch builds an activity from an intent, and nextStarted/openNext wait for whatever a screen
 * starts next. login, scan and tapRow are chains of these steps. Every wait goes through
 * waitUntil, which advances the main looper and also sleeps in real time, because backend replies
 * arrive from outside the looper. The text helpers walk only visible views, so assertions match
 * what a user would see.
 */
package com.veltanex.alym;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.maps2d.MapsInitializer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.server.StubServer;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.ui.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * 测试基类：每个测试起一个替身后台（或用 -Dalym.host 指定的后台），界面按应用自己的跳转方式打开。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Stays null when alym.host is given; stopBackend relies on that to skip stopping a server
	 * this test never started.
	 */
	protected StubServer server;

	@Before
	public void startBackend() {
		String host = System.getProperty("alym.host");
		if (host == null || host.isEmpty()) {
			// Port 0 is passed, so the address must be read back from baseUrl rather than assumed.
			server = StubServer.start(0);
			host = server.baseUrl();
		}
		// A static field, so it is reassigned on every test; otherwise an earlier test's stub
		// address would be reused.
		Protocol.DEFAULT_HOST = host;
		// 提示条队列是静态的，上一个测试留下的会挡住这次的
		de.keyboardsurfer.android.widget.crouton.Crouton.cancelAllCroutons();
		// 定位代理是进程内单例：丢掉上个测试留下的定位管理器；定位权限由宿主给出
		MapLocationProxy.getInstance().stopLocation();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// 本机连不到地图厂商的服务器：像离线的设备一样，地图库不联网
		MapsInitializer.setNetworkEnable(false);
	}

	@After
	public void stopBackend() {
		if (server != null) {
			server.stop();
		}
	}

	/** 运行主线程消息（模拟时钟随真实时间前进），直到条件成立（最多 10 秒） */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, not the looper's simulated clock, so it bounds real
		// waiting to about 10 s whatever the looper does.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass advances the simulated clock by 20 ms and runs the messages that fall due
			// before the condition is checked. The condition is therefore checked at least once,
			// after one idle, even when it is already true.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which is the only way this loop ends without the
				// condition holding.
				fail("condition not reached in 10 s");
			}
			try {
				// The real sleep gives threads outside the looper time to post their results
				// before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 按 intent 启动页面并走完 create/start/resume */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			// The class is taken from the intent's component, so both explicit intents and ones
			// captured from getNextStartedActivity work. An intent without a component throws
			// NullPointerException here.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible, so the returned activity
			// is already showing.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** 等 from 启动下一个页面，返回它的 intent */
	public static Intent nextStarted(Activity from) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
		// one-slot array instead of asking again.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 等 from 启动下一个页面，并把它打开 */
	public static <T extends Activity> T openNext(Activity from) {
		return launch(nextStarted(from));
	}

	/** 在登录页输入用户名和密码，点登录，打开角色首页 */
	public static <T extends Activity> T login(String userName, String pwd) {
		// A new login screen is started on every call, so a test can log in as several roles one
		// after another.
		UserLoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		((TextView) login.findViewById(R.id.user_name)).setText(userName);
		((TextView) login.findViewById(R.id.password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// The caller's type is an unchecked cast. A refused login never starts a screen, so it
		// ends in the waitUntil timeout rather than returning.
		return openNext(login);
	}

	/** 页面上看得见的文字（含提示条） */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	/**
	 * Depth-first in child order. A view that is not VISIBLE is skipped together with its whole
	 * subtree, but views that are scrolled off or clipped still count.
	 */
	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so blank fields add no entries.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	public static List<String> texts(Activity a) {
		// Starting from the decor view covers everything in the window, not only the content view.
		return texts(a.getWindow().getDecorView());
	}

	/** 等页面上出现含 part 的文字 */
	public static void waitForText(Activity a, String part) {
		// The texts are joined with newlines, so part matches inside one text, or spans two texts
		// only if part itself contains the newline.
		waitUntil(() -> String.join("\n", texts(a)).contains(part));
	}

	/** 最近弹出的对话框里的文字 */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" until any dialog has been shown, so contains checks simply keep failing. A
		// dismissed latest dialog is still read.
		return d == null ? "" : String.join("\n", texts(d.getWindow().getDecorView()));
	}

	/** 相机预览帧（NV21，640x480）：code 非空时画上 ZXing 生成的二维码 */
	public static byte[] previewFrame(String code) {
		int w = 640, h = 480;
		// NV21 layout: a w*h luma plane followed by w*h/2 bytes of interleaved chroma, 307200 +
		// 153600 = 460800 bytes in all.
		byte[] frame = new byte[w * h * 3 / 2];
		// Luma 255 everywhere gives a white frame. The chroma range is then set to 128, the
		// neutral value, so the frame has no colour.
		Arrays.fill(frame, (byte) 255);
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		if (code != null) {
			try {
				// The 400x400 matrix is drawn as black luma pixels at a 120 column and 40 row
				// offset, which centres it: 120+400+120 = 640 and 40+400+40 = 480.
				BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
				for (int y = 0; y < 400; y++) {
					for (int x = 0; x < 400; x++) {
						if (m.get(x, y)) {
							frame[(y + 40) * w + x + 120] = 0;
						}
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return frame;
	}

	/** 把一帧送进扫码页的相机预览回调 */
	public static void feedFrame(Activity capture, byte[] frame) {
		try {
			// getDeclaredField searches only the activity's own class, so a camera field inherited
			// from a superclass throws NoSuchFieldException. The frame then goes to whatever
			// preview callback the screen registered on the shadow camera.
			Field f = capture.getClass().getDeclaredField("mCamera");
			f.setAccessible(true);
			shadowOf((Camera) f.get(capture)).invokePreviewCallback(frame);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** 扫码：打开 from 启动的扫码页，送入 code 的二维码，打开扫码页随后启动的页面 */
	public static <T extends Activity> T scan(Activity from, String code) {
		// There are three hops: from starts the capture screen, the frame is decoded there, and
		// the screen that capture starts next is opened and returned.
		Activity capture = openNext(from);
		feedFrame(capture, previewFrame(code));
		return openNext(capture);
	}

	// ---- 列表页与详情页的测试助手（配送、仓储的测试加入，各角色可用） ----

	/** shown 含有每一段 parts */
	public static void assertShows(String shown, String... parts) {
		for (String part : parts) {
			// The message carries the whole shown text, so a failure prints what was actually
			// there.
			assertTrue(part + " in\n" + shown, shown.contains(part));
		}
	}

	/** 首页第 page 页的碎片（FragmentPagerAdapter 按 "android:switcher:<pager>:<位置>" 挂上） */
	public static Fragment page(Activity home, int page) {
		// Returns null until the pager has attached that page's fragment. The cast also requires
		// home to be a FragmentActivity.
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}

	/** 首页第 page 页里的下拉刷新列表 */
	public static PullToRefreshListView pageList(Activity home, int page) {
		return (PullToRefreshListView) page(home, page).getView().findViewById(R.id.pull_refresh_list);
	}

	/** 碎片的视图销毁后重建，碎片本身留着（如从返回栈回来） */
	public static void recreateView(Fragment f) {
		FragmentManager fm = f.getFragmentManager();
		// Each commit is executed at once, so the detach destroys the view before attach builds a
		// new one, and the new view is ready when the method returns.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}

	/** 点列表第 row 行（从 0 起），返回 from 随后启动页面的 intent */
	public static Intent tapRow(Activity from, PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		// Item-click positions include header views, so row is shifted past the pull-to-refresh
		// header and row 0 is the first data row.
		lv.performItemClick(null, row + lv.getHeaderViewsCount(), 0);
		return nextStarted(from);
	}

	/** 列表里的数据行数（不算上拉、下拉的加载框）；还没有数据时为 -1 */
	public static int rowCount(PullToRefreshListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
		// Returns -1 when the list has no adapter yet, which tells "not loaded" apart from an
		// empty list (0). The cast assumes the list wrapped its adapter for headers.
		return a == null || a.getWrappedAdapter() == null ? -1 : a.getWrappedAdapter().getCount();
	}

	/** 手指在列表上拉动：down 为下拉刷新，否则先滚到底再上拉加载 */
	public static void pull(PullToRefreshListView list, boolean down) {
		ListView lv = list.getRefreshableView();
		// 列表刚换了数据时先等它排好，否则滚动会被随后的排版冲掉
		waitUntil(() -> !lv.isLayoutRequested());
		// 首尾是加载框，不可选
		lv.setSelection(down ? 1 : lv.getCount() - 2);
		// setSelection takes effect only after layout, so the test waits until the target edge is
		// actually on screen before dragging.
		waitUntil(() -> down ? lv.getFirstVisiblePosition() <= 1 : lv.getLastVisiblePosition() >= lv.getCount() - 2);
		// The gesture is 40 moves of 10 px, 10 ms apart, followed by an up at 500 ms. The finger
		// travels from y=10 to y=410 for down, or from height-10 to height-410 for up.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, from = down ? 10 : list.getHeight() - 10, step = down ? 10 : -10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, from + 40 * step, 0));
	}

	/** 上拉加载一次，等它载完 */
	public static void pullUp(PullToRefreshListView list) {
		pull(list, false);
		// This returns as soon as no refresh is running at a check, so it depends on the gesture
		// having already started loading when the first check happens.
		waitUntil(() -> !list.isRefreshing());
	}

	// ---- 列表的行（经理、领导的测试加的） ----

	/** 列表每一行的文字（用列表自己的适配器生成行） */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// The count leaves out header and footer views. The adapter check in the condition yields
		// an empty list before any adapter is set.
		for (int i = 0; list.getAdapter() != null && i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			out.add(String.join(" ", texts(row(list, i))));
		}
		return out;
	}

	/** 第 i 行（下拉刷新列表不算它加的头尾） */
	public static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		// Row indexes are data positions, so the header wrapper is unwrapped; a plain adapter is
		// used as it is.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		// A null convertView makes the adapter build a fresh row each time. The row is never
		// attached to the list, so its text comes from the adapter's data alone.
		return a.getView(i, null, list);
	}

	// ---- 各角色测试共用的小助手（整理测试时从各测试类合并过来） ----

	/** root 里 id 那个文字控件的文字 */
	public static String text(View root, int id) {
		// Throws if the id is missing or is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 用页面自己建的动作栏菜单，点它唯一的一项（扫码或添加） */
	public static void tapActionItem(Activity a) {
		// The menu is never rendered. The screen's own onCreateOptionsMenu fills a fresh
		// MenuBuilder, and item 0 is then passed to onOptionsItemSelected, so this works only
		// where the wanted action is the first item.
		MenuBuilder menu = new MenuBuilder(a);
		ReflectionHelpers.callInstanceMethod(a, "onCreateOptionsMenu", ClassParameter.from(Menu.class, menu));
		ReflectionHelpers.callInstanceMethod(a, "onOptionsItemSelected", ClassParameter.from(MenuItem.class, menu.getItem(0)));
	}

	/** 网络定位送来一个位置 */
	public static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The fix is stamped with the current wall-clock time and handed to the shadow location
		// manager as coming from the network provider.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** 在 f 写一张 w x h 的 JPEG（相机拍的照片），返回 f */
	public static File jpeg(File f, int w, int h) throws IOException {
		// Pixels of a new BufferedImage start at zero, so the picture is black; only its size and
		// JPEG format matter.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** 等 child 关闭，把它的结果码和结果交回为结果启动它的 parent（request 是 parent 启动它的 intent） */
	public static void returnTo(Activity parent, Intent request, Activity child) {
		// The method waits for finish first, so the result code and intent that the child set are
		// final before they are delivered.
		waitUntil(child::isFinishing);
		// receiveResult finds the request code by matching request against the intents that parent
		// started for result.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** 同上，按请求码交回：Robolectric 按 intent 找请求码时不比 extras，parent 先后为结果启动的两个页面都是 GSA 时会找错 */
	public static void returnTo(Activity parent, IntentForResult request, Activity child) {
		waitUntil(child::isFinishing);
		// The recorded request code is used directly, which avoids the intent lookup described
		// above.
		shadowOf(parent).callOnActivityResult(request.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
