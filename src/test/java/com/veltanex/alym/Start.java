/*
 * Launcher-style run: opens the splash screen, follows it to the login screen and prints the
 * visible texts of each screen. When alym.user is set it also logs in and prints that role's home.
 * Nothing is asserted beyond the waitUntil timeouts.
 */
package com.veltanex.alym;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veltanex.alym.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动器（宿主的角色）：打开启动页，让它与后台对话，打印到达的每个页面。
 * 给了 -Dalym.user 和 -Dalym.pwd 时，在登录页输入并点登录，打印角色首页。
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dalym.user=... -Dalym.pwd=...]
 */
public class Start extends AppTestBase {

	@Test
	public void start() {
		Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		Activity screen = launch(launcher);
		print(screen);
		Activity login = openNext(screen);
		print(login);
		// An empty or missing alym.user stops at the login screen; alym.pwd defaults to "" when it
		// is absent.
		String user = System.getProperty("alym.user");
		if (user != null && !user.isEmpty()) {
			((TextView) login.findViewById(R.id.user_name)).setText(user);
			((TextView) login.findViewById(R.id.password)).setText(System.getProperty("alym.pwd", ""));
			login.findViewById(R.id.btn_login).performClick();
			Activity home = openNext(login);
			print(home);
		}
	}

	private static void print(Activity a) {
		// 让页面的请求先答复完（否则后台随测试结束关闭，请求被拒）
		long settled = System.currentTimeMillis() + 1500;
		// This is not a plain sleep: waitUntil keeps idling the main looper for the whole 1.5 s,
		// so replies are processed while it waits.
		waitUntil(() -> System.currentTimeMillis() > settled);
		System.out.println("== " + a.getClass().getName());
		for (String t : texts(a)) {
			System.out.println("   " + t);
		}
	}
}
