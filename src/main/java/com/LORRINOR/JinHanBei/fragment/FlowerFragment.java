/*
 * Lets the user pick a count in the edit field and send it to the stored device as one command.
 * initView builds one SendCommandModel from the ids and token in the app's shared preferences. It
 * wires plus and minus buttons that step the field's number, and a send button that checks the
 * count before sendRequest posts it as Params. The progress dialog is shown once a send starts and
 * is dismissed in the success callback, which also resets the field to 0.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.CommandResult;
import com.LORRINOR.JinHanBei.send_bin.SendCommandModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;

public class FlowerFragment extends BaseFragment {
    private TextView tv_title;
    private ImageView iv_title_back;
    private EditText et_flower;
    private ImageView iv_flower_subtract;
    private ImageView iv_flower_add;
    private Context context;
    private Button btn_flower;
    private SendCommandModel sendCommandModel;
    /**
     * Last number read from the field by the plus or minus button; both listeners overwrite it
     * before using it, so it carries nothing between clicks.
     */
    private int value;
    private ProgressDialogManage dialogManage;

    public static FlowerFragment newInstance() {
        return new FlowerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.flower_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        context = getActivity();
        sendCommandModel = new SendCommandModel();
        // Missing preference keys give 0 for the ids and an empty token; the model is reused for
        // every send and only Params changes.
        sendCommandModel.UserId=MyApplication.getSp().getInt("UserId",0);
        sendCommandModel.DeviceId=MyApplication.getSp().getInt("Id",0);
        sendCommandModel.DeviceModel = "" + MyApplication.getSp().getInt("Model", 0);
        sendCommandModel.Token=MyApplication.getSp().getString("AccessToken","");
        sendCommandModel.CmdCode=Constant.FLOWER;
        dialogManage=new ProgressDialogManage(context);
        tv_title = ((TextView) view.findViewById(R.id.tv_title));
        iv_title_back = ((ImageView) view.findViewById(R.id.iv_title_back));
        iv_flower_subtract = ((ImageView) view.findViewById(R.id.iv_flower_subtract));
        iv_flower_add = ((ImageView) view.findViewById(R.id.iv_flower_add));
        et_flower = ((EditText) view.findViewById(R.id.et_flower));
        btn_flower = ((Button) view.findViewById(R.id.btn_flower));

        tv_title.setText(context.getResources().getString(R.string.Box_TextView_flower));
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });

        iv_flower_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_flower.getText().toString().trim())) {
                    value = Integer.valueOf(et_flower.getText().toString().trim());
                    // The plus button stops at 100: from 99 it gives 100, and at 100 a click
                    // leaves the text as it is, though the send button then refuses that value.
                    if (value < 100) {
                        value++;
                        et_flower.setText("" + value);

                    }
                } else {
                    // An empty field becomes 0 rather than 1, so the first click only fills in a
                    // starting value.
                    value = 0;
                    et_flower.setText("" + value);
                }

            }
        });

        iv_flower_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_flower.getText().toString().trim())) {
                    value = Integer.valueOf(et_flower.getText().toString().trim());
                    // The minus button never goes below 0: at 0 a click changes nothing.
                    if (value > 0) {
                        value--;
                        et_flower.setText("" + value);

                    }
                } else {
                    value = 0;
                    et_flower.setText("" + value);
                }

            }
        });

        btn_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field or a zero count (such as "00") is refused, and so is 100 or more
                // below, so only counts of 1 to 99 are sent.
                if (et_flower.getText().toString().equals("") || Integer.parseInt(et_flower.getText().toString()) == 0) {
                    Toast.makeText(context, R.string.Box_Toast_zero, Toast.LENGTH_SHORT).show();
                } else {
                    if (Integer.parseInt(et_flower.getText().toString()) >= 100) {
                        Toast.makeText(context, R.string.Box_Toast_hundred, Toast.LENGTH_SHORT).show();
                    } else {
                        sendRequest(et_flower.getText().toString().trim());
                        // The dialog is shown after the request is handed off; the success
                        // callback is what dismisses it.
                        dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));

                    }
                }
            }
        });
    }


    private void sendRequest(String count) {
        // Params holds the count as text, for example "5"; the rest of the model stays as set in
        // initView.
        sendCommandModel.Params = count;
        CallBack.sendRequest(Constant.SendCommand, sendCommandModel, new ResultCallback() {
            @Override
            public void success(String success) {
                CommandResult commandResult= CallBack.getResult(success,CommandResult.class);
                // The field is reset to 0 whatever State comes back, so a repeat send needs a new
                // count.
                et_flower.setText("0");
                // State 0 gives the device-on message and any other state gives the device-off
                // one.
                if (commandResult.State==0){
                    Toast.makeText(context, R.string.MyLocation_TextView_deviceOn, Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                }
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {

            }
        },context,dialogManage);

    }

}
