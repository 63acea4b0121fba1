/*
 * Shows the user's messages in a pull-to-refresh list, 10 per page by default. onViewCreated,
 * requestRefresh and requestLoadMore set page and pageSize and call requestNetwork, which posts a
 * GET_MESSAGE request. onHttpSuccess merges the answer into myMsgs and rebinds the list, newest
 * first, through refreshListView. After a short page, the next load-more asks again from page 1
 * with one wider page that covers every loaded row. If myMsgs already holds rows, a rebuilt view
 * shows them without a request.
 */
package com.veltanex.alym.ui.yedai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.MyMsgNoticeEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyMsgNoticeFragment extends BaseRefreshListFragment {

    /**
     * Survives view rebuilds; refreshListView sorts it in place and binds it, and its size drives
     * the paging in requestLoadMore.
     */
    private List<MyMsgNoticeEntity.MyMsg> myMsgs = new ArrayList<>();
    private int page = 1;
    private int pageSize = 10;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (myMsgs != null && myMsgs.size() > 0) {
            refreshListView(myMsgs);
        } else {
            requestNetwork(true);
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
        // A size that is not a multiple of pageSize means the last answer was short, so paging
        // restarts at page 1. Example: a short page 2 with 15 rows leaves pageSize at 20 and page
        // at 0; 15 % 20 is 15, so page becomes 1 and 20 rows are asked for at once.
        int count = myMsgs.size() % pageSize;
        if (count != 0) {
            page = 0;
        }
        page++;
        requestNetwork(false);
    }

    private void requestNetwork(boolean progress) {

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("page", String.valueOf(page));
        requestParams.put("pageSize", String.valueOf(pageSize));
        requestHttpPost(Protocol.ProtocolType.GET_MESSAGE, requestParams, MyMsgNoticeEntity.class);
        setProgressShown(progress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        MyMsgNoticeEntity entity = (MyMsgNoticeEntity) responseObj;
        if (entity.success == 1) {
            // Becomes the new row count for a later page, or for an answer over 10 rows (a widened
            // reload), and is then passed to setListSelection; page 2 of 10 rows gives 20.
            int offset = 0;
            if (entity.result != null) {
                // A first-page answer replaces the list. pageSize stays as requested, so a widened
                // reload keeps its size for the short-page check below.
                if (page == 1) {
                    myMsgs.clear();
                    changeRefreshMore();
                    changeLoadMore1();

                }
                myMsgs.addAll(entity.result);
                if (page != 1)
                    offset = myMsgs.size();
                if (entity.result.size() > 10)
                    offset = myMsgs.size();

                // A short answer sets pageSize to cover every page asked for so far and sets page
                // to 0, ready for requestLoadMore; page 2 at 10 per page gives 20.
                if (entity.result.size() < pageSize) {
                    changeLoadMore();
                    pageSize = page * pageSize;
                    page = 0;
                } else {
                    pullFromEndEnable(true);
                }
            }
            refreshListView(myMsgs);
            if (offset > 0) {
                setListSelection(offset);
            }
        } else {
            // The server's message, or the generic network error if it is empty, is shown as an
            // alert crouton, and the list is left as it was.
            String msg = entity.message;
            if (TextUtils.isEmpty(msg))
                msg = getString(R.string.common_network_error);
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable error) {
        super.onHttpFailure(statusCode, error);
        showNoDataHint();
    }

    private void refreshListView(List<MyMsgNoticeEntity.MyMsg> result) {

        showNoDataHint();
        // A larger createTime sorts first. The field is sorted and bound, not the result argument,
        // and each call binds a new adapter.
        Collections.sort(myMsgs, new Comparator<MyMsgNoticeEntity.MyMsg>() {
            @Override
            public int compare(MyMsgNoticeEntity.MyMsg myMsgs1, MyMsgNoticeEntity.MyMsg myMsgs2) {
                return myMsgs1.createTime.longValue() < myMsgs2.createTime.longValue() ? 1 : myMsgs1.createTime.longValue() == myMsgs2.createTime.longValue() ? 0 : -1;
            }
        });

        MyMsgNoticeAdapter<MyMsgNoticeEntity.MyMsg> adapter = new MyMsgNoticeAdapter<>(getActivity(), myMsgs);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint() {
        // An empty list turns off pull-from-end and shows the no-data text; any rows hide the
        // no-data layout.
        if (myMsgs != null && myMsgs.size() <= 0) {
            pullFromEndEnable(false);
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }

}
