/*
 * Login screen tests: every role account opens its own home class, empty fields are caught with
 * local messages, and a wrong password shows the backend's message without starting any screen.
 */
package com.veltanex.alym.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** CORE-3 登录 */
public class UserLoginActivityTest extends AppTestBase {

	/**
	 * Unlike AppTestBase.login, this returns the login screen itself, so refusals can be checked
	 * on it.
	 */
	private UserLoginActivity typeAndTap(String user, String pwd) {
		UserLoginActivity login = launch(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		((TextView) login.findViewById(R.id.user_name)).setText(user);
		((TextView) login.findViewById(R.id.password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void eachRoleOpensItsHome() {
		// Each pair is an account name and its home class name relative to com.veltanex.alym;
		// every account logs in with 123456.
		String[][] roles = { { "yd01", "ui.yedai.MainTabActivity" }, { "jl01", "ui.jingli.MainTabActivity" },
				{ "gl01", "ui.guanli.MainTabActivity" }, { "ps01", "ui.peisong.MainTabActivity" },
				{ "cc01", "ui.cangchu.MainTabActivity" }, { "wx01", "ui.weixiu.MainActivity" },
				{ "jx01", "ui.jianxiu.MainActivity" } };
		for (String[] role : roles) {
			// Each pass starts a fresh login screen, so the earlier logins in the loop do not get
			// in the way.
			Activity home = login(role[0], "123456");
			assertEquals("com.veltanex.alym." + role[1], home.getClass().getName());
		}
	}

	@Test
	public void emptyFieldsAreCaughtBeforeSending() {
		UserLoginActivity login = typeAndTap("", "123456");
		waitForText(login, login.getString(R.string.user_name_empty_hint));
		login = typeAndTap("yd01", "");
		waitForText(login, login.getString(R.string.pass_word_empty_hint));
		// Checks the second login screen only: after an empty password, nothing was started from
		// it.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheBackendMessage() {
		UserLoginActivity login = typeAndTap("yd01", "wrong");
		waitForText(login, "用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
