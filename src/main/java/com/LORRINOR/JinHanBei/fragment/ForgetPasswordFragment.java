/*
 * Takes a phone number and asks the server to recover the password of the account that uses it.
 * initView creates one FindPassword request object, finds the views, sets the title, then
 * registers the fragment itself as click listener for the back and submit buttons. onClick checks
 * the number, stores it as Username and calls sendRequest, whose callback reports the server's
 * State as a toast.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.send_bin.FindPassword;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.ResultCallback;

import java.util.regex.Pattern;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_title_back;
    private EditText et_forget_password;
    private Button iv_forget_password;
    private Context context;
    /**
     * Reused for each submit; only Username is overwritten before a send.
     */
    private FindPassword findPassword;

    public static ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_password_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        context=getActivity();
        findPassword = new FindPassword();
        // setView must run before setListener, since the listener setup uses the views it finds.
        setView(view);
        setListener();
    }

    private void setListener() {
        iv_title_back.setOnClickListener(this);
        iv_forget_password.setOnClickListener(this);
    }


    public void setView(View view) {
        iv_forget_password = (Button) view.findViewById(R.id.iv_forget_password);
        et_forget_password = (EditText) view.findViewById(R.id.et_forget_password);
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.Forget_Password);
    }

    @Override
    public void onClick(View v) {
        String phone;
        switch (v.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            case R.id.iv_forget_password:
                phone = et_forget_password.getText().toString().trim();
                // The pattern takes exactly 11 digits starting with 1, so "13800000000" passes
                // while "1380000000" (10 digits) or "+8613800000000" fails.
                if ("".equals(phone) || !Pattern.compile("^1[0-9]{10}$").matcher(phone).matches()) {
                    //提示输入正确的手机号
                    Toast.makeText(context, R.string.ForgetPassword_EditText, Toast.LENGTH_SHORT).show();
                    // Each case ends in break, so the submit case never falls through into
                    // default.
                    break;
                } else {
                    findPassword.Username = phone;
                    sendRequest();
                    break;
                }
            default:
                break;
        }
    }

    private void sendRequest() {
        // Both trailing arguments are null, so no context or progress dialog is handed over for
        // this request, unlike the command screens.
        CallBack.sendRequest(Constant.FindPassword,findPassword, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage returnMessage=CallBack.getResult(success,ReturnMessage.class);
                // State 0 clears the field after the success toast; State 1000 and the error path
                // share one message, and any other state shows nothing.
                if (returnMessage.State==0){
                    Toast.makeText(context, R.string.ForgetPassword_Button_1,Toast.LENGTH_SHORT).show();
                    et_forget_password.setText("");
                }else if (returnMessage.State==1000){
                    Toast.makeText(context,R.string.ForgetPassword_Button,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Object error) {
                Toast.makeText(context,R.string.ForgetPassword_Button,Toast.LENGTH_SHORT).show();
            }
        },null,null);

    }
}
