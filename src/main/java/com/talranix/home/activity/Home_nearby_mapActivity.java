/*
 * Shows a map around the user's position, plots nearby counterpart users as markers from the
 * server, and opens a profile screen when a marker's info window is tapped. initEvent starts one
 * location request. onLocationChanged adds the user's own marker and requests the nearby list
 * under message code 32768, which handlerMessage turns into markers tagged with user ids. A tap
 * stores mDetilsId and mDetilsRole, then requests details under 8738, and that reply reads both
 * fields to pick and fill the next activity. The lifecycle overrides forward to the MapView.
 */
package com.talranix.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home_nearby_mapActivity extends MyBaseFragmentActivity implements AMapLocationListener {
	private View view_status_bar,view_navigation_bar; 
	private RelativeLayout rl_left;
	private TextView tv_title;
	
	private MapView mapView;
	private AMap aMap;
	/**
	 * Copied from MyApplication.isTeach when the activity is built and used only for the title;
	 * the request code reads the static field directly each time it runs.
	 */
	private boolean isTeach=MyApplication.isTeach;
	private AMapLocationClient mLocationClient;
	public AMapLocationListener mLocationListener = null;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Set by the info-window listener just before the details request and read when its 8738 reply
	 * arrives: mDetilsId is the tapped marker's user id, and mDetilsRole is "1" when teachers are
	 * shown and "2" when students are.
	 */
	private String mDetilsId,mDetilsRole;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		}
	}
	
	@Override
	protected boolean isUserMapNull() {
		return false;
	}
	
	@Override
	protected boolean isToken() {
		return true;
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// Reply to the request sent from onLocationChanged; each row becomes one marker.
		case 32768://==============附近========================
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			List<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "list", "item");
			// Rows sit under the first item's subList; an empty item list hands null to parseList,
			// and the null and size check below guards whatever comes back.
			List<Map<String, Object>> mArrayList = Parse.getInstance()
					.parseList(itemList.isEmpty() ? null : itemList.get(0).get("subList"));
			if(mArrayList!=null && mArrayList.size()>0){
				for (Map<String, Object> map : mArrayList) {
					String Name=getParse().isNull(map.get("Name"));
					String Address=getParse().isNull(map.get("Address"));
					String id=getParse().isNull(map.get("id"));
					// WeiDu is read as latitude and JingDu as longitude, matching LatLng(latitude,
					// longitude) below, so WeiDu 39.9 and JingDu 116.4 put the marker at 39.9 N,
					// 116.4 E.
					double weiDuLoction=getParse().parseDouble(map.get("WeiDu"));
					double jinDuLoction=getParse().parseDouble(map.get("JingDu"));
					MarkerOptions markerOptions = new MarkerOptions();
					LatLng latLng=new LatLng(weiDuLoction,jinDuLoction);
					markerOptions.position(latLng);
					markerOptions.draggable(false);
		            markerOptions.title(Name);
		            markerOptions.snippet(Address);
		            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
		            Marker marker = aMap.addMarker(markerOptions);
		            // The id is stored on the marker so the info-window listener can read it back
		            // as a String and request that user's details.
		            marker.setObject(id);
				}
			}
			
			break;
			//======================附近数据============================
		case 8738://======================mark数据获取============================
	 		Map<String, Map<String, Object>> detailsXML = (Map<String, Map<String, Object>>) msg.obj;
	 		ArrayList<Map<String, Object>> detailsResultList = Resolve.getInstance().getList(detailsXML, "result");
	 		Map<String, Object> backUserMap=new HashMap<String, Object>();
			// The reply is acted on only when the first result row has code "200"; any other
			// outcome leaves the map as it is and starts nothing.
			if (detailsResultList!=null&&detailsResultList.size() > 0 && getParse().isNull(detailsResultList.get(0).get("code")).equals("200")) {
				ArrayList<Map<String, Object>> detailsItemList = Resolve.getInstance().getList(detailsXML, "item");
				// Without item rows the map still gets the id below, so the profile screen opens
				// with only TeacherId or StudentId.
				if(detailsItemList!=null && detailsItemList.size()>0){
					String far=getParse().isNull(detailsItemList.get(0).get("far"));
					String lowPrice=getParse().isNull(detailsItemList.get(0).get("LowPrice"));
					String logo=getParse().isNull(detailsItemList.get(0).get("Logo"));
					backUserMap.put("Far", far);
					backUserMap.put("Price", lowPrice);
					backUserMap.put("Logo", logo);
				}
				Intent intent=null;
				// mDetilsRole "1" means a student is viewing teachers, so the teacher profile
				// opens with the map under "teacherInfo"; otherwise the student profile opens with
				// it under "studentInfo".
				if(mDetilsRole.equals("1")){//学生显示老师
					backUserMap.put("TeacherId", mDetilsId);
					intent=new Intent(mContext,Home_teacher_infoActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("teacherInfo", (Serializable) backUserMap);
					intent.putExtras(bundle);
				}else{//老师显示学生
					backUserMap.put("StudentId", mDetilsId);
					intent=new Intent(mContext,Home_student_infoActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("studentInfo", (Serializable) backUserMap);
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		break;
		//======================mark数据获取============================
		default:
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_map);
		mapView = (MapView) findViewById(R.id.mapview);
        // The MapView gets onCreate with the saved state before initView asks it for the AMap;
        // that state is written in onSaveInstanceState below.
        mapView.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		view_status_bar=findViewById(R.id.view_status_bar);
		view_navigation_bar=findViewById(R.id.view_navigation_bar);
		rl_left=(RelativeLayout)findViewById(R.id.rl_left);
		tv_title=(TextView)findViewById(R.id.tv_title);
		// The guard keeps the first AMap obtained if initView runs again.
		if (aMap == null) {
		      aMap = mapView.getMap();
		    }
	}
	
	@Override
	protected View getStatusBarView() {
		return view_status_bar;
	}
	
	@Override
	protected View getBottomView() {
		return view_navigation_bar;
	}
	
	@Override
	protected void setViewData() {
		if(isTeach){
			tv_title.setText(R.string.nearby_student_zh);
		}else {
			tv_title.setText(R.string.nearby_teacher_zh);
		}
	}
	
	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		// Location setup runs here, after initView has set aMap, because the UiSettings calls
		// below dereference it.
		mLocationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听并启动定位
        mLocationClient.setLocationListener(this);
        // With once-location set, this starts a single fix whose result drives the nearby request
        // in onLocationChanged.
        mLocationClient.startLocation();
        //控件
        UiSettings mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setMyLocationButtonEnabled(true); //显示默认的定位按钮
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker clickedMarker) {
				String id=(String)clickedMarker.getObject();
				// The user's own marker is tagged "mySelf" in onLocationChanged, so tapping it
				// requests nothing.
				if(!"mySelf".equals(id)){//点击显示
					String role="";
					// Role picks whose details to fetch: a teacher ("2") views students, anyone
					// else ("1") views teachers.
					if(MyApplication.isTeach){//老师显示学生
						role="2";
					}else{//学生显示老师
						role="1";
					}
					mDetilsId=id;
					mDetilsRole=role;
					LatLonPoint mLatLonPoint=MyApplication.mLatLonPoint;
					String lat="";
					String lon="";
					// Without a stored point, JingDu and WeiDu are sent empty.
					if(mLatLonPoint!=null){
						lat=String.valueOf(mLatLonPoint.getLatitude());
			    		lon=String.valueOf(mLatLonPoint.getLongitude());
					}
					String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryDetailsBaseInfo&Role=%s&UserId=%s&JingDu=%s&WeiDu=%s", role,id,lon,lat); 	
			    	GetDataThread getDataThread = new GetDataThread(mContext, uri, handler, 8738, 39321, 39320);
					getDataThread.start();
				}
			}
		});
	}
	
	@Override
	protected void getData() {}
	
	/**
	 * 销毁地图
	 */
	@Override
	protected void onDestroy() {
		// The null checks cover a destroy that comes before init or initEvent has created these
		// objects.
		if(mapView!=null){
			mapView.onDestroy();
		}
		if(mLocationClient!=null){
			// Location updates are stopped before the client itself is destroyed.
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 保存地图状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 定位监听
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A failed fix carries an error code and no position.
		if(location==null || location.getErrorCode()!=0){
			return;
		}
		double latitude=location.getLatitude();
    	double longitude=location.getLongitude();
    	String addreStr=location.getAddress();
    	location.getCity();
		MarkerOptions markerOptions = new MarkerOptions();
		LatLng latLng=new LatLng(latitude,longitude);
		markerOptions.position(latLng);
		markerOptions.draggable(false);
 		markerOptions.visible(true);
        markerOptions.title("我的地址");
        markerOptions.snippet(addreStr);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        // Centres the camera on the fix at zoom level 17 before the marker is added.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 17);
		aMap.moveCamera(cu);
		Marker marker=aMap.addMarker(markerOptions);
		// Opens the own marker's window at once, with the fixed title and the resolved address as
		// its snippet.
		marker.showInfoWindow();
		// This tag is what the info-window listener compares against to skip the user's own
		// marker.
		marker.setObject("mySelf");
		String role;
		if(MyApplication.isTeach){
			role="2";
		}else {
			role="1";
		}
		// Longitude fills JingDu and latitude fills WeiDu, the same pairing the 32768 reply is
		// read back with; a fix at 39.9, 116.4 sends JingDu=116.4&WeiDu=39.9.
		String url = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=Nearby&Role=%s&JingDu=%s&WeiDu=%s", role,longitude,latitude); 	
		GetDataThread getDataThread = new GetDataThread(mContext, url, handler, 32768, 39321, 39320);
		getDataThread.start();
	}
}
