/*
 * Runs a two-step sign-up. The send button validates the phone, password and confirmation, then
 * asks the CheckUser endpoint about the phone. Only a State 0 reply there sends the SMS request
 * and starts a once-per-second countdown from 60. A successful SMS request enables Next, which
 * posts a RegisterModel with the code, saves the credentials and, on State 0, stores the token and
 * id and adds SuccessFragment. time, timer and timerTask are shared by the timer thread, handler
 * and onPause.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.RegisterResult;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.send_bin.CheckUserModel;
import com.LORRINOR.JinHanBei.send_bin.RegisterModel;
import com.LORRINOR.JinHanBei.send_bin.SendSMSCode;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ResultCallback;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment implements View.OnClickListener{
    private Context context;
    private EditText et_register_affirm;
    private EditText et_register_code;
    private EditText et_register_password;
    private EditText et_register_phone;
    private Button btn_register_send;
    private Button btn_title_next;
    private ImageView iv_title_back;
    /**
     * Seconds left in the countdown; it is decremented on the timer thread and reset to 60 on the
     * main thread by handler and onPause.
     */
    private int time=60;
    private RegisterModel model;
    private TextView tv_title;
    private SendSMSCode sendSMSCode;
    private CheckUserModel checkUserModel;
    public  static RegisterFragment newInstance(){
        return new RegisterFragment();
    }
    /**
     * code, phone, password and affirm are snapshots refreshed by getUserInfo at the start of each
     * tap.
     */
    private String code;
    private String phone;
    private String password;
    private String affirm;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Handles one tick per second: it shows the seconds remaining and, when time reaches 0,
     * restores the label, re-enables the button, stops the timer and resets time to 60.
     */
    private Handler handler=new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (time==0){
                        btn_register_send.setText(context.getResources().getString(R.string.Register_Button_send));
                        btn_register_send.setEnabled(true);
                        timer.cancel();
                        timerTask.cancel();
                        time=60;
                    }else {
                        btn_register_send.setText(time+"s");
                    }
                    break;
            }
        };
    };
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        context=getActivity();
        sendSMSCode=new SendSMSCode();
        checkUserModel=new CheckUserModel();
        model=new RegisterModel();
        setView(view);
        setListener();
    }

    private void setListener() {
        btn_title_next.setOnClickListener(this);
        btn_register_send.setOnClickListener(this);
        iv_title_back.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_fragment;
    }
    public void setView(View view){
        et_register_affirm=view.findViewById(R.id.et_register_affirm);
        et_register_code=view.findViewById(R.id.et_register_code);
        et_register_password=view.findViewById(R.id.et_register_password);
        et_register_phone=view.findViewById(R.id.et_register_phone);
        btn_register_send=view.findViewById(R.id.btn_register_send);
        btn_title_next=view.findViewById(R.id.btn_title_next);
        iv_title_back=view.findViewById(R.id.iv_title_back);
        tv_title=view.findViewById(R.id.tv_title);
        tv_title.setText(context.getResources().getString(R.string.Register_User));
        // Next stays disabled until an SMS request returns State 0.
        btn_title_next.setEnabled(false);
        btn_title_next.setText(context.getResources().getString(R.string.Register_Next));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.btn_register_send:
                getUserInfo();
                // The pattern needs a 1 followed by exactly ten digits, so 13800000000 passes,
                // while 1380000000 (ten digits) or 23800000000 fails.
                if (phone.equals("") || !Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()){
                    Toast.makeText(context, R.string.ForgetPassword_EditText, Toast.LENGTH_SHORT).show();
                }else {
                    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(affirm)){
                        Toast.makeText(context, R.string.Register_EditText_point, Toast.LENGTH_SHORT).show();
                    }else {
                        if (!password.equals(affirm)){
                            Toast.makeText(context, R.string.Register_Button_pas, Toast.LENGTH_SHORT).show();
                        }else {
                            // The phone is copied into both request bodies; sendNext checks the
                            // account first, and the SMS request is made only after that check
                            // passes.
                            sendSMSCode.Phone=phone;
                            checkUserModel.LoginName=phone;
                            sendNext();
                        }

                    }

                }
                break;
            case R.id.btn_title_next:
                getUserInfo();

                // Only the code is checked here; Next becomes enabled only after the send step
                // validated the phone and passwords.
                if ("".equals(code)){
                    Toast.makeText(context, R.string.Register_Button_next1, Toast.LENGTH_SHORT).show();
                }else {
                    model.Username=phone;
                    model.LoginName=phone;
                    model.Password=password;
                    model.SMSCode=et_register_code.getText().toString().trim();
                    // Credentials are saved before the request, so LoginFragment prefills them
                    // even if registration then fails.
                    MyApplication.getSp().edit().putString("userName",phone).putString("password",password).putString("LoginName",phone).putString("Username",phone).apply();
                    sendRegister();
                }

                break;
        }
    }

    private void sendRegister() {
        CallBack.sendRequest(Constant.Register, model, new ResultCallback() {
            @Override
            public void success(String success) {
                RegisterResult result = CallBack.getResult(success, RegisterResult.class);
                if (result.State==0){
                    // The access token and user id are stored only when registration returns State
                    // 0.
                    MyApplication.getSp().edit().putString("AccessToken",result.AccessToken).putInt("UserId", result.Item.UserId).apply();
                    addFragment(SuccessFragment.newInstance());
                }else {
                    Toast.makeText(context, R.string.Register_Toast_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Object error) {

            }
        },context,null);
    }

    private void sendNext() {
        CallBack.sendRequest(Constant.CheckUser, checkUserModel, new ResultCallback() {
          @Override
          public void success(String success) {
              ReturnMessage result=CallBack.getResult(success,ReturnMessage.class);
              // A non-zero state from the check shows a toast, sends no SMS and starts no
              // countdown.
              if (result.State==0){
                  sendRequest();
                  // a second tap before the first reply must not leave the first timer running
                  if (timer != null) {
                      timer.cancel();
                  }
                  // Zero delay and a 1000 ms period, so the first tick is posted at once.
                  timer=new Timer();
                  timerTask=new TimerTask() {
                      @Override
                      public void run() {
                          Message message=new Message();
                          message.what=1;
                          handler.sendMessage(message);
                          time--;
                      }
                  };
                  timer.schedule(timerTask,0,1000);
              }else {
                  Toast.makeText(context, R.string.Register_Button_checkuser, Toast.LENGTH_SHORT).show();
              }
          }
          @Override
          public void error(Object error) {

          }
      },context,null);
    }

    private void sendRequest() {
        CallBack.sendRequest(Constant.SendSMSCodeByJuhe, sendSMSCode, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result=CallBack.getResult(success,ReturnMessage.class);
                if (result.State==0){
                    Toast.makeText(context, R.string.Register_EditText_code_2, Toast.LENGTH_SHORT).show();
                    // Send stays disabled until the countdown reaches 0 and the handler re-enables
                    // it.
                    btn_register_send.setEnabled(false);
                    btn_title_next.setEnabled(true);
                    btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);
                }
            }

            @Override
            public void error(Object error) {

            }
        },context,null);
    }

    public void getUserInfo(){
        code=et_register_code.getText().toString().trim();
        phone=et_register_phone.getText().toString().trim();
        password=et_register_password.getText().toString().trim();
        affirm=et_register_affirm.getText().toString().trim();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(timer!=null||timerTask!=null){
            timer.cancel();
            timerTask.cancel();
            time=60;
            btn_register_send.setEnabled(true);
            btn_register_send.setText(context.getResources().getString(R.string.Register_Button_send));
        }
    }
}
