/*
 * Shows a map with a marker for each store under the item picked in a spinner, plus the device's
 * current position. After the view is created, a COMMON_YYS request fills the spinner, and each
 * selection sends LEADER_QUERYBYYYS with the chosen id. That reply replaces the shared result list
 * and redraws the markers through addLocationMaker. onResume starts location through
 * MapLocationProxy and redraws from the same list, so the markers come back when the fragment
 * returns. The fragment's lifecycle callbacks are passed on to the MapView.
 */
package com.veltanex.alym.ui.guanli;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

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
import com.veltanex.alym.network.response.QueryYysEntity;
import com.veltanex.alym.network.response.YYSEntity;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapFragment extends BaseHttpFragment implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {

	private MapView mapView;
	private AMap aMap;
	private Spinner shop;
	/**
	 * Holds the stores from the latest LEADER_QUERYBYYYS reply. It starts empty, so a redraw
	 * before any reply shows only the current-position marker.
	 */
	private List<QueryYysEntity.QueryYs> result = new ArrayList<QueryYysEntity.QueryYs>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_guanli_map, null);
		mapView = (MapView) view.findViewById(R.id.map);
		// The MapView needs the saved state in onCreate to restore itself, and it needs this call
		// before getMap is used in onViewCreated.
		mapView.onCreate(savedInstanceState);
		shop = (Spinner) view.findViewById(R.id.add_shop);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The map is taken from the MapView of this view, also when the view is created again.
		// Every later addLocationMaker call, the first from onResume, uses this AMap.
		aMap = mapView.getMap();
		// Starts the request chain: the spinner gets its items only after this reply, and the
		// stores load only after a selection.
		requestNetwork();
			
	}

	/**
	 * 请求网络数据
	 */
	private void requestNetwork() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// Sends no parameters; the reply is parsed into YYSEntity and handled by the COMMON_YYS
		// branch of onHttpSuccess.
		requestHttpPost(Protocol.ProtocolType.COMMON_YYS, requestParams,
				YYSEntity.class);
		setProgressShown(true);
	}
	
	/**
	 * 请求网络数据(子数据)
	 */
	private void requestSubNetwork(String id) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The id comes from yySsIdList at the selected spinner position.
		requestParams.put("yysid", id);
		requestHttpPost(Protocol.ProtocolType.LEADER_QUERYBYYYS, requestParams,
				QueryYysEntity.class);					
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Both requests report to this one callback, so urlType decides how responseObj is cast.
		if (urlType == Protocol.ProtocolType.COMMON_YYS) {
			YYSEntity entity = (YYSEntity) responseObj;
			if (entity.success == 1) {
				initView(entity.result);			
			} else {
				String msg = entity.message;
				// If the server gives no message, the generic network error text is shown.
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}else if (urlType == Protocol.ProtocolType.LEADER_QUERYBYYYS) {
			QueryYysEntity entity = (QueryYysEntity) responseObj;
			if (entity.success == 1) {
				// The list is cleared before the new stores are added, so markers from the
				// previous selection are not drawn again.
				if (result.size()>0) {
					result.clear();
				}
				result.addAll(entity.result);
				addLocationMaker(result);
			} else {
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}
	}
	
	private void initView(List<YYSEntity.YYS> result) {		
		// The names and ids are built in the same order, so a spinner position indexes both lists.
		// For example, with entries A (id "3") and B (id "7"), choosing position 1 sends yysid
		// "7".
		final List<String> yySsList = new ArrayList<String>();
		final List<String> yySsIdList = new ArrayList<String>();
		for (YYSEntity.YYS yys : result) {
		    yySsIdList.add(yys.id);
			yySsList.add(yys.name);
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, yySsList);	
		shop.setAdapter(adapter);
		shop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {							
              requestSubNetwork(yySsIdList.get(pos));            
		   }
		    @Override
		   public void onNothingSelected(AdapterView<?> parent) {
					
		   }
		 });
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// Location is started before the redraw, but the proxy may still report 0 coordinates
		// until a fix arrives. In that case only the store markers are drawn and the camera stays
		// where it is.
		MapLocationProxy.getInstance().startLocation(getActivity());
		addLocationMaker(result);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Location is stopped on pause, to pair with the start in onResume.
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
	 * 添加标记点
	 */
	private void addLocationMaker(List<QueryYysEntity.QueryYs> result) {
		// 监听Marker事件回调
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		// clear removes every marker, so repeated calls from onResume and from each reply do not
		// pile up markers.
		aMap.clear();

		// ScaleControls
		aMap.getUiSettings().setScaleControlsEnabled(true);

		// 获取当前定位坐标
		Double lat = MapLocationProxy.getInstance().getGeoLat();
		// A latitude or longitude of 0 is taken to mean there is no fix yet.
		Double lng = MapLocationProxy.getInstance().getGeoLng();

        // 添加门店标记点
        for (QueryYysEntity.QueryYs queryYs : result) {
            // Store markers use hue 120, the same value as HUE_GREEN, so they differ from the red
            // current-position marker. Each one carries the store name as title and the address as
            // snippet for the default info window.
            Marker markerOther = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(queryYs.lat, queryYs.lng))
                    .title(queryYs.storeName)
                    .snippet(queryYs.address)
                    .icon(BitmapDescriptorFactory.defaultMarker(120.0f))
                    .draggable(true));
            markerOther.isInfoWindowShown();
        }

		// 当前位置点
		if (lat != 0 && lng != 0) {

			Marker markerCurrent = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(new LatLng(lat, lng))
					.icon(BitmapDescriptorFactory.defaultMarker(
							BitmapDescriptorFactory.HUE_RED))
					.draggable(true));
			markerCurrent.isInfoWindowShown();

		}

		// 移动地图到当前定位点
		if (lat != 0 && lng != 0) {
			// The arguments are zoom 15, tilt 0 and bearing 30. The camera moves only when a fix
			// is known.
			CameraUpdate cu = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(new LatLng(lat, lng),
							15, 0, 30));
			aMap.moveCamera(cu);
		}

    }

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default handling in place, which shows the marker's
		// info window.
		return false;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null from both adapter methods makes the map use its default info window with
		// the title and snippet.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}
}
