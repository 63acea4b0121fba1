/*
 * Loads the check-record list from JL_CHECK and shows it through a new CheckRecordAdapter on each
 * successful response. Pull-to-refresh is disabled, so the list reloads only when the view is
 * created, when the tab is selected, and when the EventBus string "check_record" arrives after
 * CheckDetailsFragment saves a result. The fragment registers with EventBus in onViewCreated and
 * unregisters in onDestroy. An empty result shows the no-data hint, while a null result or a
 * transport failure hides it.
 */
package com.veltanex.alym.ui.jingli;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.CheckRecordEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;

public class CheckRecordFragment extends BaseRefreshListFragment {

    public static final String EVENT_CHECK_RECORD = "check_record";

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again for the same instance when its view is rebuilt, and EventBus
        // rejects a subscriber that is already registered, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
        requestNetwork(true);
    }

    @Override
    public void onFragmentSelected() {
        super.onFragmentSelected();
        requestNetwork(true);
    }

    /**
     * EventBus delivers every posted String here by the onEvent naming rule, so other string
     * events are ignored by the match below, which ignores letter case.
     */
    public void onEvent(String event) {
        if (event.equalsIgnoreCase(EVENT_CHECK_RECORD)) {
            requestNetwork(true);
        }
    }

    /*
     * 请求网络数据
     */
    private void requestNetwork(boolean progress) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // The list request sends no parameters.
        requestHttpPost(Protocol.ProtocolType.JL_CHECK, requestParams, CheckRecordEntity.class);
        setProgressShown(progress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        CheckRecordEntity entity = (CheckRecordEntity) responseObj;
        if (entity.success == 1) {
            // A success with a null result leaves the current adapter and hint untouched.
            if (entity.result != null) {
                refreshListView(entity.result);
            }
        } else {// 请求失败
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable error) {
        super.onHttpFailure(statusCode, error);
        // Passing null hides the no-data layout instead of showing the empty-list hint.
        showNoDataHint(null);
    }

    private void refreshListView(List<CheckRecordEntity.CheckRecord> result) {
        showNoDataHint(result);
        // A new adapter replaces the previous one each time, so the rows always reflect only the
        // latest response.
        CheckRecordAdapter<CheckRecordEntity.CheckRecord> adapter = new CheckRecordAdapter<CheckRecordEntity.CheckRecord>(getActivity(), result);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint(List<CheckRecordEntity.CheckRecord> result) {
        // Three cases: null hides the hint, an empty list shows it, and a non-empty list hides it.
        if (result != null && result.size() <= 0) {
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onViewCreated, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

}
