/*
 * Builds a device feature screen: a header with the user's name, SIM number and avatar, a row of
 * three feature slots, and a list of further features. initView copies user and device identifiers
 * from shared preferences into three request models, asks the server for the master-control
 * number, and fills the row and list from comma-separated flag strings, read from the "boxData"
 * preference or fetched when that is empty. Taps on the row or list go through a permission check
 * that compares the login name with the stored main phone. Every device command shares one
 * SendCommandModel, whose CmdCode and Params are overwritten just before each send.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.activity.AlbumActivity;
import com.LORRINOR.JinHanBei.activity.BabyFootprintActivity;
import com.LORRINOR.JinHanBei.adapter.BoxAdapter;
import com.LORRINOR.JinHanBei.back_bin.CommandResult;
import com.LORRINOR.JinHanBei.back_bin.CommandValueResult;
import com.LORRINOR.JinHanBei.back_bin.GetTreasureCommandInfoResult;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.send_bin.BoxList;
import com.LORRINOR.JinHanBei.send_bin.CommandValueModel;
import com.LORRINOR.JinHanBei.send_bin.GetTreasureCommandInfoMoodel;
import com.LORRINOR.JinHanBei.send_bin.RemoveShareModel;
import com.LORRINOR.JinHanBei.send_bin.SendCommandModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.LORRINOR.JinHanBei.utils.ToolsClass;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick serves the back button, the user row and the
 * three top slots, while list rows use a separate item listener.
 */
public class BoxFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The hosting activity, set in initView and used for dialogs, toasts, requests and navigation.
     */
    private Context context;
    private GetTreasureCommandInfoMoodel infoMoodel;
    /**
     * Shared request for every device command; the UserId, DeviceId, DeviceModel and Token fields
     * are filled once, and CmdCode and Params change per send.
     */
    private SendCommandModel model;
    private CommandValueModel valueModel;
    private RemoveShareModel shareModel;
    private ProgressDialogManage dialogManage;
    /**
     * Master-control number shown in the number dialog; it stays null until sendCommandValue gets
     * a State 0 reply.
     */
    private String BoxCmdValue;
    private Resources resources;

    //数据适配器
    private BoxAdapter adapter;
    /**
     * Rows for the lower list, appended by setUI; the item click handler reads it by position, so
     * its order must match the adapter's data, which is the same list.
     */
    private List<BoxList> boxLists;

    //上部分的控件
    private TextView tv_title, tv_box_number, tv_box, tv_box_username, tv_box_1, tv_box_2, tv_box_3;
    private ImageView iv_title_back, iv_box_1, iv_box_2, iv_box_3, iv_box_head;
    private ListView lv_box;
    private LinearLayout ll_box_user, ll_box_1, ll_box_2, ll_box_3;
    /**
     * Compared with firstVisibleItem in onScroll; at 1 the check passes only when position 0 is
     * the first visible row.
     */
    private int oldVisibleItem = 1;
    //公共图标和文字
    private int[] title = new int[]{R.string.Box_Geofence, R.string.Box_Historical, R.string.Box_WatchAlarmClock,
            R.string.Box_album, R.string.Box_photograph, R.string.Box_TextView_location, R.string.Box_TextView_class,
            R.string.Box_TextView_flower, R.string.Box_TextView_master_control, R.string.Box_TextView_factory_reset,
            R.string.Box_TextView_watch, R.string.Box_TextView_shut_down, R.string.Box_TextView_unbundling};

    /**
     * Parallel to title: index i in title, bitmap and bitmap_x names the same feature, and
     * position i in the server flag strings refers to that index. bitmap holds the top-row icons.
     */
    private int[] bitmap = new int[]{R.drawable.box_safe, R.drawable.box_footmark, R.drawable.box_alarm_clock,
            R.drawable.box_album, R.drawable.box_photograph, R.drawable.box_location, R.drawable.box_stealth,
            R.drawable.box_flower, R.drawable.box_number, R.drawable.box_restore_factory, R.drawable.box_monitor,
            R.drawable.box_shut_down, R.drawable.box_unbunding};

    /**
     * List-row icons, indexed like title and bitmap.
     */
    private int[] bitmap_x = new int[]{R.drawable.safe, R.drawable.footmark, R.drawable.alarm_clock,
            R.drawable.album, R.drawable.photograph, R.drawable.location, R.drawable.stealth,
            R.drawable.flower, R.drawable.number, R.drawable.restore_factory, R.drawable.monitor,
            R.drawable.shut_down, R.drawable.unbunding};

    //box图标下标定义
    private static final int monitor = 1;
    /**
     * Mode codes for showDialog(String, int): monitor selects the watch-number behaviour, and any
     * other value, including number, takes the master-number branch.
     */
    private static final int number = 2;

    public static BoxFragment newInstance(){
        return new BoxFragment();
    }


    /**
     * Runs in a fixed order: first the request models, then the views, then the listeners, which
     * attach to fields that setView fills. After that come the asynchronous number query and the
     * feature layout.
     */
    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        //设置全局变量
        context = getActivity();
        resources = context.getResources();
        dialogManage = new ProgressDialogManage(context);
        model = new SendCommandModel();
        // Missing preference keys give 0 or an empty string, which are then sent as is.
        model.UserId = MyApplication.getSp().getInt("UserId", 0);
        model.DeviceId = MyApplication.getSp().getInt("Id", 0);
        // The request carries DeviceModel as a string, so the stored int is concatenated with an
        // empty string.
        model.DeviceModel = MyApplication.getSp().getInt("Model", 0) + "";
        model.Token = MyApplication.getSp().getString("AccessToken", "");
        //脱离绑定设备的实体
        shareModel = new RemoveShareModel();
        shareModel.UserGroupId = MyApplication.getSp().getInt("UserGroupId", 0);
        shareModel.UserId = MyApplication.getSp().getInt("UserId", 0);
        shareModel.DeviceId = MyApplication.getSp().getInt("Id", 0);
        shareModel.Token = MyApplication.getSp().getString("AccessToken", "");
        //查询主控号码的实体
        valueModel = new CommandValueModel();
        valueModel.DeviceId = MyApplication.getSp().getInt("Id", 0);
        valueModel.CommandCode = Constant.NUMBER;
        valueModel.Token = MyApplication.getSp().getString("AccessToken", "");
        boxLists = new ArrayList<>();
        setView(v);
        setListener();
        // Asynchronous: until the reply arrives, BoxCmdValue is null, and the number dialog shows
        // no prefilled text.
        sendCommandValue();
        // With no cached layout the server is asked and a progress dialog covers the wait; sendBox
        // closes it on success.
        if (TextUtils.isEmpty(MyApplication.getSp().getString("boxData", ""))) {
            sendBox();
            dialogManage.showProgressDialog(resources.getString(R.string.app_Loding));
        } else {
            // Cached JSON is decoded into the same result class as a server reply and passed to
            // setUI without a State check.
            setUI(CallBack.getResult(MyApplication.getSp().getString("boxData", ""), GetTreasureCommandInfoResult.class));
        }
    }

    /**
     * Posts valueModel and, on State 0, stores the returned number in BoxCmdValue. Any other
     * State, and the error callback, leave BoxCmdValue unchanged.
     */
    private void sendCommandValue() {
        CallBack.sendRequest(Constant.CommandValue, valueModel, new ResultCallback() {
            @Override
            public void success(String success) {
                CommandValueResult result = CallBack.getResult(success, CommandValueResult.class);
                if (result.State == 0) {
                    // When the server returns an empty CmdValue, the stored MainPhone preference
                    // is used instead.
                    if (result.CmdValue.equals("")) {
                        BoxCmdValue = MyApplication.getSp().getString("MainPhone", "");
                    } else {
                        BoxCmdValue = result.CmdValue;
                    }
                }
            }

            @Override
            public void error(Object error) {

            }
        }, context, dialogManage);
    }

    /**
     * Attaches click handling to the header widgets, feature routing to list rows, and visibility
     * control of tv_box to list scrolling.
     */
    private void setListener() {
        iv_title_back.setOnClickListener(this);
        ll_box_user.setOnClickListener(this);
        ll_box_1.setOnClickListener(this);
        ll_box_2.setOnClickListener(this);
        ll_box_3.setOnClickListener(this);
        lv_box.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped row position, and boxLists is the adapter's data, so the
                // position indexes it directly.
                BoxList boxList = boxLists.get(i);
                // Only a user whose LoginName equals the stored MainPhone reaches every feature;
                // other users get only footprint, flower and unbinding.
                if (MyApplication.getSp().getString("LoginName", "").equals(MyApplication.getSp().getString("MainPhone", ""))) {
                    // Switches on the string resource id that setUI stored as the row title, so
                    // each case must match an entry of the title array.
                    switch (boxList.title) {
                        case R.string.Box_Geofence:
                            addFragment(SafeRegionFragment.newInstance());
                            break;
                        case R.string.Box_Historical:
                            ToolsClass.startNewAcyivity(context, BabyFootprintActivity.class);
                            break;
                        case R.string.Box_WatchAlarmClock:
                            addFragment(AlarmColockFragment.newInstance());
                            break;
                        case R.string.Box_album:
                            ToolsClass.startNewAcyivity(context, AlbumActivity.class);
                            break;
                        case R.string.Box_photograph:
                            sendPhotograph();
                            break;
                        case R.string.Box_TextView_location:
                            addFragment(LocationFragment.newInstance());
                            break;
                        case R.string.Box_TextView_class:
                            addFragment(ClassFragment.newInstance());
                            break;
                        case R.string.Box_TextView_flower:
                            addFragment(FlowerFragment.newInstance());
                            break;
                        case R.string.Box_TextView_master_control:
                            // Opens the editable dialog in master-number mode, prefilled with
                            // BoxCmdValue.
                            showDialog(context.getResources().getString(R.string.Box_TextView_master_control), number);
                            break;
                        case R.string.Box_TextView_factory_reset:
                            // Factory reset, shutdown and unbinding use the confirmation-only
                            // dialog; its title string later selects the command.
                            showDialog(context.getResources().getString(R.string.Box_TextView_factory_reset), context.getResources().getString(R.string.Box_TextView_dialog_1));
                            break;
                        case R.string.Box_TextView_watch:
                            showDialog(context.getResources().getString(R.string.Box_TextView_watch), monitor);
                            break;
                        case R.string.Box_TextView_shut_down:
                            showDialog(context.getResources().getString(R.string.Box_TextView_shut_down), context.getResources().getString(R.string.Box_TextView_dialog_2));
                            break;
                        case R.string.Box_TextView_unbundling:
                            showDialog(context.getResources().getString(R.string.Box_TextView_unbundling), context.getResources().getString(R.string.Box_TextView_dialog_3));
                            break;
                    }
                } else if (boxList.title == title[1]) {
                    ToolsClass.startNewAcyivity(context, BabyFootprintActivity.class);
                } else if (boxList.title == title[7]) {
                    addFragment(FlowerFragment.newInstance());
                } else if (boxList.title == title[12]) {
                    showDialog(context.getResources().getString(R.string.Box_TextView_unbundling), context.getResources().getString(R.string.Box_TextView_dialog_3));
                } else {
                    // Every other feature shows a no-permission toast for non-main users.
                    Toast.makeText(context, R.string.Box_Toast_authority, Toast.LENGTH_SHORT).show();
                }
            }
        });
        lv_box.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides tv_box when the last row is within view, shows it only at the top, and
                // hides it otherwise. With 10 rows, first 0 and 6 visible, 6 ≠ 10 and 0 < 1, so it
                // shows. With first 4 and 6 visible, 4 + 6 = 10, so it hides.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    tv_box.setVisibility(View.INVISIBLE);
                } else if (firstVisibleItem < oldVisibleItem) {
                    tv_box.setVisibility(View.VISIBLE);
                } else {
                    tv_box.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.box_fragment;
    }

    /**
     * Binds the layout's views to fields and fills the header from stored preferences. It needs
     * context to be set first, because it reads the title string through it.
     */
    public void setView(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        lv_box = (ListView) view.findViewById(R.id.lv_box);
        //上部分控件
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        ll_box_user = (LinearLayout) view.findViewById(R.id.ll_box_user);
        iv_box_head = (ImageView) view.findViewById(R.id.iv_box_head);
        tv_box_username = (TextView) view.findViewById(R.id.tv_box_username);
        tv_box_number = (TextView) view.findViewById(R.id.tv_box_number);
        tv_box_1 = (TextView) view.findViewById(R.id.tv_box_1);
        tv_box_2 = (TextView) view.findViewById(R.id.tv_box_2);
        tv_box_3 = (TextView) view.findViewById(R.id.tv_box_3);
        tv_box = (TextView) view.findViewById(R.id.tv_box);
        ll_box_1 = (LinearLayout) view.findViewById(R.id.ll_box_1);
        ll_box_2 = (LinearLayout) view.findViewById(R.id.ll_box_2);
        ll_box_3 = (LinearLayout) view.findViewById(R.id.ll_box_3);
        iv_box_1 = (ImageView) view.findViewById(R.id.iv_box_1);
        iv_box_2 = (ImageView) view.findViewById(R.id.iv_box_2);
        iv_box_3 = (ImageView) view.findViewById(R.id.iv_box_3);
        //修改标题
        tv_title.setText(context.getResources().getString(R.string.Box_TextView_name));
        //设置本地登陆用户
        tv_box_username.setText(MyApplication.getSp().getString("Name", ""));
        tv_box_number.setText(MyApplication.getSp().getString("Sim", ""));
        // An Avatar value of "1" selects the boy image; any other value, including a missing key,
        // gives the girl image.
        if (MyApplication.getSp().getString("Avatar", "").equals("1")) {
            iv_box_head.setImageResource(R.drawable.home_boy);
        } else {
            iv_box_head.setImageResource(R.drawable.home_girl);
        }
    }

    /**
     * The three top slots pass their current label text to jumpInterface, so routing follows
     * whatever title setUI placed there.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                removeFragment();
                break;
            //个人信息
            case R.id.ll_box_user:
                addFragment(BabyInfoFragment.newInstance());
                break;
            //我的box
            case R.id.ll_box_1:
                jumpInterface(tv_box_1.getText().toString());
                break;
            case R.id.ll_box_2:
                jumpInterface(tv_box_2.getText().toString());
                break;
            case R.id.ll_box_3:
                jumpInterface(tv_box_3.getText().toString());
                break;
        }
    }

    /**
     * Routes by the displayed label instead of a resource id, comparing the text with each
     * resolved title string; the first match wins. For the main-phone user the branches mirror the
     * list's switch, so a new feature must be added to both. A label matching no title does
     * nothing for that user, and for other users it shows the no-permission toast.
     */
    private void jumpInterface(String name) {
        if (MyApplication.getSp().getString("LoginName", "").equals(MyApplication.getSp().getString("MainPhone", ""))) {
            if (name.equals(resources.getString(title[0]))) {
                addFragment(SafeRegionFragment.newInstance());
            } else if (name.equals(resources.getString(title[1]))) {
                ToolsClass.startNewAcyivity(context, BabyFootprintActivity.class);
            } else if (name.equals(resources.getString(title[2]))) {
                addFragment(AlarmColockFragment.newInstance());
            } else if (name.equals(resources.getString(title[3]))) {
                ToolsClass.startNewAcyivity(context, AlbumActivity.class);
            } else if (name.equals(resources.getString(title[4]))) {
                sendPhotograph();
            } else if (name.equals(resources.getString(title[5]))) {
                addFragment(LocationFragment.newInstance());
            } else if (name.equals(resources.getString(title[6]))) {
                addFragment(ClassFragment.newInstance());
            } else if (name.equals(resources.getString(title[7]))) {
                addFragment(FlowerFragment.newInstance());
            } else if (name.equals(resources.getString(title[8]))) {
                showDialog(context.getResources().getString(R.string.Box_TextView_master_control), number);
            } else if (name.equals(resources.getString(title[9]))) {
                showDialog(context.getResources().getString(R.string.Box_TextView_factory_reset), context.getResources().getString(R.string.Box_TextView_dialog_1));
            } else if (name.equals(resources.getString(title[10]))) {
                showDialog(context.getResources().getString(R.string.Box_TextView_watch), monitor);
            } else if (name.equals(resources.getString(title[11]))) {
                showDialog(context.getResources().getString(R.string.Box_TextView_shut_down), context.getResources().getString(R.string.Box_TextView_dialog_2));
            } else if (name.equals(resources.getString(title[12]))) {
                showDialog(context.getResources().getString(R.string.Box_TextView_unbundling), context.getResources().getString(R.string.Box_TextView_dialog_3));
            }
        } else {
            if (name.equals(resources.getString(title[1]))) {
                ToolsClass.startNewAcyivity(context, BabyFootprintActivity.class);
            } else if (name.equals(resources.getString(title[7]))) {
                addFragment(FlowerFragment.newInstance());
            } else if (name.equals(resources.getString(title[12]))) {
                showDialog(context.getResources().getString(R.string.Box_TextView_unbundling), context.getResources().getString(R.string.Box_TextView_dialog_3));
            } else {
                Toast.makeText(context, R.string.Box_Toast_authority, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Editable dialog built from info_dialog. In monitor mode it prefills the saved watchCode, or
     * shows a hint when none is saved; any other code prefills BoxCmdValue. On confirm it loads
     * the shared model and calls sendCommand.
     */
    private void showDialog(String info, int code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.info_dialog, null);
        TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
        final EditText et_dialog = (EditText) v.findViewById(R.id.et_dialog);
        if (code == monitor) {
            if (!MyApplication.getSp().getString("watchCode", "").equals("")) {
                et_dialog.setText(MyApplication.getSp().getString("watchCode", ""));
            } else {
                et_dialog.setHint(context.getResources().getString(R.string.Box_EditText_call));
            }
        } else {
            et_dialog.setHint(context.getResources().getString(R.string.Box_TextView_master_control));
            et_dialog.setText(BoxCmdValue);
        }
        Button btn_register_confirm = (Button) v.findViewById(R.id.btn_register_confirm);
        Button btn_register_cancel = (Button) v.findViewById(R.id.btn_register_cancel);
        // The placeholder EditText lets AlertDialog allow the soft keyboard; the inflated layout
        // then replaces the window content after show().
        builder.setView(new EditText(context));
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setContentView(v);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        // Sets the dialog to 85% of the screen width; on a 1080-pixel-wide screen, the cast
        // truncates 918.0 to 918 pixels.
        lp.width = (int) (d.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
        tv_dialog_title.setText(info);
        btn_register_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is what the monitor branch sends and saves as watchCode, so the
                // next monitor dialog is prefilled with it.
                String info = et_dialog.getText().toString().trim();
                if (code == monitor) {
                    model.CmdCode = Constant.MONITOR;
                    model.Params = info;
                    MyApplication.getSp().edit().putString("watchCode", info).apply();
                    sendCommand();
                } else {
                    model.CmdCode = Constant.NUMBER;
                    // The number branch sends the untrimmed field text.
                    model.Params = et_dialog.getText().toString();
                    sendCommand();
                }
                dialog.dismiss();
                // The progress dialog shown here is closed by sendCommand's success callback.
                dialogManage.showProgressDialog(resources.getString(R.string.app_Loding));
            }
        });
        btn_register_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirmation-only dialog: it hides the text field, shows the message, and on confirm picks
     * the action by comparing the title with the factory reset, shutdown and unbinding strings.
     * Callers must therefore pass one of those exact resource strings.
     */
    private void showDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.info_dialog, null);
        TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
        final EditText et_dialog = (EditText) v.findViewById(R.id.et_dialog);
        TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        Button btn_register_confirm = (Button) v.findViewById(R.id.btn_register_confirm);
        Button btn_register_cancel = (Button) v.findViewById(R.id.btn_register_cancel);
        et_dialog.setVisibility(View.GONE);
        tv_dialog_content.setVisibility(View.VISIBLE);
        tv_dialog_content.setText(content);
        builder.setView(new EditText(context));
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setContentView(v);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
        tv_dialog_title.setText(title);
        btn_register_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManage.showProgressDialog(context.getResources().getString(R.string.TelephoneBook_Progress_loading));
                if (title.equals(context.getResources().getString(R.string.Box_TextView_factory_reset))) {
                    model.CmdCode = Constant.RECOVER;
                    model.Params = "";
                    sendCommand();
                } else if (title.equals(context.getResources().getString(R.string.Box_TextView_shut_down))) {
                    model.CmdCode = Constant.REMOTE;
                    model.Params = "";
                    sendCommand();
                } else if (title.equals(context.getResources().getString(R.string.Box_TextView_unbundling))) {
                    // Unbinding goes through sendRemoveShare, which may also send a factory reset
                    // once the server accepts.
                    sendRemoveShare();
                }
                dialog.dismiss();
                dialogManage.showProgressDialog(resources.getString(R.string.app_Loding));
            }
        });
        btn_register_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the shared model to the command endpoint. On success it shows the on or off toast by
     * State, except for RECOVER, and always closes the progress dialog. The error callback does
     * nothing here.
     */
    private void sendCommand() {
        CallBack.sendRequest(Constant.SendCommand, model, new ResultCallback() {
            @Override
            public void success(String success) {
                CommandResult result = CallBack.getResult(success, CommandResult.class);
                // Reads model.CmdCode when the reply arrives, not when the request was sent, so a
                // send made in between changes which branch runs.
                if (model.CmdCode != Constant.RECOVER) {
                    if (result.State == 0)
                        Toast.makeText(context, R.string.MyLocation_TextView_deviceOn, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                }
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {

            }
        }, context, dialogManage);
    }

    /**
     * Asks the server to unbind the shared device. On State 0 it also queues a factory reset for
     * the main-phone user, stores 0 under "position" and leaves the fragment.
     */
    private void sendRemoveShare() {
        CallBack.sendRequest(Constant.RemoveShare, shareModel, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result = CallBack.getResult(success, ReturnMessage.class);
                if (result.State == 0) {
                    //在执行操作后恢复出厂设置
                    model.CmdCode = Constant.RECOVER;
                    model.Params = "";
                    if (MyApplication.getSp().getString("LoginName", "").equals(MyApplication.getSp().getString("MainPhone", "")))
                        sendCommand();
                    MyApplication.getSp().edit().putInt("position", 0).apply();
                }
                // Any other State shows the failure toast and stays; the progress dialog is closed
                // either way.
                Toast.makeText(context, result.State == 0 ? R.string.MyLocation_TextView_deviceOn : R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                if (result.State == 0)
                    removeFragment();
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {

            }
        }, context, dialogManage);
    }

    /**
     * Confirm dialog for the remote photo command. It has no placeholder view, because its text
     * field is hidden. On confirm it sends its own request instead of calling sendCommand, so the
     * result is decoded as ReturnMessage, not CommandResult.
     */
    private void sendPhotograph() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.info_dialog, null);
        TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
        final EditText et_dialog = (EditText) v.findViewById(R.id.et_dialog);
        TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
        Button btn_register_confirm = (Button) v.findViewById(R.id.btn_register_confirm);
        Button btn_register_cancel = (Button) v.findViewById(R.id.btn_register_cancel);
        et_dialog.setVisibility(View.GONE);
        tv_dialog_content.setVisibility(View.VISIBLE);
        tv_dialog_content.setText(resources.getString(R.string.Box_Photograph_content));
        tv_dialog_title.setText(resources.getString(R.string.Box_photograph));
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setContentView(v);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
        btn_register_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_register_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManage.showProgressDialog(resources.getString(R.string.app_Loding));
                // Overwrites the shared model, so every later send must set its own CmdCode and
                // Params, as each shown caller does.
                model.CmdCode = Constant.photograph;
                model.Params = "0";
                CallBack.sendRequest(Constant.SendCommand, model, new ResultCallback() {
                    @Override
                    public void success(String success) {
                        ReturnMessage result = CallBack.getResult(success, ReturnMessage.class);
                        if (result.State == 0) {
                            Toast.makeText(context, R.string.MyLocation_TextView_deviceOn, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                        }
                        dialogManage.dissmissProgressDialog();
                    }

                    @Override
                    public void error(Object error) {

                    }
                }, context, dialogManage);
                // The dialog closes as soon as the request is issued; the progress dialog stays
                // until the reply arrives.
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the flag strings that decide which features this device model offers. Only State 0
     * replies reach setUI, and the progress dialog closes either way.
     */
    private void sendBox() {
        infoMoodel = new GetTreasureCommandInfoMoodel();
        infoMoodel.DeviceModel = MyApplication.getSp().getInt("Model", 0) + "";
        infoMoodel.Token = MyApplication.getSp().getString("AccessToken", "");
        CallBack.sendRequest(Constant.GetTreasureCommandInfo, infoMoodel, new ResultCallback() {
            @Override
            public void success(String success) {
                GetTreasureCommandInfoResult result = CallBack.getResult(success, GetTreasureCommandInfoResult.class);
                if (result.State == 0) {
                    setUI(result);
                }
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {

            }
        }, context, dialogManage);

    }

    /**
     * Turns the MainCommand and OtherCommand flag strings into the top row and the list; position
     * i in each string refers to title[i]. For example, MainCommand "0,1,0,1" gives index
     * ["1","3"], so slot 1 shows footprint, slot 2 shows album, and slot 3 keeps its layout
     * defaults.
     */
    private void setUI(GetTreasureCommandInfoResult result) {
        List<String> index = new ArrayList<>();
        // Only a field exactly equal to "1" counts, so " 1" or "true" is skipped; the stored
        // positions must stay below 13, the length of title.
        for (int i = 0; i < result.MainCommand.split(",").length; i++) {
            if (result.MainCommand.split(",")[i].equals("1")) {
                index.add(String.valueOf(i));
            }
        }
        // The top row shows the first three "1" flags in MainCommand; with fewer, the remaining
        // slots stay empty. Extra flags after the third are ignored.
        if (index.size() > 0) {
            tv_box_1.setText(resources.getString(title[Integer.parseInt(index.get(0))]));
            iv_box_1.setImageResource(bitmap[Integer.parseInt(index.get(0))]);
        }
        if (index.size() > 1) {
            tv_box_2.setText(resources.getString(title[Integer.parseInt(index.get(1))]));
            iv_box_2.setImageResource(bitmap[Integer.parseInt(index.get(1))]);
        }
        if (index.size() > 2) {
            tv_box_3.setText(resources.getString(title[Integer.parseInt(index.get(2))]));
            iv_box_3.setImageResource(bitmap[Integer.parseInt(index.get(2))]);
        }
        //填充下面的列表
        for (int j = 0; j < result.OtherCommand.split(",").length; j++) {
            if (result.OtherCommand.split(",")[j].equals("1")) {
                BoxList boxList = new BoxList();
                boxList.title = title[j];
                boxList.bitmap = bitmap_x[j];
                // Rows are appended to the existing boxLists, which this method does not clear.
                boxLists.add(boxList);
            }
        }
        // A new adapter is created over the same list on each call.
        adapter = new BoxAdapter(context, boxLists);
        lv_box.setAdapter(adapter);
    }

}
