/*
 * Shows one equipment record, fetched by the id in the fragment arguments, in a list beside a map
 * that marks the phone's current location, and lets the user submit that location for the record.
 * Data flows from onViewCreated through requestNetwork (COMMON_EQUBYID) to onHttpSuccess, then
 * refreshListView, then addLocationMaker, which copies the fix from MapLocationProxy into lat and
 * lng. The submit button posts id, lat and lng as PS_INITEQU. While either coordinate is zero,
 * submit instead shows a dialog that restarts location, and the handler rereads the fix 200 ms
 * later. The MapView is driven from onCreateView, onResume, onPause, onSaveInstanceState and
 * onDestroy, and location updates run from onResume until onPause.
 */
package com.veltanex.alym.ui.peisong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.veltanex.alym.R;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.CodeEquByIdEntity;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationDetailsFragment extends BaseHttpFragment implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
    /**
     * Argument key read in onViewCreated; the caller must store the id there as a long, because
     * Bundle.getLong returns 0 for a missing key.
     */
    public static final String KEY_ID = "id";
    public long id;
    /**
     * String posted on the default EventBus after a successful PS_INITEQU reply; any subscriber on
     * that bus receives this exact string.
     */
    public static final String EVENT_INIT = "init_map";

    ListView listView;
    TextView submit;
    MapView mapView;

    private AMap aMap;
    /**
     * Holds at most one record, because it is cleared before each reply's record is added; it is a
     * list only because the adapter takes one.
     */
    private List<CodeEquByIdEntity.CodeEquById> result = new ArrayList<CodeEquByIdEntity.CodeEquById>();
    /**
     * lat and lng use 0 to mean no fix, and only addLocationMaker changes them; submit posts them
     * only when both are non-zero.
     */
    private double lat;
    private double lng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_details, null);
        listView = (ListView) view.findViewById(R.id.lv_comment);
        submit = (TextView) view.findViewById(R.id.btn_submit);
        mapView = (MapView) view.findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before mapView.getMap is called
        // in onViewCreated.
        mapView.onCreate(savedInstanceState);
        submit.setText(getString(R.string.ps_notification_details_init));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        id = getArguments().getLong(KEY_ID);
        // Taken from this view's MapView each time the view is created, so a recreated view
        // draws on its own map.
        aMap = mapView.getMap();
        requestNetwork(true);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubNetwork();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Paired with stopLocation in onPause, so location runs only while the fragment is
        // resumed.
        MapLocationProxy.getInstance().startLocation(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MapLocationProxy.getInstance().stopLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void requestNetwork(boolean progress) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", String.valueOf(id));
        requestHttpPost(Protocol.ProtocolType.COMMON_EQUBYID, requestParams, CodeEquByIdEntity.class);
        // Only the first load passes true, so the spinner shows just for that request.
        setProgressShown(progress);
    }

    private void requestSubNetwork() {
        // A single zero coordinate counts as no fix, so lat 31.2 with lng 0 still opens the dialog
        // instead of posting.
        if (lat == 0 || lng == 0) {
            // Clears any spinner still shown before the dialog appears.
            setProgressShown(false);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_gps_location)
                    .setPositiveButton(R.string.btn_sure, leftclickListener)
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
            return;
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", String.valueOf(id));
        requestParams.put("lat", String.valueOf(lat));
        requestParams.put("lng", String.valueOf(lng));
        requestHttpPost(Protocol.ProtocolType.PS_INITEQU, requestParams, BaseEntity.class);
        // Submit stays disabled until the reply arrives: the failure branch of onHttpSuccess
        // enables it again, and a success finishes the fragment.
        setProgressShown(true);
        submit.setEnabled(false);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        // Compares the enum's name as text, which matches the same constant that an == test would.
        if (urlType.name().equals("COMMON_EQUBYID")) {
            CodeEquByIdEntity entity = (CodeEquByIdEntity) responseObj;
            if (entity.success == 1) {
                // A success with no record leaves the list, the map and lat and lng unchanged, so
                // submit keeps asking for a location.
                if (entity.result != null) {
                    if (result != null && result.size() > 0)
                        result.clear();
                    // The map is made visible here, once a record has loaded.
                    mapView.setVisibility(View.VISIBLE);
                    result.add(entity.result);
                    refreshListView(result);
                }
            } else {
                String msg = entity.message;
                // A null or empty server message falls back to the generic network error text.
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_network_error);
                }
                UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
            }
        } else if (urlType == Protocol.ProtocolType.PS_INITEQU) {
            BaseEntity entity = (BaseEntity) responseObj;
            if (entity.success == 1) {
                UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
                EventBus.getDefault().post(EVENT_INIT);
                finishAfterCrouton();
            } else {
                String msg = entity.message;
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.common_network_error);
                }
                UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
                // Enabled again so the user can retry after the server rejects the submit.
                submit.setEnabled(true);
            }
        }
    }

    private void refreshListView(List<CodeEquByIdEntity.CodeEquById> result) {
        addLocationMaker();
        // A new adapter is built on each reply instead of updating the old one, so the list always
        // shows the current single record.
        DPsDetailsAdapter<CodeEquByIdEntity.CodeEquById> adapter = new DPsDetailsAdapter<CodeEquByIdEntity.CodeEquById>(getActivity(), result);
        listView.setAdapter(adapter);
    }

    /**
     * 在地图上添加Marker，并显示定位位置。
     */
    private void addLocationMaker() {
        // The last fix is read here; because no other method sets lat and lng, submit uses
        // whatever this call read.
        lat = MapLocationProxy.getInstance().getGeoLat();
        lng = MapLocationProxy.getInstance().getGeoLng();
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        // clear removes the marker from any earlier call, so repeated calls (the record reply,
        // then each retry) leave at most one marker.
        aMap.clear();
        if (lat != 0 && lng != 0) {
            LatLng latlng = new LatLng(lat, lng);
            aMap.addMarker(new MarkerOptions().position(latlng)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            .draggable(true)
            ).showInfoWindow();
            // 将镜头移到定位点
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 17, 0, 30));//latlng定位经纬度点
            aMap.moveCamera(update);
        }
    }

    /**
     * Positive button of the no-location dialog; the negative button only closes the dialog.
     */
    DialogInterface.OnClickListener leftclickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            setProgressShown(true);
            MapLocationProxy.getInstance().startLocation(getActivity());
            // Message 2 rereads the location after 200 ms and hides the progress again. If no fix
            // has arrived by then, lat and lng stay zero, no marker is drawn, and submit shows
            // this dialog again.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 200);
        }
    };

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment; 2 is the only what value it acts on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    addLocationMaker();
                    setProgressShown(false);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View getInfoContents(Marker marker) {
        // Both adapter methods return null, which leaves the info window to the map's default
        // rendering.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map carry out its default marker-click handling.
        return false;
    }
}
