/*
 * Shows a login form, prefilled from saved credentials, and posts the trimmed phone and password
 * to the Constant.Login endpoint through CallBack.sendRequest. A response with State 0 stores the
 * returned user fields in shared preferences. If the user has devices, it also registers a push
 * alias and opens HomeActivity; otherwise it adds ScanFragment. mHandler and mAliasCallback share
 * MSG_SET_ALIAS: setAlias posts a message, the handler performs the registration, and the callback
 * posts it again a minute later on code 6002. The back key is routed to the root view by getFocus,
 * and releasing back there finishes the host activity.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.activity.HomeActivity;
import com.LORRINOR.JinHanBei.back_bin.LoginResult;
import com.LORRINOR.JinHanBei.send_bin.Login;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.LORRINOR.JinHanBei.utils.ToolsClass;

import java.util.Set;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message code shared by setAlias, mHandler and the delayed retry; it is the only value
     * mHandler acts on.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Preferences from MyApplication; they hold the typed login inputs that initView reads back on
     * the next start, plus the user data returned by the server.
     */
    private SharedPreferences sp;
    private EditText et_login_phone;
    private EditText et_login_password;
    private ImageView iv_login;
    private TextView tv_login_forget;
    private TextView tv_login_register;
    private Context context;
    /**
     * A single request body reused for every tap; Name and Pass are overwritten before each send.
     */
    private Login user;
    private ProgressDialogManage progressDialogManage;
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }
       /**
        * Receives the result of each alias registration; every code except 6002 ends the attempt
        * with no further retry.
        */
       private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002:
                    // retry setting the alias after a minute
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created without a Looper, so it runs on the thread that built the fragment; msg.obj carries
     * the alias string.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Passing mAliasCallback closes the loop: each 6002 result schedules another
                    // pass through this case, once a minute, until some other code comes back.
                    JPushInterface.setAliasAndTags(context, (String) msg.obj, null, mAliasCallback);
                    break;
                default:
            }
        }
    };
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The permission request is made only when ToolsClass.getSystemVersion() returns true,
        // using request code 1.
        if (ToolsClass.getSystemVersion()) {
            String[] perms = {android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.MOUNT_FORMAT_FILESYSTEMS,
                    android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CALL_PHONE,
                    android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.GET_ACCOUNTS,};
            ActivityCompat.requestPermissions(getActivity(), perms, 1);
        }
        // Must be set before setView, because ProgressDialogManage is constructed there with this
        // context.
        context=getActivity();
        sp = MyApplication.getSp();
        new MyApplication().setJpushNotification();
        user=new Login();
        setView(view);
        setListenter();
        // Fields are prefilled only when both stored strings are non-empty; a saved userName with
        // an empty password leaves both fields blank.
        if (!sp.getString("userName", "").equals("") && !sp.getString("password", "").equals("")) {
            et_login_phone.setText(sp.getString("userName", ""));
            et_login_password.setText(sp.getString("password", ""));
        }
        new MyApplication().setJpushNotification();
    }

    private void setListenter() {
        iv_login.setOnClickListener(this);
        tv_login_forget.setOnClickListener(this);
        tv_login_register.setOnClickListener(this);
        //隐藏软键盘
        et_login_password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the back key's down event and returns false, so the event still
                // reaches other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_login_password.getWindowToken(),0);
                    // Moving focus back to the root lets the next back release reach the root
                    // listener installed by getFocus.
                    getFocus();

                }
                return false;
            }
        });

        et_login_phone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_login_phone.getWindowToken(),0);
                    getFocus();


                }
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    public void setView(View view) {
        et_login_phone = view.findViewById(R.id.et_login_phone);
        et_login_password = view.findViewById(R.id.et_login_password);
        iv_login = view.findViewById(R.id.iv_login);
        tv_login_forget = view.findViewById(R.id.tv_login_forget);
        tv_login_register = view.findViewById(R.id.tv_login_register);
        progressDialogManage=new ProgressDialogManage(context);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login:
                String phone = et_login_phone.getText().toString().trim();
                String password = et_login_password.getText().toString().trim();
                // Inputs are trimmed first, so a field holding only spaces counts as empty and
                // shows the toast.
                if (!"".equals(phone) && !"".equals(password)) {
                    user.Name = phone;
                    user.Pass = password;
                    // The progress dialog is dismissed in the callback, both after a parsed
                    // response and on a non-null error.
                    sendRequest();
                    progressDialogManage.showProgressDialog(context.getString(R.string.app_Loding));
                } else {
                    Toast.makeText(context, R.string.login_Toast_phone, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_login_forget:
                addFragment(ForgetPasswordFragment.newInstance());

                break;
            case R.id.tv_login_register:
                addFragment(RegisterFragment.newInstance());
                break;
                default:
                    break;
        }
    }
     /**
      * Posts immediately; mHandler makes the actual push-library call.
      */
     private void setAlias(String alias) {
         mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
     }
    private void sendRequest() {
        CallBack.sendRequest(Constant.Login, user, new ResultCallback() {
            @Override
            public void success(String success) {
                LoginResult result = CallBack.getResult(success, LoginResult.class);
                // Only State 0 is treated as a successful login; any other state shows the error
                // toast and stores nothing.
                if (result.State == 0) {
                    // HomeActivity is opened only when Item is present and DeviceCount is above
                    // zero; for example, DeviceCount 0 still saves the credentials but adds
                    // ScanFragment instead.
                    if (result.Item != null && !result.Item.equals("") && result.Item.DeviceCount > 0) {
                        // "userName" and "password" hold the typed inputs for prefill, while
                        // "Username" holds the server's name; RegisterFragment writes these same
                        // keys.
                        sp.edit().putInt("UserId", result.Item.UserId)
                                .putString("Username", result.Item.Username).
                                putString("userName", user.Name).
                                putString("password", user.Pass).
                                putString("LoginName", result.Item.LoginName).
                                putString("AccessToken", result.AccessToken).
                                putString("UserHeadImage", result.Item.Avatar).apply();
                        // The alias is the user id prefixed with U, so UserId 42 becomes "U42".
                        setAlias("U" + result.Item.UserId);
                        ToolsClass.startNewAcyivity(context, HomeActivity.class);
                        removeFragment();
                    } else {
                        sp.edit().putInt("UserId", result.Item.UserId)
                                .putString("Username", result.Item.Username).
                                putString("userName", user.Name).
                                putString("password", user.Pass).
                                putString("LoginName", result.Item.LoginName).
                                putString("AccessToken", result.AccessToken).
                                putString("UserHeadImage", result.Item.Avatar).apply();
                        addFragment(ScanFragment.newInstance());
                    }
                } else {
                    Toast.makeText(context, R.string.login_Toast_error, Toast.LENGTH_SHORT).show();
                }
                // Runs for every parsed response, whether the login was accepted or not.
                progressDialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {
                Exception ex = (Exception) error;
                // A null error leaves the dialog showing and shows no toast.
                if (ex != null) {
                    Toast.makeText(context, R.string.login_Toast_unusual, Toast.LENGTH_SHORT).show();
                    progressDialogManage.dissmissProgressDialog();
                }
            }
        },null,null);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Focus is reclaimed on each resume so the root listener gets the back key after returning
        // from another fragment.
        getFocus();
    }
    /**
     * Makes the root view focusable in touch mode, focuses it and installs its key listener. The
     * listener returns true, so the root consumes every key it receives, and releasing back
     * finishes the whole activity rather than popping this fragment.
     */
    public void   getFocus(){
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                }
                return true;
            }
        });
    }
}
