/*
 * Shows repair records in a list with pulling turned off, loaded once. requestNetwork posts a
 * YD_REPAIR_RECALL request with no parameters and is called only from onViewCreated, while the
 * list is empty. onHttpSuccess appends the answer to myRepairs, sorts it newest first and binds it
 * through refreshListView.
 */
package com.veltanex.alym.ui.yedai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.MyRepairEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseRefreshListFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyRepairFragment extends BaseRefreshListFragment {

    private List<MyRepairEntity.MyRepair> myRepairs = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With pulling disabled, the only load is the one below.
        super.setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
        if (myRepairs != null && myRepairs.size() > 0) {
            refreshListView(myRepairs);
        } else {
            requestNetwork(true);
        }
    }


    private void requestNetwork(boolean progress) {

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestHttpPost(Protocol.ProtocolType.YD_REPAIR_RECALL, requestParams, MyRepairEntity.class);

        setProgressShown(progress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        MyRepairEntity entity = (MyRepairEntity) responseObj;
        if (entity.success == 1) {
            // A null result changes nothing on screen, including the no-data hint.
            if (entity.result != null) {
                // Rows are appended to what the list holds, and a larger createTime sorts first.
                myRepairs.addAll(entity.result);
                Collections.sort(myRepairs, new Comparator<MyRepairEntity.MyRepair>() {
                    @Override
                    public int compare(MyRepairEntity.MyRepair myRepairs1, MyRepairEntity.MyRepair myRepairs2) {
                        return myRepairs1.createTime.longValue() < myRepairs2.createTime.longValue() ? 1 : myRepairs1.createTime.longValue() == myRepairs2.createTime.longValue() ? 0 : -1;
                    }
                });

                refreshListView(myRepairs);

            }
        } else {

            // The server's message, or the generic network error if it is empty, is shown as an
            // alert crouton.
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

    private void refreshListView(List<MyRepairEntity.MyRepair> result) {

        showNoDataHint();
        MyRepairAdapter<MyRepairEntity.MyRepair> adapter = new MyRepairAdapter<>(getActivity(), myRepairs);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint() {
        // An empty list shows the no-data text, on success or after a failure; any rows hide the
        // no-data layout.
        if (myRepairs != null && myRepairs.size() <= 0) {
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }

}
