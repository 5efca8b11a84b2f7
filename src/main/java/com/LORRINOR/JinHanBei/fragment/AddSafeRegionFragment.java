/*
 * Screen for placing and saving a circular geofence on a Baidu map. initView picks the starting
 * centre, either from the stored device coordinates for a new fence or from the saved FenceInfo
 * JSON. It reverse-geocodes that centre through sendRuquest and centres the map on it. Panning the
 * map moves the fence centre and geocodes again, while the SeekBar sets the radius and Circle
 * resizes an overlay ImageView to match. The save button opens a dialog for the name and alarm
 * type, then sendCreateGeoFence posts the filled FenceInfo inside GeofenceModel. The map view and
 * LocationClient follow the fragment lifecycle: onResume starts them, onPause stops them and
 * onDestroy releases them.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.AddressResult;
import com.LORRINOR.JinHanBei.back_bin.FenceInfo;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.send_bin.AddressModel;
import com.LORRINOR.JinHanBei.send_bin.GeofenceModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class AddSafeRegionFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    /**
     * Request wrapper that carries the access token; its Item is set to info just before the
     * create call.
     */
    private GeofenceModel model;
    /**
     * Reused for every reverse-geocode request; sendRuquest overwrites Lat and Lng on each call.
     */
    private AddressModel addressModel;
    /**
     * The fence being edited, shared by every handler: the seek bar sets Radius, map panning sets
     * the centre, the dialog sets name and alarm type, and sendCreateGeoFence fills the rest.
     */
    private FenceInfo info;
    private Button btn_title_next;
    private ImageView iv_title_back;
    private ImageView iv_add_safe_region_map;
    private ImageView iv_add_safe_region_position;
    private ImageView iv_genfence_circle;
    private TextView tv_title;
    private TextView tv_safe_address;
    private TextView tv_safe_scope;
    private SeekBar sb_add_safe_region;
    /**
     * True while the satellite layer is shown; the map button flips it.
     */
    private boolean isMap = false;
    /**
     * True while the map was last centred on devicelatLng, so the next click on the position
     * button moves to the phone fix.
     */
    private boolean isDeviceLocation = true;
    /**
     * Static so the static metersToRadius can reach it; each new instance overwrites it, and
     * onDestroy clears it.
     */
    private static MapView add_safe_region_mapview;//地图控件
    private BaiduMap mBaiduMap;//地图
    private LocationClient locationClient;
    /**
     * Fence centre that the position button returns to. sendRuquest replaces it on every call, so
     * after panning it follows the map centre.
     */
    private LatLng devicelatLng;
    /**
     * Latest fix from MyListener. It is null until the first fix arrives, and the position button
     * refuses to move until then.
     */
    private LatLng myLocationLatLng;

    public static AddSafeRegionFragment newInstance() {
        return new AddSafeRegionFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        context = getActivity();
        model = new GeofenceModel();
        model.Token = MyApplication.getSp().getString("AccessToken", "");
        setView(view);
        setListener();
        addressModel = new AddressModel();
        info = new FenceInfo();
        // New fence: centre on the stored device position with type 3 and a default radius of 300
        // m. The Latitude and Longitude preferences must hold numeric strings here, or
        // Double.valueOf throws.
        if (MyApplication.getSp().getBoolean("isCreate", false)) {
            sendRuquest(Double.valueOf(MyApplication.getSp().getString("Latitude", "")), Double.valueOf(MyApplication.getSp().getString("Longitude", "")));
            devicelatLng = new LatLng(Double.valueOf(MyApplication.getSp().getString("Latitude", "")), Double.valueOf(MyApplication.getSp().getString("Longitude", "")));
            info.FenceType = 3;
            info.Radius = 300;
        } else {
            // Editing: the fence comes from the JSON saved under FenceInfo.
            info = CallBack.getResult(MyApplication.getSp().getString("FenceInfo", ""), FenceInfo.class);
            // Types 0 and -1 with no address have not been placed yet. If their coordinates are
            // both 0 they fall back to the stored device position; otherwise the saved point is
            // geocoded. Either way the radius restarts at 300 m.
            if ((info.FenceType == 0 && info.Address == null) || (info.FenceType == -1 && info.Address == null)) {
                if (info.Latitude==0&&info.Longitude==0){
                    sendRuquest(Double.valueOf(MyApplication.getSp().getString("Latitude", "")), Double.valueOf(MyApplication.getSp().getString("Longitude", "")));
                    devicelatLng = new LatLng(Double.valueOf(MyApplication.getSp().getString("Latitude", "")), Double.valueOf(MyApplication.getSp().getString("Longitude", "")));
                }else {
                    devicelatLng =new LatLng(info.Latitude, info.Longitude);
                    sendRuquest(info.Latitude, info.Longitude);
                }
                info.Radius = 300;
            } else {
                // Already-placed fence: the saved address is shown as is, without geocoding or the
                // label prefix.
                devicelatLng =new LatLng(info.Latitude, info.Longitude);
                tv_safe_address.setText(info.Address);
            }
        }
        // Copies the chosen centre into info; on the geocoding paths this repeats what sendRuquest
        // already set.
        info.Longitude = devicelatLng.longitude;
        info.Latitude = devicelatLng.latitude;
        // The radius is shown as whole meters, e.g. Radius 300.0 gives "300".
        tv_safe_scope.setText(context.getResources().getString(R.string.Box_TextView_scope) + (int)(info.Radius) + context.getResources().getString(R.string.Box_TextView_m));
        moveToPoint(devicelatLng);
    }

    private void setListener() {
        iv_title_back.setOnClickListener(this);
        btn_title_next.setOnClickListener(this);
        iv_add_safe_region_map.setOnClickListener(this);
        iv_add_safe_region_position.setOnClickListener(this);
        sb_add_safe_region.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Enforces a 100 m minimum by pushing the bar back to 100. Circle is not called in
                // this branch, so the overlay keeps its previous size.
                if (progress<=100){
                    info.Radius = 100;
                    tv_safe_scope.setText(context.getResources().getString(R.string.Box_TextView_scope) + 100 + context.getResources().getString(R.string.Box_TextView_m));
                    sb_add_safe_region.setProgress(100);
                }else {
                    // E.g. progress 450 gives Radius 450.0, the label "450" and an overlay resized
                    // for a 450 m radius.
                    info.Radius = progress*1.0;
                    tv_safe_scope.setText(context.getResources().getString(R.string.Box_TextView_scope) + progress + context.getResources().getString(R.string.Box_TextView_m));
                    Circle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            // When panning stops, the map centre becomes the fence centre. It is geocoded again,
            // and the circle is redrawn because its pixel size depends on latitude.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                info.Latitude = mapStatus.target.latitude;
                info.Longitude = mapStatus.target.longitude;
                sendRuquest(info.Latitude, info.Longitude);
                Circle();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_safe_region_fragment;
    }

    /**
     * Binds the views and builds the map and location client. It must run before setListener and
     * initLocation, which both use mBaiduMap.
     */
    public void setView(View view) {
        btn_title_next = (Button) view.findViewById(R.id.btn_title_next);
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        iv_genfence_circle = (ImageView) view.findViewById(R.id.iv_genfence_circle);
        iv_add_safe_region_map = (ImageView) view.findViewById(R.id.iv_add_safe_region_map);
        iv_add_safe_region_position = (ImageView) view.findViewById(R.id.iv_add_safe_region_position);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_safe_address = (TextView) view.findViewById(R.id.tv_safe_address);
        tv_safe_scope = (TextView) view.findViewById(R.id.tv_safe_scope);
        sb_add_safe_region = (SeekBar) view.findViewById(R.id.sb_add_safe_region);
        add_safe_region_mapview = (MapView) view.findViewById(R.id.add_safe_region_mapview);
        tv_title.setText(context.getResources().getString(R.string.Box_Geofence));
        btn_title_next.setText(context.getResources().getString(R.string.Box_Button_keep));
        btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);
        iv_add_safe_region_map.setImageResource(R.mipmap.map_normal);
        iv_add_safe_region_position.setImageResource(R.mipmap.map_phone);
        mBaiduMap = add_safe_region_mapview.getMap();
        add_safe_region_mapview.showZoomControls(false);
        locationClient = new LocationClient(context);
        // The client is only configured here; onResume starts it.
        locationClient.registerLocationListener(new MyListener());
        initLocation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles between the normal and satellite layers and swaps the button icon.
            case R.id.iv_add_safe_region_map:
                if (isMap) {
                    iv_add_safe_region_map.setImageResource(R.mipmap.map_normal);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                    isMap = false;
                } else {
                    iv_add_safe_region_map.setImageResource(R.mipmap.map_moon);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                    isMap = true;
                }
                break;
            case R.id.iv_add_safe_region_position:
                // Needs both a phone fix and a fence centre; it alternates between them and swaps
                // the icon to show the next target.
                if (myLocationLatLng != null && devicelatLng != null) {
                    if (isDeviceLocation) {
                        moveToPoint(myLocationLatLng);
                        isDeviceLocation = false;
                        iv_add_safe_region_position.setImageResource(R.mipmap.map_watch);
                    } else {
                        moveToPoint(devicelatLng);
                        isDeviceLocation = true;
                        iv_add_safe_region_position.setImageResource(R.mipmap.map_phone);
                    }
                } else {
                    Toast.makeText(context, R.string.MyLocation_Toast_location, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.btn_title_next:
                // Save dialog: it collects the fence name and alarm type before sending.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog); // 先得到构造器
                View v = LayoutInflater.from(context).inflate(R.layout.add_safe_region_dialog, null);
                // The placeholder EditText lets the dialog window accept the soft keyboard. Its
                // content is then replaced by the inflated layout, whose own EditText needs that
                // keyboard.
                builder.setView(new EditText(context));
                final AlertDialog dialog = builder.show();
                dialog.getWindow().setContentView(v);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕宽、高度
                // E.g. a 1080 px wide screen gives a 918 px dialog.
                lp.width = (int) (d.widthPixels * 0.85); // 宽度设置为屏幕宽度的0.85
                dialogWindow.setAttributes(lp);
                final EditText et_add_safe_name = (EditText) v.findViewById(R.id.et_add_safe_name);
                // Both branches prefill the name. Only types 0 and -1 lock the field, since
                // sendCreateGeoFence replaces their names with fixed strings.
                if(info.FenceType != 0 && info.FenceType !=-1){
                    et_add_safe_name.setText(info.FenceName);
                }else {
                    et_add_safe_name.setText(info.FenceName);
                    et_add_safe_name.setEnabled(false);
                }
                RadioGroup rg_add_safe = (RadioGroup) v.findViewById(R.id.rg_add_safe);
                RadioButton rb_add_in = (RadioButton) v.findViewById(R.id.rb_add_in);
                RadioButton rb_add_out = (RadioButton) v.findViewById(R.id.rb_add_out);
                RadioButton rb_add_inout = (RadioButton) v.findViewById(R.id.rb_add_inout);
                Button btn_register_confirm = (Button) v.findViewById(R.id.btn_register_confirm);
                Button btn_register_cancel = (Button) v.findViewById(R.id.btn_register_cancel);
                // Maps the radios to AlarmType: 1 for in, 2 for out, 3 for both.
                rg_add_safe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (i) {
                            case R.id.rb_add_in:
                                info.AlarmType = 1;
                                break;
                            case R.id.rb_add_out:
                                info.AlarmType = 2;
                                break;
                            case R.id.rb_add_inout:
                                info.AlarmType = 3;
                                break;
                        }
                    }
                });
                // The listener is already registered, so pre-checking writes the same value back.
                // Any other AlarmType leaves every radio unchecked, and info keeps that value
                // unless the user picks one.
                switch (info.AlarmType) {
                    case 1:
                        rb_add_in.setChecked(true);
                        break;
                    case 2:
                        rb_add_out.setChecked(true);
                        break;
                    case 3:
                        rb_add_inout.setChecked(true);
                        break;
                }
                btn_register_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String name = et_add_safe_name.getText().toString().trim();
                        // Both a name and an address label are required. The address has its label
                        // prefix stripped, e.g. prefix + "X Road" becomes "X Road".
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(context, R.string.Box_Toast_fenceName, Toast.LENGTH_SHORT).show();
                        }else if(TextUtils.isEmpty(tv_safe_address.getText().toString().trim())){
                            Toast.makeText(context, R.string.Box_Toast_location, Toast.LENGTH_LONG).show();
                        } else {
                            info.FenceName = name;
                            info.Address = tv_safe_address.getText().toString().replace(context.getResources().getString(R.string.Box_TextView_address), "").trim();
                            // The dialog closes as soon as the request is sent, whatever the
                            // response.
                            sendCreateGeoFence();
                            dialog.dismiss();
                        }

                    }
                });
                btn_register_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    private void sendCreateGeoFence() {
        // Fills the fields the dialog does not set; DeviceId comes from the stored Id, with 0 when
        // missing.
        info.DeviceId = MyApplication.getSp().getInt("Id", 0);
        info.InUse = true;
        info.AlarmModel = 0;
        info.IsDeviceFence = false;
        info.DeviceFenceNo = 0;
        info.Description = "";
        info.Points = new ArrayList<>();
        info.IMEIList = new ArrayList<>();
        info.StartTime = "";
        info.EndTime = "";
        // Type 0 and type -1 fences always get fixed localized names, overriding the name typed in
        // the dialog.
        if (info.FenceType == 0) {
            info.FenceName = context.getResources().getString(R.string.Box_Safe_school);
        } else if(info.FenceType == -1){
            info.FenceName = context.getResources().getString(R.string.Box_Safe_home);
        }
        model.Item = info;
        CallBack.sendRequest(Constant.CreateGeofence, model, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result = CallBack.getResult(success, ReturnMessage.class);
                // Only State 0 shows the success toast and closes the fragment. On another State
                // or a request error the screen stays open with what was entered.
                if (result.State == 0) {
                    Toast.makeText(context, R.string.Box_Toast_state_location, Toast.LENGTH_SHORT).show();
                    removeFragment();
                }
            }

            @Override
            public void error(Object error) {

            }
        }, context, null);
    }

    /**
     * Updates the centre in addressModel, info and devicelatLng right away; the address label
     * changes later, when the response arrives.
     */
    private void sendRuquest(double Lat, double lng) {
        addressModel.Lat = Lat;
        addressModel.Lng = lng;
        info.Latitude = Lat;
        info.Longitude = lng;
        devicelatLng = new LatLng(addressModel.Lat, addressModel.Lng);
        CallBack.sendRequest(Constant.Address, addressModel, new ResultCallback() {
            @Override
            public void success(String success) {
                if (success != null) {
                    AddressResult result = CallBack.getResult(success, AddressResult.class);
                    // The label changes only on State 0 with a non-empty address; otherwise it
                    // keeps its previous text, which may belong to the earlier point.
                    if (result.State == 0) {
                        if (!result.Address.equals("")) {
                            tv_safe_address.setText(context.getResources().getString(R.string.Box_TextView_address) + result.Address);
                        }
                    }
                }
            }

            @Override
            public void error(Object error) {

            }
        }, context, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view and location client are released together (onPause also stops the client,
        // and onResume starts it again); the static field no longer holds the view afterwards.
        add_safe_region_mapview.onDestroy();
        locationClient.stop();
        add_safe_region_mapview = null;
    }

    @Override
    public void onResume() {
        // Runs AsyncTaskCircle on a fresh cached pool. After 1.5 s it sets the bar to the radius,
        // which fires onProgressChanged and sizes the overlay once the map has laid out.
        new AsyncTaskCircle().executeOnExecutor(Executors.newCachedThreadPool());
        super.onResume();
        add_safe_region_mapview.onResume();
        locationClient.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        add_safe_region_mapview.onPause();
        locationClient.stop();
    }

    /**
     * Animates to the point at a fixed zoom level of 15.
     */
    private void moveToPoint(LatLng ll) {
        //创建地图支持的经纬度坐标
        LatLng mapPoint = ll;
        //固定的缩放级别
        float mapLevel = 15;
        //构造地图状态
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mapPoint, mapLevel);
        //改变地图状态
        mBaiduMap.animateMapStatus(u);
    }


    /**
     * 实现定位回调
     */

    private class MyListener implements BDLocationListener {
        /**
         * Each fix only updates the blue "my location" dot and myLocationLatLng; it never moves
         * the map or the fence.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || add_safe_region_mapview == null)
                return;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();

            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);

            // Enables the position button once a fix has arrived.
            myLocationLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

            //定位图标
            BitmapDescriptor mCurrentMarker =  BitmapDescriptorFactory.fromResource(R.mipmap.icon_geo);

            // Normal mode with no direction arrow, using the custom marker icon.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,
                    false,
                    mCurrentMarker
            );
            mBaiduMap.setMyLocationConfigeration(config);
        }
    }

    private void initLocation() {
        // High accuracy with GPS, a fix every 10 000 ms, and bd09ll coordinates so fixes line up
        // with the map's coordinates.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 10000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setIgnoreKillProcess(false);//stop时杀死定位进程
        locationClient.setLocOption(option);

        //开启地图定位图层
        mBaiduMap.setMyLocationEnabled(true);
    }
    /**
     * Sizes the overlay to the circle's diameter in pixels, e.g. a 300 m radius becomes 600 m
     * converted for the current zoom and centre latitude.
     */
    public void Circle() {
        LatLng latLng = new LatLng(info.Latitude,info.Longitude);
        int size = metersToRadius(Float.valueOf(String.valueOf(info.Radius * 2)), add_safe_region_mapview, latLng.latitude);
        ViewGroup.LayoutParams para = iv_genfence_circle.getLayoutParams();
        para.height = size;
        para.width = size;
        iv_genfence_circle.setLayoutParams(para);

    }
    /**
     * Converts meters at the equator to pixels, then divides by cos(latitude) because Mercator
     * stretches distances away from the equator. At 60° cos is 0.5, so the pixel size doubles. It
     * reads the static map view; any exception, such as after onDestroy clears it, returns 0 and
     * collapses the overlay.
     */
    public static int metersToRadius(float meters, MapView map, double latitude) {
        int i = 0;
        try {
            i = (int) (add_safe_region_mapview.getMap().getProjection().metersToEquatorPixels(meters) / Math.cos(Math.toRadians(latitude)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /*
     *  用于子线程更新UI的方式
     */
    class AsyncTaskCircle extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                // Only delays onPostExecute; an interruption just ends the wait early.
                Thread.sleep(1500);
            } catch (InterruptedException e) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String resultString) {
            // A radius at or below 100 is clamped to 100 by the seek bar listener.
            sb_add_safe_region.setProgress((int) info.Radius);
        }
    }
}
