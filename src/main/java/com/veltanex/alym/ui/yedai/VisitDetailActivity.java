/*
 * Shows a non-refreshable list of visit details for one store. onCreate takes the title from the
 * intent and, while no rows are held, posts a request carrying the store id from the intent. A
 * successful reply appends its rows to the shared details list and rebuilds the adapter over that
 * list; an error reply or a failed request only shows an alert or toggles the no-data hint. The
 * scan menu item opens the capture screen, and a matching result from it closes this screen.
 */
package com.veltanex.alym.ui.yedai;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.VisitDetailEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListActivity;
import com.veltanex.android.decoder.CaptureActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 拜访记录详情
 */
public class VisitDetailActivity extends BaseRefreshListActivity {

    /**
     * Intent extra used as the action bar title; getStringExtra gives null when the extra is
     * absent.
     */
    public static final String KEY_TITLE = "title";

    /**
     * Intent extra read as a long store id for the request.
     */
    public static final String KEY_STORE_ID = "storeId";

    /**
     * Rows shown by the list; replies append to it and each new adapter is built over it.
     */
    private List<VisitDetailEntity.VisitDetail> details = new ArrayList<>();

    /**
     * Title of the scan menu item; onOptionsItemSelected tells items apart by comparing against
     * this title.
     */
    private static String MENU_ITEM_SCAN = "scan";

    /**
     * Request code used to launch the scanner and compared in onActivityResult to recognise its
     * result.
     */
    private int REQ_VISIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 得到拜访详情
        String title = getIntent().getStringExtra(VisitDetailActivity.KEY_TITLE);
        // 初始化标题
        getActionBarMessage().setDisplayShowHomeEnabled(false);
        setActionBarTitle(title);
        // 下拉列表模式
        setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
        // 请求数据
        if (details != null && details.size() > 0) {
            // Rows already held are shown without a request; an empty list instead triggers a
            // fetch with the progress indicator on.
            refreshListView(details);
        } else {
            requestNetwork(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(MENU_ITEM_SCAN).setIcon(R.drawable.menu_scan).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isStop = false;
        if (item.getTitle().equals(MENU_ITEM_SCAN)) {
            // 扫描
            Intent intentScan = new Intent(mContext, CaptureActivity.class);
            intentScan.putExtra("value", "YD");
            startActivityForResult(intentScan, REQ_VISIT);
            isStop = true;
        } else {
            isStop = super.onOptionsItemSelected(item);
        }
        return isStop;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 304 coming back from the scan request finishes this activity; any other
        // result leaves it open.
        if (resultCode == 304 && requestCode == REQ_VISIT) {
            getActivity().finish();
        }
    }

    /**
     * 请求拜访详情数据
     *
     * @param isProgress
     */
    private void requestNetwork(boolean isProgress) {

        // 请求数据
        Long storeId = getIntent().getLongExtra(VisitDetailActivity.KEY_STORE_ID, 0);

        HashMap<String, String> requestParams = new HashMap<>();
        // A missing storeId extra falls back to 0, which is sent as "0".
        requestParams.put("storeId", String.valueOf(storeId));
        requestHttpPost(Protocol.ProtocolType.YD_VISIT_DETAIL, requestParams, VisitDetailEntity.class);
        setProgressShown(isProgress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        VisitDetailEntity entity = (VisitDetailEntity) responseObj;
        // success == 1 marks a usable reply; a null result then leaves both the list and the view
        // untouched.
        if (entity.success == 1) {
            if (entity.result != null) {
                // Appends rather than replaces, so rows from any earlier reply to this activity
                // stay in the list.
                details.addAll(entity.result);
                refreshListView(details);
            }
        } else {
            String msg = entity.message;
            // Falls back to the generic network error text when the server sends no message.
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(String url, String params) {
        super.onHttpFailure(url, params);
        // The no-data hint appears only if no rows were loaded earlier; otherwise that layout is
        // hidden.
        showNoDataHint();
    }

    /**
     * 刷新list view
     *
     * @param result
     */
    private void refreshListView(List<VisitDetailEntity.VisitDetail> result) {
        showNoDataHint();
        // A fresh adapter is built over the details field on each call; both callers pass that
        // same list, so argument and field agree.
        VisitDetailAdapter<VisitDetailEntity.VisitDetail> adapter = new VisitDetailAdapter<>(getActivity(), details);
        listView.setAdapter(adapter);
    }

    /**
     * 列表为空时展示无数据提示
     */
    private void showNoDataHint() {
        // An empty list shows the no-data text; a non-empty one hides that layout.
        if (details != null && (details.size() <= 0)) {
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}
