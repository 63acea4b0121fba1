/*
 * Loads the pending delivery list page by page from the PS_EQULIST endpoint and shows it in the
 * base fragment's pull-to-refresh list. Refreshing, or returning from a detail screen, resets
 * paging to page 1, and load-more moves the page on. onHttpSuccess then appends rows to result or
 * replaces them, and adjusts page and pageSize for the next call. Each render builds a new
 * DPeisongAdapter over the same result list, and tapping a row opens NotificationDetailsFragment
 * for that row's id.
 */
package com.veltanex.alym.ui.peisong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.DPeiSongEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 待配送信息
 */
public class DpeiSongFragment extends BaseRefreshListFragment {
    /**
     * Holds the rows shown so far and is cleared only when a page-1 response arrives.
     */
    private List<DPeiSongEntity.DPeiSong> result = new ArrayList<>();
    private int page = 1;
    private int pageSize = 10;
    /**
     * Never assigned here, so the details request and the check in onActivityResult both use zero.
     */
    private int REQ_INIT;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress indicator is shown only when no rows are loaded yet. A recreated view that
        // still holds rows reloads quietly from page 1, as a refresh does.
        if (result != null && result.size() > 0) {
            page = 1;
            pageSize = 10;
            requestNetwork(false);
        } else {
            requestNetwork(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Reloads from page 1 only when the details screen reports RESULT_OK.
            if (requestCode == REQ_INIT) {
                page = 1;
                pageSize = 10;
                requestNetwork(false);
            }
        }
    }

    @Override
    protected void requestRefresh() {
        super.requestRefresh();
        page = 1;
        pageSize = 10;
        requestNetwork(false);
    }

    @Override
    protected void requestLoadMore() {
        super.requestLoadMore();

        // A remainder means the last response was short and pageSize was enlarged, so page
        // restarts at 1 and the next request fetches everything again. Example: a short second
        // page of 5 rows sets pageSize to 20 and page to 0, result holds 15, 15 % 20 = 15, so page
        // 1 of size 20 is requested.
        int yu = result.size() % pageSize;
        if (yu != 0) {
            page = 0;
        }
        ++page;
        requestNetwork(false);
    }

    private void requestNetwork(boolean isNeedShowDialog) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        requestHttpPost(Protocol.ProtocolType.PS_EQULIST, map, DPeiSongEntity.class);
        setProgressShown(isNeedShowDialog);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object object, String rawString) {
        super.onHttpSuccess(urlType, object, rawString);

        DPeiSongEntity respon = (DPeiSongEntity) object;
        if (respon.success == 1) { // 服务器正常返回
            int index = 0;
            if (respon.result != null) {
                if (page == 1) {
                    result.clear();
                    changeRefreshMore();
                    changeLoadMore1();
                }

                result.addAll(respon.result);
                // Sets the scroll target: none on page 1, otherwise the end of the list. A
                // response of more than 10 rows also scrolls to the end.
                index = (page == 1) ? 0 : result.size();

                if (respon.result.size() > 10)
                    index = result.size();

                // A short page ends paging. pageSize becomes the number of rows requested so far
                // (page 3 of 10 gives 30), and page resets to 0 for requestLoadMore.
                if (respon.result.size() < pageSize) {
                    changeLoadMore();
                    pageSize = page * pageSize;
                    page = 0;
                } else {
                    pullFromEndEnable(true);
                }
            }
            // Runs even when the response holds no result list, and redraws the current rows.
            refreshListView(result);
            if (index > 0) {
                setListSelection(index);
            }

        } else {
            String msg = respon.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure() {
        super.onHttpFailure();
        showNoDataHint();
    }

    private void refreshListView(final List<DPeiSongEntity.DPeiSong> result) {
        showNoDataHint();

        DPeisongAdapter<DPeiSongEntity.DPeiSong> adapter = new DPeisongAdapter<DPeiSongEntity.DPeiSong>(getActivity(), result);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Click positions run one ahead of the indexes in result, so position 1 opens the
                // first row.
                DPeiSongEntity.DPeiSong itemPeiSong = result.get(position - 1);
                Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                intent.putExtra("key_class", NotificationDetailsFragment.class.getName());
                intent.putExtra("key_title", getString(R.string.ps_notification_details));
                intent.putExtra("id", itemPeiSong.id);
                startActivityForResult(intent, REQ_INIT);
            }
        });
    }

    private void showNoDataHint() {
        // Called before every render and on failure, so an empty list turns off load-more and
        // shows the no-data text.
        if (result != null && result.size() <= 0) {
            pullFromEndEnable(false);
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }

}
