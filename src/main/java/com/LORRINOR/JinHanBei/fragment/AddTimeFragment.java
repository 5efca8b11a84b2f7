/*
 * Lets the user add or edit one entry (a start time, an end time and a set of digits 1 to 7 picked
 * with seven checkboxes) in a comma-separated list of entries, then sends the whole list as one
 * command. newInstance packs the list string and the index of the entry to edit (-1 for a new one)
 * into the arguments. initView reads them, fills the fixed command fields from shared preferences,
 * wires the listeners, then prefills the form from the chosen entry. The time picker and the
 * checkboxes write into shared string fields, which the save button checks and SendCommand turns
 * into the command's Params. After any successful response the fragment removes itself, whatever
 * state the response reports.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.CommandResult;
import com.LORRINOR.JinHanBei.send_bin.SendCommandModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class AddTimeFragment extends BaseFragment {

    /**
     * Bundle keys only; `position` is the key name, and the index itself is stored under it.
     */
    public static String ADD_FRAGMENT = "add_fragment";
    public static String position = "position";

    /**
     * Mode codes passed to showTime so the picker knows which of the two time fields to update.
     */
    private static int start = 1;
    private static int end = 2;

    private Context context;
    private LinearLayout ll_start_time, ll_end_time;
    private CheckBox cb_itme_1, cb_itme_2, cb_itme_3, cb_itme_4, cb_itme_5, cb_itme_6, cb_itme_7;
    private TextView tv_title, tv_start_time, tv_end_time, tv_start_component, tv_end_component;
    private ImageView iv_title_back;
    private Button btn_title_next;

    /**
     * startTime and endTime are four-digit HHMM strings. They start at "0000", so a form whose
     * times were never set fails the end-after-start check on save.
     */
    private String datas, time, startTime = "0000", endTime = "0000";

    /**
     * Each field holds its checkbox's digit when checked and "" otherwise. They are joined in
     * order 1..7, so the digits come out ascending whatever order the boxes were ticked; for
     * example, boxes 5 and 2 give "25".
     */
    private String Value1 = "", Value2 = "", Value3 = "", Value4 = "", Value5 = "", Value6 = "", Value7 = "";

    /**
     * Index into the list built by getDatas of the entry being edited, or -1 when a new entry is
     * being added.
     */
    private int location;

    private ProgressDialogManage dialogManage;

    private SendCommandModel commandModel;

    /**
     * Both values are stored as Serializable and cast back in initView; code becomes location.
     */
    public static AddTimeFragment newInstance(String datas, int code) {
        Bundle bundle = new Bundle();
        AddTimeFragment addTimeFragment = new AddTimeFragment();
        bundle.putSerializable(ADD_FRAGMENT, datas);
        bundle.putSerializable(position, code);
        addTimeFragment.setArguments(bundle);
        return addTimeFragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceBundle) {
        context = getActivity();
        if (getArguments() != null) {
            datas = (String) getArguments().getSerializable(ADD_FRAGMENT);
            location = (int) getArguments().getSerializable(position);
        }
        //初始化命令实体
        commandModel = new SendCommandModel();
        // Only Params changes later, in SendCommand; these fields are set once per view, with 0 or
        // "" when a preference is absent.
        commandModel.CmdCode = Constant.CLASS;
        commandModel.DeviceId = MyApplication.getSp().getInt("Id", 0);
        commandModel.Token = MyApplication.getSp().getString("AccessToken", "");
        commandModel.DeviceModel = "" + MyApplication.getSp().getInt("Model", 0);
        commandModel.UserId = MyApplication.getSp().getInt("UserId", 0);
        dialogManage = new ProgressDialogManage(context);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        btn_title_next = (Button) view.findViewById(R.id.btn_title_next);
        btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);
        ll_start_time = (LinearLayout) view.findViewById(R.id.ll_start_time);
        ll_end_time = (LinearLayout) view.findViewById(R.id.ll_end_time);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_start_component = (TextView) view.findViewById(R.id.tv_start_component);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_end_component = (TextView) view.findViewById(R.id.tv_end_component);
        cb_itme_1 = (CheckBox) view.findViewById(R.id.cb_itme_1);
        cb_itme_2 = (CheckBox) view.findViewById(R.id.cb_itme_2);
        cb_itme_7 = (CheckBox) view.findViewById(R.id.cb_itme_7);
        cb_itme_3 = (CheckBox) view.findViewById(R.id.cb_itme_3);
        cb_itme_4 = (CheckBox) view.findViewById(R.id.cb_itme_4);
        cb_itme_5 = (CheckBox) view.findViewById(R.id.cb_itme_5);
        cb_itme_6 = (CheckBox) view.findViewById(R.id.cb_itme_6);
        tv_title.setText(context.getResources().getString(R.string.Box_TextView_class));
        btn_title_next.setText(context.getResources().getString(R.string.Box_Button_keep));

        // setListener runs first, so the setChecked calls in setShow also fire the checkbox
        // listener.
        setListener();
        setShow();
    }

    //显示数据
    private void setShow() {
        // Only an existing entry is prefilled; a new entry keeps the "0000" times and no ticked
        // boxes.
        if (location != -1){
            List<String> data = getDatas(datas);
            // An entry reads "start,end,digits,flag"; for "0800,0930,25,1", characters 0-1 and 2-3
            // of "0800" show as hour "08" and minute "00".
            String[] split = data.get(location).split(",");
            tv_start_time.setText(split[0].split("")[0] + split[0].split("")[1]);
            tv_end_time.setText(split[1].split("")[0] + split[1].split("")[1]);
            tv_start_component.setText(split[0].split("")[2] + split[0].split("")[3]);
            tv_end_component.setText(split[1].split("")[2] + split[1].split("")[3]);
            startTime = split[0];
            endTime = split[1];
            String s = split[2];
            // Each character of the digit string ticks its box, so "25" ticks boxes 2 and 5. The
            // Value set here matches what the listener also sets.
            for (int i = 0; i < split[2].split("").length; i++) {
                String digit = s.split("")[i];
                if (digit.equals("1")) {
                    cb_itme_1.setChecked(true);
                    Value1 = "1";
                } else if (digit.equals("2")) {
                    cb_itme_2.setChecked(true);
                    Value2 = "2";
                } else if (digit.equals("3")) {
                    cb_itme_3.setChecked(true);
                    Value3 = "3";
                } else if (digit.equals("4")) {
                    cb_itme_4.setChecked(true);
                    Value4 = "4";
                } else if (digit.equals("5")) {
                    cb_itme_5.setChecked(true);
                    Value5 = "5";
                } else if (digit.equals("6")) {
                    cb_itme_6.setChecked(true);
                    Value6 = "6";
                } else if (digit.equals("7")) {
                    cb_itme_7.setChecked(true);
                    Value7 = "7";
                }
            }
        }
    }

    private void setListener() {
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
        btn_title_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one ticked box; otherwise a toast is shown and nothing is
                // sent.
                if (TextUtils.isEmpty(Value1) && TextUtils.isEmpty(Value2)
                        && TextUtils.isEmpty(Value3) && TextUtils.isEmpty(Value4)
                        && TextUtils.isEmpty(Value5) && TextUtils.isEmpty(Value6)
                        && TextUtils.isEmpty(Value7)) {
                    Toast.makeText(context, R.string.Box_Toast_titme, Toast.LENGTH_SHORT).show();
                } else {
                    // True only when end is strictly greater than start. Comparing HHMM as
                    // integers keeps clock order because both are zero-padded: "0930" gives 930,
                    // which beats 800 from "0800", while equal times or an earlier end show an
                    // error toast.
                    if (Integer.valueOf(endTime) >= Integer.valueOf(startTime) && Integer.valueOf(endTime).intValue() != Integer.valueOf(startTime).intValue()) {
                        //发送命令
                        SendCommand();
                        // The success callback in SendCommand dismisses this dialog.
                        dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));
                    } else {
                        Toast.makeText(context, R.string.Box_Toast_time, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ll_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime(end);
            }
        });
        ll_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime(start);
            }
        });
        // One shared listener serves all seven boxes and tells them apart by view id.
        cb_itme_1.setOnCheckedChangeListener(listener);
        cb_itme_2.setOnCheckedChangeListener(listener);
        cb_itme_3.setOnCheckedChangeListener(listener);
        cb_itme_4.setOnCheckedChangeListener(listener);
        cb_itme_5.setOnCheckedChangeListener(listener);
        cb_itme_6.setOnCheckedChangeListener(listener);
        cb_itme_7.setOnCheckedChangeListener(listener);
    }

    /**
     * Builds Params as "1," followed by every entry joined with commas.
     */
    private void SendCommand() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("1,");
        List<String> data;
        // A stored string that splits into exactly two fields is treated as holding no entries;
        // any other string is parsed into its entries first.
        if (datas.split(",").length != 2){
            data = getDatas(datas);
        }else {
            data = new ArrayList<>();
        }
        // Editing replaces the entry in place, while a new entry goes to the front. Each entry
        // written here ends with the fourth field "1".
        if (location != -1){
            data.set(location,startTime + "," + endTime + "," + Value1 + Value2 + Value3 + Value4 + Value5 + Value6 + Value7 + ",1");
        }else {
            data.add(0,startTime + "," + endTime + "," + Value1 + Value2 + Value3 + Value4 + Value5 + Value6 + Value7 + ",1");
        }
        // Commas go between entries but not after the last one. A new 08:00 to 09:30 entry on 2
        // and 5 with no prior entries gives "1,0800,0930,25,1", the same layout getDatas reads
        // back.
        for (int i = 0; i < data.size(); i++) {
            if (i == data.size() - 1) {
                stringBuffer.append(data.get(i));
            } else {
                stringBuffer.append(data.get(i) + ",");
            }
        }
        commandModel.Params = stringBuffer.toString();
        CallBack.sendRequest(Constant.SendCommand, commandModel, new ResultCallback() {
            @Override
            public void success(String responseInfo) {
                CommandResult result = CallBack.getResult(responseInfo, CommandResult.class);
                // State 0 shows the success toast and any other value the failure toast; in both
                // cases the fragment is then removed.
                if (result.State == 0) {
                    //成功
                    Toast.makeText(context, R.string.MyLocation_TextView_deviceOn, Toast.LENGTH_SHORT).show();
                } else {
                    //失败
                    Toast.makeText(context, R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                }
                //销毁页面
                removeFragment();
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {

            }
        },context,dialogManage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_time_fragment;
    }

    //设置监听
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Maps each box's id to its own Value field, setting its digit when checked and
            // clearing it when unchecked.
            switch (buttonView.getId()) {
                case R.id.cb_itme_1:
                    if (isChecked) {
                        Value1 = "1";
                    } else {
                        Value1 = "";
                    }
                    break;
                case R.id.cb_itme_2:
                    if (isChecked) {
                        Value2 = "2";
                    } else {
                        Value2 = "";
                    }
                    break;
                case R.id.cb_itme_3:
                    if (isChecked) {
                        Value3 = "3";
                    } else {
                        Value3 = "";
                    }
                    break;
                case R.id.cb_itme_4:
                    if (isChecked) {
                        Value4 = "4";
                    } else {
                        Value4 = "";
                    }
                    break;
                case R.id.cb_itme_5:
                    if (isChecked) {
                        Value5 = "5";
                    } else {
                        Value5 = "";
                    }
                    break;
                case R.id.cb_itme_6:
                    if (isChecked) {
                        Value6 = "6";
                    } else {
                        Value6 = "";
                    }
                    break;
                case R.id.cb_itme_7:
                    if (isChecked) {
                        Value7 = "7";
                    } else {
                        Value7 = "";
                    }
                    break;
            }
        }
    };

    /**
     * mode picks whether the start or the end field is updated. The picker always opens at 00:00
     * in 24-hour format, not at the current value.
     */
    private void showTime(final int mode) {
        //时间选择器
        TimePickerDialog mTimePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads hour and minute to two digits each, giving four characters: 7:05 gives
                // "0705", 9:45 gives "0945", 14:05 gives "1405" and 14:30 gives "1430".
                if (hourOfDay < 10 && minute < 10) {
                    time = "0" + hourOfDay + "0" + minute;
                } else if (minute < 10) {
                    time = hourOfDay + "0" + minute;
                } else if (hourOfDay < 10) {
                    time = "0" + hourOfDay + minute;
                } else {
                    time = hourOfDay + "" + minute;
                }
                // Characters 0-1 become the hour text and 2-3 the minute text, and the full string
                // is kept for saving.
                String[] timeSplit = time.split("");
                //回显数据
                if (mode == start) {
                    tv_start_time.setText(timeSplit[0] + timeSplit[1]);
                    tv_start_component.setText(timeSplit[2] + timeSplit[3]);
                    startTime = time;
                } else {
                    tv_end_time.setText(timeSplit[0] + timeSplit[1]);
                    tv_end_component.setText(timeSplit[2] + timeSplit[3]);
                    endTime = time;
                }
            }
        }, 0, 0, true);
        mTimePickerDialog.show();
    }

    //将数据装换
    private List<String> getDatas(String data) {
        String[] split = data.split(",");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < split.length - 1; i++) {
            String strat = split[i + 1];
            String end = split[i + 2];
            String day = split[i + 3];
            String derail = split[i + 4];
            list.add(strat + "," + end + "," + day + "," + derail);
            i = i + 3;
        }
        return list;
    }
}
