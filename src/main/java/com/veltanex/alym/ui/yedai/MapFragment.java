/*
 * Shows a 2D AMap map with up to two markers: a red one at the device's current location from
 * MapLocationProxy and a green one at a store. The store's coordinates come from the activity's
 * intent extras, while its name and address come from the fragment arguments. The camera moves to
 * the store, and the MapView lifecycle calls are forwarded from the fragment's own callbacks.
 * Location updates start and stop with resume and pause.
 */
package com.veltanex.alym.ui.yedai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.ui.BaseHttpFragment;

public class MapFragment extends BaseHttpFragment implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter {

    /**
     * The name and address keys are read from the fragment arguments; KEY_LNG and KEY_LAT are read
     * from the host activity's intent, a different source.
     */
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_STORE_ADDRESS = "store_address";
    public static final String KEY_LNG = "lng";
    public static final String KEY_LAT = "lat";
    private MapView mapView;
    private AMap aMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, null);
        mapView = (MapView) view.findViewById(R.id.map);
        // MapView needs every lifecycle call passed on; onCreate happens here, and onResume,
        // onPause, onSaveInstanceState and onDestroy are passed on below.
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map object belongs to this view's map, so it is fetched again if the view is created
        // again.
        aMap = mapView.getMap();
        // Markers are drawn once per view creation with whatever location the proxy holds at that
        // moment; later location fixes do not move the red marker.
        addLocationMaker();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        MapLocationProxy.getInstance().startLocation(getActivity());// 开始定位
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

    /**
     * 添加marker
     */
    private void addLocationMaker() {

        aMap.setOnMarkerClickListener(this);// 设置marker可点击
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 添加自定义infowindow监听器
        // Removes any markers already on this map, so drawing again does not leave duplicates.
        aMap.clear();
        aMap.getUiSettings().setScaleControlsEnabled(true);

        // A missing extra gives 0, and below, a 0 means the coordinate is absent.
        Double lat = getActivity().getIntent().getDoubleExtra(KEY_LAT, 0d);
        Double lng = getActivity().getIntent().getDoubleExtra(KEY_LNG, 0d);
        Double geoLat = MapLocationProxy.getInstance().getGeoLat();
        Double geoLng = MapLocationProxy.getInstance().getGeoLng();
        String storeName = getArguments().getString(KEY_STORE_NAME);
        String storeAddress = getArguments().getString(KEY_STORE_ADDRESS);

        Marker geoMarker;
        // 设置当前位置
        if (geoLat != 0 && geoLng != 0) {
            geoMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(geoLat, geoLng))
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_RED))// 设置小红点的图标
                    .draggable(true));
           geoMarker.isInfoWindowShown();
        }

        Marker marker;
        // 设置客户库地址
        if (lat != 0 && lng != 0) {
            marker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(lat, lng))
                    .title(getString(R.string.device_store_name) + storeName)
                    .snippet(getString(R.string.device_store_addr) + storeAddress)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_GREEN))// 设置小绿点的图标
                    .draggable(true));
            marker.isInfoWindowShown();
            CameraUpdate cu = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(new LatLng(lat, lng), 15, 0, 30));
            aMap.moveCamera(cu);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default click handling in place, such as showing the
        // marker's info window.
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here and from getInfoWindow lets the map draw its default info window
        // with the title and snippet.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

}
