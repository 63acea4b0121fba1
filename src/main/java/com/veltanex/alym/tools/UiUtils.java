/*
 * UI helpers for activities: showing Crouton notices, starting activities with a fade transition,
 * sizing a ListView to its full content, showing non-cancelable custom dialogs, underlining text
 * and mapping null-like strings to empty. The methods are independent static calls that share no
 * state.
 */
package com.veltanex.alym.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.alym.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * UI相关工具类
 */
public class UiUtils {

	/**
	 * 显示提示条
	 * 
	 * @param activity
	 *            活动上下文
	 * @param text
	 *            显示内容
	 * @param style
	 *            提示样式
	 */
	public static void showCrouton(Activity activity, CharSequence text, Style style) {
		// A null activity is ignored, and any exception from building or showing the Crouton is
		// printed and swallowed, so callers never see a failure.
		if (activity != null) {
			try {
				Crouton crouton = Crouton.makeText(activity, text, style);
				crouton.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 显示提示条
	 * 
	 * @param activity
	 *            活动上下文
	 * @param textId
	 *            资源ID
	 * @param style
	 *            提示样式
	 */
	public static void showCrouton(Activity activity, int textId, Style style) {
		if (activity != null) {
			try {
				Crouton crouton = Crouton.makeText(activity, textId, style);
				crouton.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param fromActivity
	 * @param destIntent
	 */
	public static void startActivity(Activity fromActivity, Intent destIntent) {
		fromActivity.startActivity(destIntent);
		// overridePendingTransition applies to the transition just started, so it has to follow
		// startActivity.
		fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 渐变效果
	}

	/**
	 * 跳转到指定页面(需要返回)
	 * 
	 * @param fromActivity
	 * @param destIntent
	 */
	public static void startActivityForResult(Activity fromActivity, Intent destIntent, int code) {
		fromActivity.startActivityForResult(destIntent, code);
		fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 渐变效果
	}

	/**
	 * 设置listview高度
	 * 
	 * @param listview
	 */
	public static void setListViewHeightBasedOnChildren(ListView listview) {

		ListAdapter adapter = listview.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each item view is created and measured with no size limit, so its natural height is what
		// gets summed.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// Dividers sit only between items, hence count minus one: three 100 px items with a 2 px
		// divider give 300 + 4 = 304 px; an empty adapter gives 0.
		params.height = totalHeight + (listview.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));
		listview.setLayoutParams(params);
	}

	public static void showTwoDialog(Context context, String text, android.view.View.OnClickListener clickListener) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// show() runs before setContentView, so the custom layout replaces the content the dialog
		// installs when first shown, and the findViewById lookups below find its views.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.alert_two_dialog);
		Button btnSure = (Button) dialog.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		TextView tv1 = (TextView) dialog.findViewById(R.id.txt_show);
		tv1.setText(text);

		btnSure.setOnClickListener(clickListener);
		// Cancel dismisses here; the sure button runs only the caller's listener.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Non-cancelable, so the back key and outside touches do not close the dialog; only button
		// handlers can.
		dialog.setCancelable(false);
	}

	public static void showTwoDialog1(Context context, String text, android.view.View.OnClickListener clickListener,
			android.view.View.OnClickListener clickListener1) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.alert_two_dialog);
		Button btnSure = (Button) dialog.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		TextView tv1 = (TextView) dialog.findViewById(R.id.txt_show);
		tv1.setText(text);

		btnSure.setOnClickListener(clickListener);
		// Both buttons run caller listeners, and nothing here dismisses the dialog.
		btnCancel.setOnClickListener(clickListener1);

		dialog.setCancelable(false);
	}

	public static void showDialog(Context context, String text, android.view.View.OnClickListener clickListener) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// Single-button layout; the caller's listener is the only handler.
		dialog.getWindow().setContentView(R.layout.alert_dialog);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		TextView tv1 = (TextView) dialog.findViewById(R.id.txt_show);
		tv1.setText(text);

		btnCancel.setOnClickListener(clickListener);

		dialog.setCancelable(false);
	}

	public static void textSpan(TextView tv, String string, int color) {
		tv.setTextColor(color);
		SpannableString sp = new SpannableString(string);
		// Underlines the whole string; a null string throws NullPointerException.
		sp.setSpan(new UnderlineSpan(), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置下划线
		tv.setText(sp);
	}

	public static String filterNullString(String string) {
		String retStr = null;
		// Empty or null input, and the literal null in any case, become an empty string; e.g.
		// "NULL" returns "", while "abc" is returned as is.
		if (TextUtils.isEmpty(string)) {
			retStr = "";
		} else if (string.equalsIgnoreCase("null")) {
			retStr = "";
		} else {
			retStr = string;
		}
		return retStr;
	}

}
