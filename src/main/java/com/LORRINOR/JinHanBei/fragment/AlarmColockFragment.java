/*
 * Lists a device's alarms and adds, edits or deletes them through device commands. initView fills
 * one SendCommandModel with the ADD_ALARM_CLOCK code and the stored device and user values,
 * registers UpdateBroadcastReceiver for Constant.UPDATE, and calls sendRequest. sendRequest reads
 * the alarm value into times and its "@"-split form into split, then rebuilds the list adapter
 * from split. A delete rebuilds a command string from times without the swiped alarm and sends it
 * through sendDelete, whose reply calls sendRequest again; an UPDATE broadcast also calls it. The
 * receiver registered in initView is unregistered in onDestroy with the same context.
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
import com.LORRINOR.JinHanBei.adapter.AlarmColockAdapter;
import com.LORRINOR.JinHanBei.back_bin.CommandResult;
import com.LORRINOR.JinHanBei.back_bin.CommandValueResult;
import com.LORRINOR.JinHanBei.send_bin.CommandValueModel;
import com.LORRINOR.JinHanBei.send_bin.SendCommandModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 闹钟功能页面
 */

public class AlarmColockFragment extends BaseFragment {

    //标题
    private TextView tv_title;
    //返回
    private ImageView iv_title_back;
    //添加
    private Button btn_title_next;

    //列表
    private SwipeMenuListView listView;
    //监听设备通知指令
    private UpdateBroadcastReceiver updateBroadcastReceiver;
    //适配器
    private AlarmColockAdapter adapter;
    //上下文
    private Context context;
    //发送指令
    private SendCommandModel sendCommandModel;
    //查询指令值
    private CommandValueModel model;
    /**
     * Shared by the load and delete requests; it is shown before a request and dismissed in that
     * request's success callback.
     */
    private ProgressDialogManage dialogManage;

    /**
     * Raw alarm value from the last query that answered with State 0. The delete handler splits it
     * again, and it is passed whole to the add/edit screen.
     */
    private String times;
    /**
     * times split on "@". The adapter is built from this array, so element N is row N, and its
     * length is the count that the add button checks against five.
     */
    private String[] split;


    public static AlarmColockFragment newInstance() {
        return new AlarmColockFragment();
    }

    //获取布局
    @Override
    protected int getLayoutId() {
        // Reuses the safe-region layout; the alarm list is that layout's lv_safe_region view.
        return R.layout.safe_region_fragment;
    }


    //初始化视图
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The hosting activity, used for requests, toasts and resources, and for both registering
        // and unregistering the receiver.
        context = getActivity();
        dialogManage = new ProgressDialogManage(context);
        sendCommandModel = new SendCommandModel();
        // The same command code both queries the alarm value and writes back the reduced list on
        // delete. Only Params changes between deletes.
        sendCommandModel.CmdCode = Constant.ADD_ALARM_CLOCK;
        // Falls back to 0 or an empty string when the preferences hold no login values.
        sendCommandModel.DeviceId = MyApplication.getSp().getInt("Id", 0);
        sendCommandModel.Token = MyApplication.getSp().getString("AccessToken", "");
        sendCommandModel.DeviceModel = MyApplication.getSp().getInt("Model", 0) + "";
        sendCommandModel.UserId = MyApplication.getSp().getInt("UserId", 0);

        //绑定视图，寻找控件
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        btn_title_next = (Button) view.findViewById(R.id.btn_title_next);
        listView = (SwipeMenuListView) view.findViewById(R.id.lv_safe_region);

        //注册广播监听设备通知的指令
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.UPDATE);//只有持有相同的action的接受者才能接收此广播
        updateBroadcastReceiver = new UpdateBroadcastReceiver();
        //动态注册广播接收器
        context.registerReceiver(updateBroadcastReceiver, intentFilter);


        //创建侧滑菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // Width is in pixels. The menu gets only this one item, so the index passed to the
                // menu click handler is always 0.
                deleteItem.setWidth(180);
                deleteItem.setIcon(R.mipmap.delete);
                menu.addMenuItem(deleteItem);
            }
        };

        //设置侧滑菜单
        listView.setMenuCreator(creator);

        //绑定视图，添加值
        tv_title.setText(context.getResources().getString(R.string.Box_WatchAlarmClock));
        btn_title_next.setText(context.getResources().getString(R.string.Box_Button_add));
        btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);

        // Starts the first load. The progress dialog for it is shown at the end of initView, and
        // the success callback dismisses it.
        sendRequest();


        //设置监听事件
        //添加是时间按钮的点击事件
        btn_title_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No more than five alarms are allowed; at five the add screen is not opened. Until a
                // query has answered with State 0 there is no list to add to.
                if (split == null)
                    return;
                // An empty value splits to one empty element, so with no alarms the add screen
                // still opens. The add screen receives times with a null element, while a row tap
                // passes that row's element instead.
                if (split.length >= 5) {
                    Toast.makeText(context, R.string.Box_alarm_colock_number, Toast.LENGTH_SHORT).show();
                } else {
                    //添加fragment
                    addFragment(AddAlarmColockFragment.newInstance(times,null));
                }
            }
        });

        //标题返回的点击事件
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFragment();
            }
        });

        //设置条目的侧滑点击事件
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // A local array rebuilt from times, hiding the split field. Its elements line up
                // with the rows because times and split are assigned together.
                String[] split = times.split("@");

                StringBuffer stringBuffer = new StringBuffer();
                StringBuffer week_stringBuffer = new StringBuffer();
                // Seven-character day mask: digit 7 sets character 0, and digits 1 to 6 set
                // characters 1 to 6. Any other character is ignored. For a day field "135" the
                // mask becomes "0101010".
                week_stringBuffer.append("0000000");


                // Deleting row 0: each later element is written as fields 0 and 2 with "-3-", then
                // its mask, joined by commas. With only one element the loop does not run, and an
                // empty Params is sent.
                if (position == 0) {
                    for (int i = 1; i < split.length; i++) {
                        String[] fields = split[i].split(",");

                        stringBuffer.append(fields[0]+"-"+fields[2]+"-3-");
                        //每个闹钟单独计算星期
                        week_stringBuffer.replace(0, 7, "0000000");
                        // Splitting on the empty string yields single characters, so each
                        // character of the day field is tested against the seven digits.
                        for (int i1 = 0; i1 < fields[1].split("").length; i1++) {

                            String s = fields[1].split("")[i1];
                            if (s.equals("1")) {
                                week_stringBuffer.replace(1,2,"1");
                            }else if (s.equals("2")) {
                                week_stringBuffer.replace(2,3,"1");
                            }else if (s.equals("3")) {
                                week_stringBuffer.replace(3,4,"1");
                            }else if (s.equals("4")) {
                                week_stringBuffer.replace(4,5,"1");
                            }else if (s.equals("5")) {
                                week_stringBuffer.replace(5,6,"1");
                            }else if (s.equals("6")) {
                                week_stringBuffer.replace(6,7,"1");
                            }else if (s.equals("7")) {
                                week_stringBuffer.replace(0,1,"1");
                            }
                        }
                        // No comma follows the last element, so this branch needs no
                        // trailing-comma cleanup.
                        if (i == split.length-1) {
                            stringBuffer.append(week_stringBuffer);
                        }else {
                            stringBuffer.append(week_stringBuffer+",");
                        }

                    }

                } else {

                    // Deleting any other row keeps element 0. Element 0 is written from its fields
                    // 2, 4 and 3 (the day field), where later elements use fields 0, 2 and 1.
                    String[] firstFields = split[0].split(",");
                    stringBuffer.append(firstFields[2]+"-"+firstFields[4]+"-3-");
                    for (int i = 0; i < firstFields[3].split("").length; i++) {
                        String s = firstFields[3].split("")[i];
                        if (s.equals("1")) {
                            week_stringBuffer.replace(1,2,"1");
                        }else if (s.equals("2")) {
                            week_stringBuffer.replace(2,3,"1");
                        }else if (s.equals("3")) {
                            week_stringBuffer.replace(3,4,"1");
                        }else if (s.equals("4")) {
                            week_stringBuffer.replace(4,5,"1");
                        }else if (s.equals("5")) {
                            week_stringBuffer.replace(5,6,"1");
                        }else if (s.equals("6")) {
                            week_stringBuffer.replace(6,7,"1");
                        }else if (s.equals("7")) {
                            week_stringBuffer.replace(0,1,"1");
                        }
                    }


                    // More than two elements means at least one other element survives besides
                    // element 0 and the deleted row. So a comma follows element 0 and each
                    // surviving element.
                    if (split.length > 2) {
                        stringBuffer.append(week_stringBuffer+",");

                        StringBuffer week_stringBuffer1 = new StringBuffer();
                        week_stringBuffer1.append("0000000");
                        for (int i = 1; i < split.length; i++) {

                            String[] fields = split[i].split(",");
                            // Skips the swiped row. The index and position match because rows were
                            // built from the same "@"-split value.
                            if (i==position) {
                                continue;
                            }
                            stringBuffer.append(fields[0]+"-"+fields[2]+"-3-");
                            //每个闹钟单独计算星期
                            week_stringBuffer1.replace(0, 7, "0000000");
                            for (int i1 = 0; i1 < fields[1].split("").length; i1++) {
                                String s = fields[1].split("")[i1];
                                if (s.equals("1")) {
                                    week_stringBuffer1.replace(1,2,"1");
                                }else if (s.equals("2")) {
                                    week_stringBuffer1.replace(2,3,"1");
                                }else if (s.equals("3")) {
                                    week_stringBuffer1.replace(3,4,"1");
                                }else if (s.equals("4")) {
                                    week_stringBuffer1.replace(4,5,"1");
                                }else if (s.equals("5")) {
                                    week_stringBuffer1.replace(5,6,"1");
                                }else if (s.equals("6")) {
                                    week_stringBuffer1.replace(6,7,"1");
                                }else if (s.equals("7")) {
                                    week_stringBuffer1.replace(0,1,"1");
                                }
                            }
                            stringBuffer.append(week_stringBuffer1+",");
                        }

                        // Every surviving element ended with a comma, so the last character is
                        // dropped. For example, with four elements and row 2 deleted, elements 0,
                        // 1 and 3 are written and the comma after 3 is removed.
                        stringBuffer = stringBuffer.replace(stringBuffer.length() - 1, stringBuffer.length(), "");

                    }else {
                        // Exactly two elements with a nonzero position means row 1 was deleted, so
                        // only element 0 and its mask remain.
                        stringBuffer.append(week_stringBuffer);
                    }

                }


                dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));
                // Params carries the whole remaining list, not the deleted entry.
                sendDelete(stringBuffer.toString());

                // false : close the menu; true : not close the menu
                return false;
            }
        });

        //设置条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                //添加fragment
                addFragment(AddAlarmColockFragment.newInstance(times,split[position]));
            }
        });


        // Shown after the first request has been sent in initView.
        dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));
    }

    //发送删除请求
    private void sendDelete(String params) {
        // Only Params is set here; the other fields were filled once in initView.
        sendCommandModel.Params = params;
        CallBack.sendRequest(Constant.SendCommand, sendCommandModel, new ResultCallback() {
            @Override
            public void success(String o) {
                CommandResult result = CallBack.getResult(o, CommandResult.class);
                // State 0 and any other value only choose between the two toasts. In both cases
                // the list is reloaded and the dialog dismissed.
                if (result.State == 0) {
                    Toast.makeText(context, R.string.MyLocation_TextView_deviceOn, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                }
                sendRequest();
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object o) {

            }
        }, context, dialogManage);
    }

    //请求数据
    public void sendRequest() {
        // A fresh query model for each call; the token and device id are read from preferences
        // again.
        model = new CommandValueModel();
        model.Token = MyApplication.getSp().getString("AccessToken", "");
        model.DeviceId = MyApplication.getSp().getInt("Id", 0);
        model.CommandCode = Constant.ADD_ALARM_CLOCK;

        CallBack.sendRequest(Constant.CommandValue, model, new ResultCallback() {
            @Override
            public void success(String o) {
                CommandValueResult result = CallBack.getResult(o, CommandValueResult.class);
                // On a nonzero State, times, split and the adapter keep their previous values.
                if (result.State == 0) {
                    times = result.CmdValue;
                    split = result.CmdValue.split("@");

                    // An empty value, or an element 0 with two or fewer comma-separated fields,
                    // shows an empty list. split still holds the raw elements, so the add limit
                    // counts them.
                    if (result.CmdValue.equals("")||split[0].split(",").length<=2) {
                        adapter = new AlarmColockAdapter(context,new String[]{});
                        listView.setAdapter(adapter);
                    }else {
                        adapter = new AlarmColockAdapter(context, split);
                        listView.setAdapter(adapter);
                    }



                }
                // Dismissed on every successful reply, whatever its State.
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object o) {

            }
        }, context, dialogManage);

    }
    //广播接收器，收到更新通知时重新请求闹钟数据
    public class UpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads on each UPDATE broadcast. The adapter notified here is the current one, and
            // the reload's reply installs a new adapter.
            if (intent.getAction().equals(Constant.UPDATE)) {
                sendRequest();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    //销毁监听广播
    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in initView; both use the activity context stored there.
        super.onDestroy();
        //反注册监听指令广播
        context.unregisterReceiver(updateBroadcastReceiver);
    }
}
