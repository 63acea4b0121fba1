/*
 * Shows visit statistics for one month: a sector chart of the visited share, plus visited and
 * not-visited counts. The centre label holds the month, and arrow labels name the previous and
 * next months. Clicking either arrow rewrites all three labels by string slicing, then
 * onClickRequest turns the centre text into yyyy-MM and posts it. The first request uses the
 * current date. Each response fills visitNum, visitTotal and percent, which initData and
 * showVisitStatistics then draw.
 */
package com.veltanex.alym.ui.jingli;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.VisitCountEntity;
import com.veltanex.alym.tools.CustomSectorView;
import com.veltanex.alym.tools.DateUtils;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

public class VisitCountFragment extends BaseHttpFragment {

	/**
	 * Holds the last parsed response and is replaced on every success.
	 */
	private VisitCountEntity entity;
	// 拜访数和拜访总数
	long visitNum, visitTotal;
	// 拜访百分比
	private float percent;
	public CustomSectorView sectorView;
	private TextView countOfVisit;
	private TextView countVisit;
	private TextView countNoVisit;
	/**
	 * Localised texts that onClickRequest strips from the centre label to leave only digits; txtN
	 * follows the year and txtY follows the month.
	 */
	private String txtN;
	private String txtY;

	private TextView txtCenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_manager_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		requestNetwork(DateUtils.getReqCurrentDate(System.currentTimeMillis()));
	}

	private void initView(View view) {
		final TextView txtLeft = (TextView) view.findViewById(R.id.txt_left);
		txtCenter = (TextView) view.findViewById(R.id.txt_center);
		final TextView txtRight = (TextView) view.findViewById(R.id.txt_right);

		final String currentDate = DateUtils.getCurrentDate(System.currentTimeMillis());
		// Characters 5 and 6 of the current date are read as the month number, so the date text
		// must be a four-digit year, one separator, then a two-digit month.
		String month = currentDate.substring(5, 7);
		final String txtYHint = getString(R.string.txt_y);
		txtN = getString(R.string.txt_n_hint);
		txtY = getString(R.string.txt_y_hint);
		String left;
		// The left arrow starts one month back, with January wrapping to 12. txtRight gets no text
		// here; the first left click fills it.
		if (Integer.parseInt(month) > 1) {
			left = String.valueOf(Integer.parseInt(month) - 1);
		} else {
			left = "12";
		}
		txtLeft.setText(String.format(txtYHint, left));
		txtCenter.setText(DateUtils.getCurrentDate(System.currentTimeMillis()));
		// 切换到上一个月
		txtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fullTxtL = txtLeft.getText().toString();
				String leftMonth = null;
				// The arrow label is the month number plus one trailing character, so a length of
				// 3 means a two-digit month such as 11, and anything else means one digit.
				if (fullTxtL.length() == 3) {
					leftMonth = fullTxtL.substring(0, 2);
				} else {
					leftMonth = fullTxtL.substring(0, 1);
				}

				// 取出txtCenter内的年月 然后进行左右判断

				// 取出中间 -xx月-
				String fullTxtC = txtCenter.getText().toString();
				// Drops the four-digit year and separator at the front and the one-character
				// suffix at the end. What remains is the month shown before this click, which
				// becomes the new right label.
				String centre = fullTxtC.substring(5, fullTxtC.length() - 1);

				// Any month but 12 stays in the same year: the centre keeps its first five
				// characters and its last character, with the month zero-padded, so 3 becomes
				// "03". Going back to 12 crosses into the previous year, so the year is
				// decremented and the separator and suffix are taken from the current date.
				if (Integer.parseInt(leftMonth) != 12) {
					txtCenter.setText(txtCenter.getText().toString().substring(0, 5) + String.format("%02d", Integer.parseInt(leftMonth))
							+ txtCenter.getText().toString().substring(txtCenter.getText().toString().length() - 1));
				} else {
					String year = String.valueOf(Integer.parseInt(fullTxtC.substring(0, 4)) - 1);
					txtCenter.setText(year + currentDate.substring(4, 5) + "12" + currentDate.substring(7));
				}

				if (Integer.parseInt(leftMonth) > 1) {
					leftMonth = String.valueOf(Integer.parseInt(leftMonth) - 1);
				} else {
					leftMonth = "12";
				}

				txtLeft.setText(String.format(txtYHint, leftMonth));
				txtRight.setText(String.format(txtYHint, centre));
				// Going back always leaves a later month to return to, so the right arrow is
				// shown.
				txtRight.setVisibility(View.VISIBLE);

				onClickRequest();
			}
		});
		// 切换到下一个月：取出txtCenter内的年月 然后进行左右判断
		txtRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fullTxtC = txtCenter.getText().toString();
				String centre = fullTxtC.substring(5, fullTxtC.length() - 1);

				String fullTxtR = txtRight.getText().toString();
				String rightMonth = null;
				if (fullTxtR.length() == 3) {
					rightMonth = fullTxtR.substring(0, 2);
				} else {
					rightMonth = fullTxtR.substring(0, 1);
				}

				txtLeft.setText(String.format(txtYHint, centre));

				// Moving to month 1 crosses into the next year, so the label is built from the
				// year plus one, txt_n_hint, "01" and txt_y_hint; other months keep the centre's
				// year.
				if (Integer.parseInt(rightMonth) != 1) {
					txtCenter.setText(txtCenter.getText().toString().substring(0, 5) + String.format("%02d", Integer.parseInt(rightMonth))
							+ txtCenter.getText().toString().substring(txtCenter.getText().toString().length() - 1));
				} else {
					String year = String.valueOf(Integer.parseInt(fullTxtC.substring(0, 4)) + 1);
					txtCenter.setText(year + getString(R.string.txt_n_hint) + "01" + getString(R.string.txt_y_hint));
				}

				// 重新取出txtCenter内的年月 然后进行右边判断
				// 取出中间 -xx月-
				String fullTxtRC = txtCenter.getText().toString();
				String centreR = fullTxtRC.substring(5, fullTxtRC.length() - 1);
				// The new right label is the centre month plus one, with 12 wrapping to 1.
				if (Integer.parseInt(centreR) != 12) {
					txtRight.setText(String.format(txtYHint, Integer.parseInt(centreR) + 1));
				} else {
					txtRight.setText(String.format(txtYHint, 1));
				}

				// When the centre is back on the current month, computed once when the view was
				// built, the right arrow is hidden so the view cannot move past that month.
				if (currentDate.equals(fullTxtRC)) {
					txtRight.setVisibility(View.GONE);
				}
				onClickRequest();
			}
		});

	}

	/**
	 * 统计表数据
	 */
	@SuppressLint("NewApi")
	private void initData() {
		View view = getView();
		countOfVisit = (TextView) view.findViewById(R.id.count_of_visit);
		countVisit = (TextView) view.findViewById(R.id.count_visit);
		countNoVisit = (TextView) view.findViewById(R.id.count_no_visit);
		sectorView = (CustomSectorView) view.findViewById(R.id.customSectorView);
		// setLayerType exists only from API 11, which explains both the check and the NewApi
		// suppression.
		if (Build.VERSION.SDK_INT >= 11) {
			sectorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		showVisitStatistics();
	}

	private void showVisitStatistics() {
		if (percent != -1) {
			// 未拜访数
			Long noVisit=visitTotal-visitNum;
			sectorView.setPercent(percent);
			countOfVisit.setText(String.format(getString(R.string.count_numofvisit), percent+"%"));
			countVisit.setText(String.format(getString(R.string.count_visit), visitNum));
			countNoVisit.setText(String.format(getString(R.string.count_no_visit), noVisit));
		}
	}

	private void requestNetwork(String yearAndMonth) {
		Map<String, String> requestParams = new HashMap<>();
		requestParams.put("yearAndMonth", yearAndMonth);
		requestHttpPost(Protocol.ProtocolType.JL_STATISTICS, requestParams, VisitCountEntity.class);
		setProgressShown(true);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, Object responseObj) {
		super.onHttpSuccess(protocolType, responseObj);
		setProgressShown(false);
		entity = (VisitCountEntity) responseObj;
		if (entity.result != null) {
			visitNum = entity.result.visit;
			visitTotal = entity.result.amount;
			// 计算拜访百分比
			if (visitTotal != 0) {
				// The division is done on longs before the float assignment, so the share is
				// truncated to a whole percent: 7 of 9 gives 700 / 9 = 77. A zero total gives 0
				// instead of dividing by zero.
				percent = (visitNum * 100 / visitTotal);
			} else {
				percent = 0;
			}
			initData();
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			// A null result shows the error message and then calls finishAfterCrouton.
			finishAfterCrouton();
		}
	}

	private void onClickRequest() {
		// The centre text is the only source of the month sent, so it must already hold the new
		// month; both click handlers ensure this by calling this method last.
		String yearMonth = txtCenter.getText().toString();
		yearMonth = yearMonth.replace(txtN, "");
		yearMonth = yearMonth.replace(txtY, "");
		// Sent as yyyy-MM, the form of the first request: "yyyy3" as "yyyy-03", "yyyy12" as
		// "yyyy-12".
		if (yearMonth.length() != 6) {
			yearMonth = yearMonth.substring(0, 4) + "-0" + yearMonth.substring(4);
		} else {
			yearMonth = yearMonth.substring(0, 4) + "-" + yearMonth.substring(4);
		}
		requestNetwork(yearMonth);
	}
}
