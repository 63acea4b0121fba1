/*
 * Drives the leader account through the store map and the contacts list. markers() turns every
 * on-screen marker of an AMap into a string tagged by its icon colour. stores() builds the
 * expected green strings from the test server's state. Each map check is therefore an equality
 * between two sorted sets inside waitUntil, retried until the app's asynchronous loads have drawn
 * everything.
 */
package com.veltanex.alym.ui.guanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.alym.AppTestBase;
import com.veltanex.alym.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;
import java.util.stream.Collectors;

/** 领导：营业厅门店地图，我的联系人 */
public class LeaderJobsTest extends AppTestBase {

	/** 屏幕上的标记：绿色的门店（名称 地址），红色的本人位置（纬度,经度）；先把镜头拉远，杭州的门店都在屏幕上 */
	static TreeSet<String> markers(AMap aMap) {
		// The camera is moved before reading, so the result depends on this centre and zoom and
		// not on wherever the app left the camera.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.28, 120.16), 11));
		// Colour is recognised by comparing the marker bitmap with the library's default green and
		// red icons; only the first icon of each marker is looked at.
		Bitmap green = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN).getBitmap();
		Bitmap red = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED).getBitmap();
		TreeSet<String> out = new TreeSet<String>();
		for (Marker m : aMap.getMapScreenMarkers()) {
			Bitmap icon = m.getIcons().get(0).getBitmap();
			// Any other icon becomes "? lat,lng", so an unexpected marker shows up as a difference
			// in the set comparison instead of being dropped.
			out.add(icon.sameAs(green) ? "绿 " + m.getTitle() + " " + m.getSnippet()
					: (icon.sameAs(red) ? "红 " : "? ") + m.getPosition().latitude + "," + m.getPosition().longitude);
		}
		return out;
	}

	/**
	 * Expected own-position marker for fix(30.25, 120.15); the doubles print as 30.25 and 120.15,
	 * so the text matches what markers() builds.
	 */
	static final String OWN = "红 30.25,120.15";

	/** 营业厅 branch 里有坐标的门店的绿标记 */
	TreeSet<String> stores(String branch) {
		// st.lat != 0 keeps only stores with coordinates, since only those can have a marker.
		// Collecting into a TreeSet gives the same ordering and duplicate folding as markers(), so
		// two stores with equal name and address count once on both sides.
		synchronized (server.state) {
			return server.state.stores.stream().filter(st -> branch.equals(st.branch) && st.lat != 0)
					.map(st -> "绿 " + st.name + " " + st.address).collect(Collectors.toCollection(TreeSet::new));
		}
	}

	@Test
	public void branchMapShowsAGreenMarkerPerStoreOfTheChosenBranchAndARedOneAtTheOwnPosition() {
		MainTabActivity home = login("gl01", "123456");
		fix(30.25, 120.15);
		assertEquals("门店地图", home.getSupportActionBar().getTitle());

		Fragment map = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		AMap aMap = ((MapView) map.getView().findViewById(R.id.map)).getMap();
		Spinner branches = (Spinner) map.getView().findViewById(R.id.add_shop);
		// 第一个营业厅自动选中（城东：17 家有坐标的门店）；定位可能比门店晚到，红标记下次重画才有
		waitUntil(() -> {
			TreeSet<String> shown = markers(aMap);
			shown.remove(OWN);
			return shown.equals(stores("1"));
		});
		assertEquals(3, branches.getCount());
		assertEquals("城东营业厅", branches.getSelectedItem());

		// 视图重建（碎片还在）：标记画在新视图的地图上
		recreateView(map);
		AMap again = ((MapView) map.getView().findViewById(R.id.map)).getMap();
		TreeSet<String> east = stores("1");
		east.add(OWN);
		// By now the position fix has arrived, so the red marker is required alongside branch
		// "1"'s stores.
		waitUntil(() -> markers(again).equals(east));

		((Spinner) map.getView().findViewById(R.id.add_shop)).setSelection(1);
		TreeSet<String> west = stores("2");
		west.add(OWN);
		waitUntil(() -> markers(again).equals(west));
	}

	@Test
	public void contactsListTheLeadersManagersTheCallIconDialsAndBackTwiceLeaves() {
		MainTabActivity home = login("gl01", "123456");
		home.findViewById(R.id.radio_button2).performClick();
		assertEquals("我的", home.getSupportActionBar().getTitle());
		View me = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		assertEquals("gl01", text(me, R.id.my_name));
		me.findViewById(R.id.my_contact).performClick();
		// The contact entry starts a new activity; openNext yields that activity so its list can
		// be inspected.
		SherlockFragmentActivity contacts = openNext(home);
		assertEquals("我的联系人", contacts.getSupportActionBar().getTitle());
		ListView list = ((PullToRefreshListView) contacts.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> rows(list).size() == 2);
		assertEquals("刘洋 城东营业厅 13800000201", rows(list).get(0));
		assertEquals("陈静 城西营业厅 13800000202", rows(list).get(1));
		// The call icon of the second row must start ACTION_CALL with that row's number, not the
		// first row's.
		row(list, 1).findViewById(R.id.contact_tel_img).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000202", call.getDataString());

		// The first back press only shows the exit toast and keeps the activity; only the second
		// one finishes it.
		home.onBackPressed();
		assertEquals(home.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
