/*
 * Shows the wearer's geofences in a swipe-to-delete list. After each load, its first two rows are
 * a school slot (FenceType 0) and a home slot (FenceType -1), each filled by a server fence of
 * that type or by a placeholder. sendRequest fetches the list and rebuilds infos and the adapter.
 * It runs from initView, from onResume once a list exists, and whenever UpdateBroadcastReceiver
 * gets a Constant.UPDATE broadcast. Swiping a row calls sendDelete, and tapping a row or the add
 * button stores an isCreate flag in SharedPreferences before opening AddSafeRegionFragment.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.adapter.SafeRegionAdapter;
import com.LORRINOR.JinHanBei.back_bin.FenceInfo;
import com.LORRINOR.JinHanBei.back_bin.GeofenceListResult;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.send_bin.GeofenceListModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全区域
 */
public class SafeRegionFragment extends BaseFragment implements View.OnClickListener {
    //SwipeMenuListView对象
    private SwipeMenuListView lv_safe_region;
    //title控件
    private Button btn_title_next;
    private ImageView iv_title_back;
    private TextView tv_title;
    //数据源FenceInfo类
    private List<FenceInfo> infos;
    //SafeRegionAdapter适配器
    private SafeRegionAdapter adapter;
    //上下文
    private Context context;
    //管理Dialog的类
    private ProgressDialogManage dialogManage;
    //UpdateBroadcastReceiver对象
    private UpdateBroadcastReceiver updateBroadcastReceiver;
    //GeofenceListModel对象
    private GeofenceListModel model;
    //GeofenceListResult对象
    private GeofenceListResult result;
    public static SafeRegionFragment newInstance() {
        return new SafeRegionFragment();
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        context = getActivity();
        dialogManage = new ProgressDialogManage(context);
        // DeviceId comes from the "Id" key and the token from "AccessToken". Both are read once
        // here, so every later refetch reuses them.
        model = new GeofenceListModel();
        //设备id
        model.DeviceId = MyApplication.getSp().getInt("Id", 0);
        //AccessToken
        model.Token = MyApplication.getSp().getString("AccessToken","");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.UPDATE);
        //注册广播
        updateBroadcastReceiver = new UpdateBroadcastReceiver();
        // The receiver registered here is unregistered in onDestroy. setView must run before
        // sendRequest, because the response callback sets the adapter on lv_safe_region.
        context.registerReceiver(updateBroadcastReceiver,intentFilter);
        //初始化label
		setView(view);
        //设置监听事件
		setListener();
		//发送网络请求,获取安全区域数据
		sendRequest();

        //显示等待Dialog
        dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));
    }
    //获取安全区域
    private void sendRequest() {
        //发送网络请求
        CallBack.sendRequest(Constant.GeofenceList, model, new ResultCallback() {
            @Override
            public void success(String success) {
                result = CallBack.getResult(success,GeofenceListResult.class);
                if (result.State == 100) {//没有添加过Fence
                    //添加两个默认的GeoFence
                    addGeoFence();
                    // A new adapter is built on every response because addGeoFence replaces infos
                    // with a new list, and the previous adapter still holds the old one.
                    adapter = new SafeRegionAdapter(context,infos);
                    lv_safe_region.setAdapter(adapter);
                }else{
                    //添加两个默认的GeoFence
                    addGeoFence();
                    // Matching items replace placeholders instead of being appended. A FenceType 0
                    // item is inserted at 0 and the shifted school placeholder is removed from 1.
                    // A FenceType -1 item goes in at 1 and the home placeholder, pushed to 2, is
                    // removed. For example, items [A type 2, H type -1] turn [school, home] into
                    // [school, home, A], then [school, H, home, A], then [school, H, A].
                    for(int i=0;i<result.Items.size();i++){
                        if (result.Items.get(i).FenceType==0) {
                            infos.add(0,result.Items.get(i));
                            infos.remove(1);
                        } else if (result.Items.get(i).FenceType==-1) {
                            infos.add(1,result.Items.get(i));
                            infos.remove(2);
                        } else {
                            infos.add(result.Items.get(i));
                        }
                    }
                    adapter = new SafeRegionAdapter(context,infos);
                    lv_safe_region.setAdapter(adapter);
                }
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {
                dialogManage.dissmissProgressDialog();
            }
        }, context, dialogManage);

    }
    //监听
	private void setListener() {
        btn_title_next.setOnClickListener(this);
        iv_title_back.setOnClickListener(this);
        //删除电子围栏
        lv_safe_region.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes infos directly, which matches the rows because the adapter is
                // built over that same list. index is not checked because the menu built in
                // setView has one delete item.
                final FenceInfo info = infos.get(position);
                //等待对话框
                dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));
                //发送删除指令
                sendDelete(position,info);

                return true;
            }
        });

        lv_safe_region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FenceInfo info = infos.get(position);
                //存储object
                MyApplication.getSp().edit().putBoolean("isCreate",false).putString("FenceInfo", new Gson().toJson(info)).apply();
                addFragment(AddSafeRegionFragment.newInstance());
            }
        });
    }

	//删除电子围栏
    private void sendDelete(final int position, final FenceInfo info) {
        //发送网络请求，删除对应围栏
        CallBack.sendRequest(Constant.DeleteGeofence,info, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result = CallBack.getResult(success,ReturnMessage.class);
                // After a successful delete, a school or home row is replaced by a fresh
                // placeholder at the same position, which keeps those two fixed slots. Any other
                // fence is removed, and later rows shift up.
                if (result.State==0) {
                    if (info.FenceType==0) {
                        FenceInfo fenceInfo = new FenceInfo();
                        fenceInfo.FenceType=0;
                        fenceInfo.FenceName= context.getResources().getString(R.string.Box_Safe_school);
                        infos.set(position,fenceInfo);
                    } else if (info.FenceType==-1) {
                        FenceInfo fenceInfo = new FenceInfo();
                        fenceInfo.FenceType=-1;
                        fenceInfo.FenceName= context.getResources().getString(R.string.Box_Safe_home);
                        infos.set(position,fenceInfo);
                    } else {
                        infos.remove(position);
                    }
                    // The adapter was built over this same list, so redrawing is enough and no
                    // refetch is made.
                    adapter.notifyDataSetChanged();//刷新页面
                    Toast.makeText(context, R.string.Box_Toast_state_location,Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.Box_Toast_delete_safe_lose,Toast.LENGTH_SHORT).show();
                }
                dialogManage.dissmissProgressDialog();//关闭对话框
            }

            @Override
            public void error(Object error) {
                dialogManage.dissmissProgressDialog();//关闭对话框
            }
        }, context, dialogManage);
    }

    @Override
	protected int getLayoutId() {
		return R.layout.safe_region_fragment;
	}
	//初始化页面的方法
	public void setView(View view) {
        lv_safe_region = (SwipeMenuListView) view.findViewById(R.id.lv_safe_region);
        btn_title_next = (Button) view.findViewById(R.id.btn_title_next);
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(context.getResources().getString(R.string.Box_Geofence));
        btn_title_next.setText(context.getResources().getString(R.string.Box_Button_add));
        btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);
        // Keeps infos non-null, so a clear() from the receiver or onResume before the first
        // response does not fail. addGeoFence later replaces this list.
        infos = new ArrayList<>();
        //为SwipeMenuListView设置SwipeMenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one 200-wide menu item with the delete icon, so every swipe-menu
                // click means delete.
                SwipeMenuItem item = new SwipeMenuItem(context);
                item.setWidth(200);
                item.setIcon(R.mipmap.delete);
                menu.addMenuItem(item);
            }
        };
        //为SwipListView设置SwipeMenuCreator
        lv_safe_region.setMenuCreator(creator);

	}


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back://返回键
                removeFragment();
                break;
            case R.id.btn_title_next://添加
                //存储信息
                MyApplication.getSp().edit().putBoolean("isCreate",true).apply();
                addFragment(AddSafeRegionFragment.newInstance());
                break;
        }
    }

    //在界面可见时刷新页面
    @Override
    public void onResume() {
        super.onResume();
        //发送网络请求
        if (adapter!=null) {
            infos.clear();
            sendRequest();
        }
    }

    //添加两个默认的GeoFence
    private void addGeoFence() {
        // Always creates a new list, so callers rebuild the adapter afterwards. The school slot
        // goes at 0 and home at 1, the positions that sendRequest and sendDelete rely on.
        infos = new ArrayList<>();
        FenceInfo fenceInfo = new FenceInfo();
        fenceInfo.FenceName = context.getResources().getString(R.string.Box_Safe_school);
        fenceInfo.FenceType = 0;
        infos.add(0,fenceInfo);
        FenceInfo homeFenceInfo = new FenceInfo();
        homeFenceInfo.FenceName = context.getResources().getString(R.string.Box_Safe_home);
        homeFenceInfo.FenceType = -1;
        infos.add(1, homeFenceInfo);
    }

    //退出时取消注册广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView.
        context.unregisterReceiver(updateBroadcastReceiver);
    }

    //创建广播接收者
    public class UpdateBroadcastReceiver extends BroadcastReceiver {

        /**
         * This is an inner class, so it can clear infos and call sendRequest on this fragment; the
         * action check repeats the filter set in initView.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.UPDATE)) {
                infos.clear();
                sendRequest();
                // This runs right after clear(), before the new response arrives, so the list
                // shows empty until sendRequest rebuilds the adapter (none yet if no list came).
                if (adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
