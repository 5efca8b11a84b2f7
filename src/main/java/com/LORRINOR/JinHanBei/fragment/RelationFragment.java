/*
 * Lets the user pick their relationship to the wearer from two radio groups, then registers that
 * binding with the server through three chained requests. getData fills three request models from
 * SharedPreferences when the view is built, and onCheckedChanged adds the chosen relation code and
 * label. The finish button calls addDevice; if that succeeds it calls getTelephoneBook, which
 * fetches a command code, calls sendInstruct with the relation label and user name, and starts a
 * one-second Timer. The Handler gets that tick on the fragment's thread, reports success and opens
 * HomeActivity, while onPause cancels any pending timer.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.activity.HomeActivity;
import com.LORRINOR.JinHanBei.back_bin.CommandValueResult;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.send_bin.AddDeviceAndUserGroupModel;
import com.LORRINOR.JinHanBei.send_bin.CommandValueModel;
import com.LORRINOR.JinHanBei.send_bin.SendCommandModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.LORRINOR.JinHanBei.utils.ToolsClass;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置父母与孩子关系的Fragment
 */
public class RelationFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    //两个RadioGroup
    private RadioGroup rg_register_1,rg_register_2;
    //左侧的back键
    private ImageView iv_title_back;
    //中间的title
    private TextView tv_title;
    //右侧的下一步或者结束键
    private Button btn_title_next;
    //管理Dialog的类
    private ProgressDialogManage dialogManage;
    //上下文
    private Context context;
    //SharedPreferences对象，用来取出数据
    private SharedPreferences sp;
    //发送电话号码CommandValueModel对象
    private CommandValueModel model;
    //发送指令SendCommandModel对象
    private SendCommandModel sendCommandModel;
    //添加设备AddDeviceAndUserGroupModel对象
    private AddDeviceAndUserGroupModel andUserGroupModel;
    //用户名UserName
    private String UserName;
    //记时器
    private Timer timer;
    //定时器已执行的次数
    private int time=1;
    //定时器任务
    private TimerTask timerTask;
    //处理定时器信息的Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//如果时间等于2，停止定时器
            // time starts at 1, and each message carries the count the timer thread gave it, so
            // this check passes on the first tick, about 1 second after the command is sent.
            // Navigation runs here rather than in the TimerTask because the Handler delivers on
            // the thread that created the fragment.
            if(msg.arg1==2) {//取消定时器以及定时器任务
                // Both the Timer and its task are cancelled so no more ticks are posted; later
                // ticks would carry 3, 4 and so on and would not pass the check anyway.
                timer.cancel();
                timerTask.cancel();
                // Success is reported whatever the SendCommandBindDevices request returned,
                // because sendInstruct's callbacks do nothing; the timer alone decides when this
                // screen ends.
                Toast.makeText(context, R.string.Register_Toast_device_success, Toast.LENGTH_SHORT).show();
                dialogManage.dissmissProgressDialog();//dismiss等待Dialog
                //跳转到主界面
                ToolsClass.startNewAcyivity(context,HomeActivity.class);
                // The host activity is finished after HomeActivity is started, so the registration
                // screens are not left behind it.
                getActivity().finish();//销毁当前页面
            }
        }
    };

    //用于存放关系名称的参数
    private String relationName=null;
    //返回一个RelationFragment的实例
    public static RelationFragment newInstance() {
        return new RelationFragment();
    }

    //重写initView
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // context must be set before setView, which reads string resources through it. The three
        // models must exist before getData writes into them, and setListener needs the views that
        // setView finds.
        context = getActivity();
        dialogManage=new ProgressDialogManage(context);
        model = new CommandValueModel();
        sendCommandModel = new SendCommandModel();
        andUserGroupModel = new AddDeviceAndUserGroupModel();
        setView(view);
        setListener();
        getData();
    }
    //为控件设置监听事件
    private void setListener() {
        rg_register_1.setOnCheckedChangeListener(this);
        rg_register_2.setOnCheckedChangeListener(this);
        //返回键监听事件
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回上一页
                removeFragment();
            }
        });

        //下一步按钮
        btn_title_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//添加设备
                // Starts the request chain. The dialog shown next is closed by whichever step ends
                // the chain: a failure toast in addDevice or getTelephoneBook, or the Handler on
                // success.
                addDevice();
                //显示ProgressDialog
                dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));
            }
        });
    }
    //获取指令码并下发关系指令
    private void getTelephoneBook() {
        //发送网络请求
        CallBack.sendRequest(Constant.CommandValue, model, new ResultCallback() {
            @Override
            public void success(String success) {//解析json数据
                // With State 0 the response carries the command code in result.Code, which becomes
                // the CmdCode of the bind command.
                CommandValueResult result = CallBack.getResult(success, CommandValueResult.class);
                // Only State 0 sends the relation command and starts the countdown. Any other
                // state is a failure.
                if(result.State==0) {
                    //SendCommandModel对象
                    sendCommandModel.Params = relationName+","+UserName;
                    // Params joins the relation label and the user name with a comma; for example
                    // relationName "Mom" and UserName "abc" give "Mom,abc".
                    sendCommandModel.CmdCode = result.Code;
                    //发送下行指令
                    sendInstruct();
                    //开启定时器
                    timer=new Timer();
                    // The task runs on the Timer's background thread, so it only increments time
                    // and posts a Message, leaving all UI work to the Handler.
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.arg1 = ++time;
                            handler.sendMessage(msg);
                        }
                    };
                    timer.schedule(timerTask, 1000, 1000);
                } else {
                    // On failure the dialog opened by the finish button is closed, and the button
                    // stays enabled so the user can try again.
                    Toast.makeText(context, R.string.Register_Toast_device, Toast.LENGTH_SHORT).show();
                    dialogManage.dissmissProgressDialog();
                }
            }

            @Override
            public void error(Object error) {

            }
        }, context, dialogManage);
    }
    //下发指令
    private void sendInstruct() {
        // Both callbacks are empty and no context or dialog is passed, so nothing here reacts to
        // the outcome of this request.
        CallBack.sendRequest(Constant.SendCommandBindDevices, sendCommandModel, new ResultCallback() {
            @Override
            public void success(String success) {

            }

            @Override
            public void error(Object error) {

            }
        }, null, null);
    }
    //添加设备
    private void addDevice() {
        CallBack.sendRequest(Constant.AddDeviceAndUserGroup, andUserGroupModel, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result = CallBack.getResult(success, ReturnMessage.class);//获取返回数据
                // State 1500 is handled like 0 and continues the chain. 1105 stops with the
                // duplicate-device toast, and any other state stops with the general failure
                // toast.
                if (result.State == 0||result.State == 1500){
                    //清空ACCESS_TOKEN
                    model.Token = "";
                    //调用getTelephoneBook
                    getTelephoneBook();
                } else if (result.State == 1105) {//手环已被添加
                    //设备重复
                    Toast.makeText(context, R.string.Register_Toast_device_repeat, Toast.LENGTH_SHORT).show();
                    dialogManage.dissmissProgressDialog();//dismiss等待Dialog
                }else{
                    //手环无法添加
                    Toast.makeText(context, R.string.Register_Toast_device, Toast.LENGTH_SHORT).show();
                    dialogManage.dissmissProgressDialog();//dismiss等待Dialog
                }
            }

            @Override
            public void error(Object error) {

            }
        }, context, dialogManage);


    }
    //初始化页面控件的方法
    private void setView(View view) {
        rg_register_1 = (RadioGroup) view.findViewById(R.id.rg_register_1);
        rg_register_2 = (RadioGroup) view.findViewById(R.id.rg_register_2);
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        btn_title_next = (Button) view.findViewById(R.id.btn_title_next);
        tv_title.setText(context.getResources().getString(R.string.Register_TextView_title1));
        // The finish button starts disabled and only onCheckedChanged enables it, so addDevice
        // cannot run before relationName and BabyRelationship are set.
        btn_title_next.setEnabled(false);
        btn_title_next.setText(context.getResources().getString(R.string.Register_Button_accomplish));
    }

    //重写getLayoutId方法
    @Override
    protected int getLayoutId() {
        return R.layout.register_relation_fragment;
    }

    //重写onCheckedChange方法
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // clearCheck on the other group makes RadioGroup call this listener again with id -1. The
        // id>0 guard ignores that call, so only a real selection changes state.
        if (radioGroup!=null&&id>0) {//当radioGroup不为空且有被选中的RadioButton
            // The two groups act as one set of six choices: a pick in either group clears the
            // other.
            if (radioGroup == rg_register_1) {//如果是rg_register_1变化
                //清空rg_register_2的选择项
                rg_register_2.clearCheck();
            } else {//如果是rg_register_2变化
                //清空rg_register_1的选择项
                rg_register_1.clearCheck();
            }
            radioGroup.check(id);

            //可以使用下一步
            btn_title_next.setEnabled(true);
            //调整下一步按钮的颜色
            btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);

            // Each button maps to a display label, later sent in Params, and a code sent as
            // BabyRelationship; for example rb_grandfather gives "3". An id that is not listed
            // keeps the previous values.
            switch (id) {
                case R.id.rb_father://父亲
                    relationName = context.getResources().getString(R.string.Register_RadioButton_father);
                    andUserGroupModel.BabyRelationship="1";
                    break;
                case R.id.rb_mother://母亲
                    relationName = context.getResources().getString(R.string.Register_RadioButton_mother);
                    andUserGroupModel.BabyRelationship="2";
                    break;
                case R.id.rb_grandfather://爷爷
                    relationName = context.getResources().getString(R.string.Register_RadioButton_grandfather);
                    andUserGroupModel.BabyRelationship="3";
                    break;
                case R.id.rb_grandmother://奶奶
                    relationName = context.getResources().getString(R.string.Register_RadioButton_grandmother);
                    andUserGroupModel.BabyRelationship="4";
                    break;
                case R.id.rb_uncle://叔叔
                    relationName = context.getResources().getString(R.string.Register_RadioButton_uncle);
                    andUserGroupModel.BabyRelationship="5";
                    break;
                case R.id.rb_aunt://阿姨
                    relationName = context.getResources().getString(R.string.Register_RadioButton_aunt);
                    andUserGroupModel.BabyRelationship="6";
                    break;
            }
        }
    }

    //重写onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the stored values into the request models. It is called once from initView, so values
     * saved later are not seen by this instance.
     */
    public void getData(){
        //sp对象
        sp = MyApplication.getSp();
        //数据初始化
        andUserGroupModel.UserId = sp.getInt("UserId", 0);
        andUserGroupModel.DeviceId = sp.getInt("DeviceId", 0);
        // RelationPhone prefers the stored userName and falls back to PhoneNum when it is empty;
        // for example userName "" and PhoneNum "123" give "123".
        if(TextUtils.isEmpty(sp.getString("userName", ""))){
            andUserGroupModel.RelationPhone = sp.getString("PhoneNum", "");
        }else {
            andUserGroupModel.RelationPhone = sp.getString("userName", "");
        }
        // DevicePhone is always read from PhoneNum, so when userName is empty both phone fields
        // hold the same value.
        andUserGroupModel.DevicePhone = sp.getString("PhoneNum", "");//手环的手机号
        andUserGroupModel.NickName = sp.getString("NickName", "");
        andUserGroupModel.Sexs = sp.getString("Sex", "");
        andUserGroupModel.Birthday = sp.getString("Birthday", "");
        andUserGroupModel.UserHieght = sp.getString("UserHieght", "");
        andUserGroupModel.UserWeight = sp.getString("UserWeight", "");

        // model needs only DeviceId from storage; addDevice sets its Token to "" before the
        // CommandValue request.
        model.DeviceId = sp.getInt("DeviceId", 0);

        sendCommandModel.DeviceId = sp.getInt("DeviceId", 0);
        sendCommandModel.DeviceModel =sp.getString("Model","");
        sendCommandModel.UserId = sp.getInt("UserId", 0);
        // UserName uses the same userName-first rule but falls back to LoginName instead of
        // PhoneNum.
        if(TextUtils.isEmpty(sp.getString("userName", ""))){
            UserName = sp.getString("LoginName", "");
        }else {
            UserName = sp.getString("userName", "");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // timer stays null until a CommandValue response with State 0 starts it, and timerTask is
        // created with it. Cancelling here stops further ticks once the fragment is paused.
        if (timer != null){
            timer.cancel();
            timerTask.cancel();
        }
    }
}
