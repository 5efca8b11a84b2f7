/*
 * Shows which of three location modes the stored device uses and lets the user switch it. initView
 * builds two request models from shared preferences: model sends the mode command, valueModel
 * reads back the current value. Opening the fragment shows the progress dialog and fetches the
 * value. A tap on a mode row puts "1", "2" or "3" in Params and sends it, and a successful send
 * fetches the value again. Each fetch that returns a value stores it under "CmdValue" in shared
 * preferences, and setImage redraws the three icons from there.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.CommandResult;
import com.LORRINOR.JinHanBei.back_bin.CommandValueResult;
import com.LORRINOR.JinHanBei.send_bin.CommandValueModel;
import com.LORRINOR.JinHanBei.send_bin.SendCommandModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;

public class LocationFragment extends BaseFragment {
    private TextView tv_title;
    private ImageView iv_title_back;
    private LinearLayout ll_locaion_normal;
    private LinearLayout uv_location_urgent;
    private LinearLayout ll_location_electricity;
    private ImageView iv_location_1;
    private ImageView iv_location_2;
    private ImageView iv_location_3;
    /**
     * Send-command request; Params is set by the row tapped just before each send.
     */
    private SendCommandModel model;
    private ProgressDialogManage progressDialogManage;
    /**
     * Query for the device's current value of the location-mode command; it holds only device id,
     * token and command code, no user id or model.
     */
    private CommandValueModel valueModel;

    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.location_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        model = new SendCommandModel();
        // Missing keys give device and user id 0 and an empty token; these are read once when the
        // view is built.
        model.DeviceId = MyApplication.getSp().getInt("Id", 0);
        model.Token = MyApplication.getSp().getString("AccessToken", "");
        model.UserId = MyApplication.getSp().getInt("UserId", 0);
        model.DeviceModel = "" + MyApplication.getSp().getInt("Model", 0);
        model.CmdCode = Constant.LOCATION_MODE;

        valueModel=new CommandValueModel();
        valueModel.CommandCode=Constant.LOCATION_MODE;
        valueModel.DeviceId=MyApplication.getSp().getInt("Id", 0);
        valueModel.Token = MyApplication.getSp().getString("AccessToken", "");

        ll_locaion_normal = (LinearLayout) view.findViewById(R.id.ll_locaion_normal);
        uv_location_urgent = (LinearLayout) view.findViewById(R.id.uv_location_urgent);
        ll_location_electricity = (LinearLayout) view.findViewById(R.id.ll_location_electricity);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        iv_location_1 = (ImageView) view.findViewById(R.id.iv_location_1);
        iv_location_2 = (ImageView) view.findViewById(R.id.iv_location_2);
        iv_location_3 = (ImageView) view.findViewById(R.id.iv_location_3);
        progressDialogManage=new ProgressDialogManage(getActivity());
        tv_title.setText(getActivity().getResources().getString(R.string.Box_TextView_location));
        setListener();
        // The dialog opened here is closed by GetCommandValue's success callback.
        progressDialogManage.showProgressDialog(getActivity().getResources().getString(R.string.TelephoneBook_Progress_loading));
        GetCommandValue();
    }

    private void setListener() {
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
        ll_locaion_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row to value mapping: normal sends "1", electricity "2" and urgent "3", the same
                // values setImage matches on.
                model.Params = "1";
                sendRequest();
                // The dialog stays up through the follow-up fetch after a successful send and is
                // closed by that fetch.
                progressDialogManage.showProgressDialog(getActivity().getResources().getString(R.string.TelephoneBook_Progress_loading));
            }
        });
        ll_location_electricity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.Params = "2";
                sendRequest();
                progressDialogManage.showProgressDialog(getActivity().getResources().getString(R.string.TelephoneBook_Progress_loading));
            }
        });

        uv_location_urgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.Params = "3";
                sendRequest();
                progressDialogManage.showProgressDialog(getActivity().getResources().getString(R.string.TelephoneBook_Progress_loading));
            }
        });

    }

    private void sendRequest() {
        CallBack.sendRequest(Constant.SendCommand, model, new ResultCallback() {
            @Override
            public void success(String success) {
                CommandResult commandResult = CallBack.getResult(success, CommandResult.class);
                // On State 0 the dialog is left open for GetCommandValue, which closes it; any
                // other state closes it here, and the icons keep their previous look.
                if (commandResult.State == 0) {
                    //发送成功后重新获取当前模式并刷新图标
                    Toast.makeText(getActivity(), R.string.MyLocation_TextView_deviceOn, Toast.LENGTH_SHORT).show();
                    GetCommandValue();
                } else {
                    //未修改状态
                    Toast.makeText(getActivity(), R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                    progressDialogManage.dissmissProgressDialog();
                }

            }

            @Override
            public void error(Object error) {

            }
        }, getActivity(), progressDialogManage);
    }

    /**
     * Used both on opening and after each successful send; it changes the stored value and the
     * icons only when State is 0 and CmdValue is non-null.
     */
    private void GetCommandValue(){
        CallBack.sendRequest(Constant.CommandValue, valueModel, new ResultCallback() {
            @Override
            public void success(String success) {
                CommandValueResult commandValueResult = CallBack.getResult(success, CommandValueResult.class);
                if (commandValueResult.State==0){
                    if (commandValueResult.CmdValue!=null){
                        // The value is kept in shared preferences, so it outlives the fragment,
                        // and setImage reads it from there rather than from the response.
                        MyApplication.getSp().edit().putString("CmdValue",commandValueResult.CmdValue).apply();
                        //显示更改后的图片
                        setImage();
                    }
                }
                // Dismissed whatever the State, so a refused or empty reply still clears the
                // spinner while the icons stay as they were.
                progressDialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {

            }
        }, getActivity(), progressDialogManage);
    }

    private void setImage() {
        // The chosen mode gets select_normal and the two others select_pressed; for example "2"
        // marks only iv_location_2. Any other stored value, or none, leaves all three icons
        // unchanged.
        if (MyApplication.getSp().getString("CmdValue","").equals("1")) {
            iv_location_1.setImageResource(R.mipmap.select_normal);
            iv_location_2.setImageResource(R.mipmap.select_pressed);
            iv_location_3.setImageResource(R.mipmap.select_pressed);
        } else if (MyApplication.getSp().getString("CmdValue","").equals("2")) {
            iv_location_1.setImageResource(R.mipmap.select_pressed);
            iv_location_2.setImageResource(R.mipmap.select_normal);
            iv_location_3.setImageResource(R.mipmap.select_pressed);
        } else if (MyApplication.getSp().getString("CmdValue","").equals("3")) {
            iv_location_1.setImageResource(R.mipmap.select_pressed);
            iv_location_2.setImageResource(R.mipmap.select_pressed);
            iv_location_3.setImageResource(R.mipmap.select_normal);
        }
    }
}
