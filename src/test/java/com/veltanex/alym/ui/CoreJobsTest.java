/*
 * Robolectric tests for startup, settings and account flows, all run against the stub backend from
 * AppTestBase. Most tests log in as yd01, open settings from the home's second tab and click one
 * item there. home and settingsIntent are kept in fields so that returnTo can later hand settings'
 * result back to home. Version checks are steered with server.setLatestVersion before the screen
 * asks, and backend state is read or changed under a lock on server.state. The motion-watch test
 * starts from a boot broadcast and reads private fields reflectively to check cleanup.
 */
package com.veltanex.alym.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;
import com.veltanex.alym.tools.PreferenceSettings;
import com.veltanex.alym.tools.PreferenceSettings.SettingsField;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 启动、设置与账号：CORE-1 启动检查更新、CORE-2 下载安装、CORE-4 修改密码、CORE-5 检查更新、CORE-6 关于、
 * CORE-7 联系我们、CORE-8 退出登录、CORE-9 连按两次返回退出、CORE-12 开机后的移动监测 */
public class CoreJobsTest extends AppTestBase {
	/**
	 * The release notes the stub reports with a newer version; tests detect the update dialog by
	 * waiting for this text.
	 */
	private static final String NOTES = "1. 新增扫码入库";
	/**
	 * Filled in only by settings(), so tests that don't call it must not use these two fields.
	 */
	private Activity home;
	private Intent settingsIntent;

	private static SplashActivity splash() {
		return launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	/** 业代登录 → “我的” → 系统设置（为结果启动的 GSA） */
	private Activity settings() {
		home = login("yd01", "123456");
		home.findViewById(R.id.radio_button2).performClick();
		home.findViewById(R.id.my_sys_settings).performClick();
		// The intent is captured rather than only opened, because returnTo needs the same intent
		// that home started for result.
		settingsIntent = nextStarted(home);
		return launch(settingsIntent);
	}

	/** 点设置页的一项，打开它启动的 GSA 页面 */
	private static Activity open(Activity settings, int item) {
		settings.findViewById(item).performClick();
		return openNext(settings);
	}

	private static void changePwd(Activity page, String old, String pwd, String confirm) {
		((TextView) page.findViewById(R.id.old_pwd_et)).setText(old);
		((TextView) page.findViewById(R.id.new_pwd_et)).setText(pwd);
		((TextView) page.findViewById(R.id.confirm_pwd_et)).setText(confirm);
		page.findViewById(R.id.btn_change_pwd).performClick();
	}

	private String backendPwd() {
		// Locked like every other access to server.state in these tests.
		synchronized (server.state) {
			return server.state.user("101").pwd;
		}
	}

	@Test
	public void splashUpToDateHandsOverToTheLoginScreen() {
		SplashActivity splash = splash();
		// With no newer version, splash goes straight to login and finishes itself.
		assertEquals(UserLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithANewerVersionShowsItsNotes() {
		server.setLatestVersion("1.1", NOTES);
		SplashActivity splash = splash();
		waitUntil(() -> dialogText().contains(NOTES));
		// While the notes dialog is up, nothing has been started yet.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// 取消：进入登录页
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() {
		Activity page = open(settings(), R.id.change_pwd);
		changePwd(page, "123456", "654321", "654321");
		waitForText(page, page.getString(R.string.common_success));
		// The new password is held in two places: the backend and the locally saved login.
		assertEquals("654321", backendPwd());
		assertEquals("654321", PreferenceSettings.getSettingString(page, SettingsField.USER_PWD, ""));
		// After success the page finishes with RESULT_OK.
		waitUntil(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// A fresh login with the new password reaching the yedai home shows the backend really
		// accepts it.
		assertEquals("com.veltanex.alym.ui.yedai.MainTabActivity", login("yd01", "654321").getClass().getName());
	}

	@Test
	public void changePasswordChecksBeforeSendingAndShowsARefusal() {
		Activity page = open(settings(), R.id.change_pwd);
		// Three refusals, each with its own message: an empty new password, a mismatched
		// confirmation and an old password that does not match. The backend password is still
		// 123456 afterwards.
		changePwd(page, "123456", "", "");
		waitForText(page, page.getString(R.string.new_pwd_empty_hint));
		changePwd(page, "123456", "654321", "654322");
		waitForText(page, page.getString(R.string.new_pwd_unequal_hint));
		changePwd(page, "111111", "654321", "654321");
		waitForText(page, page.getString(R.string.old_pwd_not_true));
		assertEquals("123456", backendPwd());
		// 密码已在别处改过：本机存的旧密码被后台拒绝
		synchronized (server.state) {
			server.state.user("101").pwd = "999999";
		}
		changePwd(page, "123456", "654321", "654321");
		waitForText(page, "原密码错误");
		// The button is enabled again after a backend refusal, so the user can retry.
		assertTrue(page.findViewById(R.id.btn_change_pwd).isEnabled());
		assertEquals("999999", backendPwd());
	}

	@Test
	public void checkUpdateWhenUpToDateShowsTheBackendMessage() {
		Activity settings = settings();
		settings.findViewById(R.id.check_update).performClick();
		waitForText(settings, "已是最新版本");
	}

	@Test
	public void newerVersionDownloadsTheApkWithProgressAndStartsTheInstaller() throws Exception {
		server.setLatestVersion("1.1", NOTES);
		Activity settings = settings();
		settings.findViewById(R.id.check_update).performClick();
		waitUntil(() -> dialogText().contains(NOTES));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Intent install = nextStarted(settings);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// By the time the installer intent has appeared, the progress dialog has reached 100 and
		// has been dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		File apk = new File(settings.getExternalCacheDir(), "设备管家.apk");
		synchronized (server.state) {
			// The file in the external cache must be byte-for-byte the stub's apk.
			assertArrayEquals(server.state.apk, Files.readAllBytes(apk.toPath()));
		}
		// The installer is started as ACTION_VIEW on the file Uri with the apk MIME type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void jxHomeDeletesAnApkThatIsNotThisAppsAndReportsUpdateFailed() {
		server.setLatestVersion("1.1", NOTES);
		// The jx home has its own update button and skips the settings path.
		Activity jx = login("jx01", "123456");
		jx.findViewById(R.id.check_update).performClick();
		waitUntil(() -> dialogText().contains(NOTES));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		waitForText(jx, jx.getString(R.string.update_fail));
		// The rejected download is deleted and no installer is started.
		assertFalse(new File(jx.getExternalCacheDir(), "设备管家.apk").exists());
		assertNull(shadowOf(jx).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		Activity about = open(settings(), R.id.about);
		assertTrue(texts(about).containsAll(List.of("设备管家", "版本：1.0")));
	}

	@Test
	public void contactUsShowsItsPage() {
		Activity contact = open(settings(), R.id.contact_us);
		assertTrue(texts(contact).contains(contact.getString(R.string.contact_us_text)));
	}

	@Test
	public void logOutClearsTheSavedLoginAndClosesTheHome() {
		Activity settings = settings();
		settings.findViewById(R.id.log_out).performClick();
		Intent next = nextStarted(settings);
		// The saved name and password are reset to "" rather than removed; with the null default,
		// a removed entry would read back as null.
		assertEquals("", PreferenceSettings.getSettingString(settings, SettingsField.USER_NAME, null));
		assertEquals("", PreferenceSettings.getSettingString(settings, SettingsField.USER_PWD, null));
		assertTrue(settings.isFinishing());
		// home finishes only once settings' result reaches it, so this result path is what closes
		// the home.
		returnTo(home, settingsIntent, settings);
		assertTrue(home.isFinishing());
		UserLoginActivity login = launch(next);
		// The new login screen opens with both fields empty because nothing is saved any more.
		assertEquals(List.of("", ""), List.of(((TextView) login.findViewById(R.id.user_name)).getText().toString(),
				((TextView) login.findViewById(R.id.password)).getText().toString()));
	}

	@Test
	public void backTwiceWithinOneAndAHalfSecondsLeavesTheHome() {
		Activity home = login("yd01", "123456");
		// A worked example of the 1.5 s window: the first back shows the toast. After 1.6 s of
		// simulated time the window has passed, so the second back counts as a first press again.
		// Only the third back, with no time in between, finishes.
		home.onBackPressed();
		assertEquals(home.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void bootStartsTheMotionWatchWhichShowsReadingsAndEndsInACrouton() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before the boot broadcast, so the watch screen finds one
		// when it starts.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// 宿主的媒体播放：提示音 raw/open 可播放
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent[] started = new Intent[1];
		// The boot receiver starts the watch without any activity, so the start is read from the
		// application's shadow.
		waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(SensorEventActivity.class.getName(), started[0].getComponent().getClassName());
		ActivityController<SensorEventActivity> watching = Robolectric.buildActivity(SensorEventActivity.class, started[0]).setup();
		Activity watch = watching.get();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 3f, -0.5f, 9.5f }).build());
		// A reading of -0.5 is shown as "Y:0.5", so the screen displays magnitudes.
		assertTrue(texts(watch).containsAll(List.of("X:3.0", "Y:0.5", "Z:9.5")));
		watch.onBackPressed();
		// Back is ignored while the watch is running.
		assertFalse(watch.isFinishing());
		// 动了一个周期后静止两个周期（每个 2 秒）
		waitForText(watch, "just a joke");
		// 页面销毁时停下计时器，释放提示音的播放器
		Timer timer = ReflectionHelpers.getField(watch, "timer");
		MediaPlayer player = ReflectionHelpers.getField(watch, "mediaPlayer");
		// destroy must release the player (END state) and cancel the Timer; a cancelled Timer
		// throws IllegalStateException on schedule, which is how the cancel is observed.
		watching.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1000));
	}
}
