/*
 * Pages through the PS_REEQULIST list and opens WNotificationDetailsFragment for a tapped row.
 * page and pageSize go with each request and are reset to 1 and 10 on first view, on refresh, and
 * on a RESULT_OK return from the details screen. onHttpSuccess replaces or appends rows in result
 * and rewrites page and pageSize once a short page arrives; requestLoadMore reads those values to
 * pick the next request. refreshListView rebuilds the adapter over result after every successful
 * reply.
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

public class WpeiSongFragment extends BaseRefreshListFragment {
    private List<DPeiSongEntity.DPeiSong> result = new ArrayList<DPeiSongEntity.DPeiSong>();
    private int page = 1;
    private int pageSize = 10;
    /**
     * Never assigned, so it keeps the int default 0; startActivityForResult and onActivityResult
     * both use that value.
     */
    private int REQ_WPS;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // result is a field and outlives the view, so the progress spinner shows only when nothing
        // has been loaded yet. Kept rows are reloaded from page 1, as a refresh does.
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
            // A RESULT_OK return from the details screen reloads the list from page 1.
            if (requestCode == REQ_WPS) {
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
        // A remainder means the list ended on a short page. For example, 24 rows with pageSize 30
        // (set after a short third page) gives 24, so page goes to 0 and then 1, and all 30 rows
        // are requested as one page that replaces the list. With 20 rows and pageSize 10 the
        // remainder is 0, so page 2 becomes 3.
        int count = result.size() % pageSize;
        if (count != 0) {
            page = 0;
        }
        page = page + 1;
        requestNetwork(false);
    }

    private void requestNetwork(boolean progress) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("page", String.valueOf(page));
        requestParams.put("pageSize", String.valueOf(pageSize));
        requestHttpPost(Protocol.ProtocolType.PS_REEQULIST, requestParams, DPeiSongEntity.class);
        setProgressShown(progress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        // Every reply is cast to DPeiSongEntity, since PS_REEQULIST is the only request this
        // fragment posts.
        DPeiSongEntity entity = (DPeiSongEntity) responseObj;
        if (entity.success == 1) {
            int offset = 0;
            if (entity.result != null) {
                // A page-1 reply replaces the list and resets the refresh and load-more state.
                if (page == 1) {
                    result.clear();
                    changeRefreshMore();
                    changeLoadMore1();
                }
                result.addAll(entity.result);
                // 刷新后定位到列表顶部
                offset = page == 1 ? 0 : result.size();
                // A reply of more than 10 rows also moves the offset to the end of the list, even
                // on page 1.
                if (entity.result.size() > 10) {
                    offset = result.size();
                }
                // 可分页后实际返回数小于每页的条数,不再分页
                if (entity.result.size() < pageSize) {
                    // Example: page 3 with pageSize 10 returns 4 rows, so pageSize becomes 30 and
                    // page 0, which requestLoadMore turns into one page-1 request for 30 rows.
                    pageSize = page * pageSize;
                    page = 0;
                    changeLoadMore();
                } else {
                    // A full page keeps pull-from-end enabled so the next page can be loaded.
                    pullFromEndEnable(true);
                }
            }
            // Also runs when the reply's result is null, redrawing the list and the no-data hint
            // from the rows already held.
            refreshListView(result);
            // The selection moves only for offsets above 0, so page 1 keeps its default position.
            if (offset > 0)
                setListSelection(offset);
        } else {
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure() {
        super.onHttpFailure();
        // A failed request shows the no-data hint if nothing has loaded yet, and hides it
        // otherwise.
        showNoDataHint();
    }

    private void refreshListView(final List<DPeiSongEntity.DPeiSong> result) {
        showNoDataHint();
        DPeisongAdapter<DPeiSongEntity.DPeiSong> adapter = new DPeisongAdapter<DPeiSongEntity.DPeiSong>(getActivity(), result);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is one past the row index here, so tapping position 1 opens
                // result.get(0).
                DPeiSongEntity.DPeiSong itemPeiSong = result.get(position - 1);
                Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                intent.putExtra("key_class", WNotificationDetailsFragment.class.getName());
                intent.putExtra("key_title", getString(R.string.ps_notification_details));
                // Sent under "id", the key WNotificationDetailsFragment reads.
                intent.putExtra("id", itemPeiSong.id);
                startActivityForResult(intent, REQ_WPS);
            }
        });
    }

    private void showNoDataHint() {
        // An empty list turns off pull-from-end and shows the no-data text; once there are rows,
        // that layout is hidden.
        if (result != null && result.size() <= 0) {
            pullFromEndEnable(false);
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}
