/*
 * Shows and edits a device's phone book for the account whose login name matches the stored main
 * phone number. getTelephone fetches a command value made of three "&"-separated sections: a
 * manager pair "relation,number", "|"-separated reserved pairs, and "|"-separated other entries.
 * It turns these into list rows and keeps the split pieces in fields. Every add, edit or delete
 * rebuilds the whole book as one flat comma-joined string from those fields. sendRequest sends it
 * as the command Params, then reloads the list through getTelephone.
 */
package com.LORRINOR.JinHanBei.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.adapter.TelephoneBookAdapter;
import com.LORRINOR.JinHanBei.back_bin.CommandResult;
import com.LORRINOR.JinHanBei.back_bin.CommandValueResult;
import com.LORRINOR.JinHanBei.send_bin.CommandValueModel;
import com.LORRINOR.JinHanBei.send_bin.SendCommandModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.LORRINOR.JinHanBei.utils.ListViewItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TelephoneBookActivity extends AppCompatActivity {
    private Button btn_add;
    private ImageView iv_title_back;
    private TextView tv_title;
    private ListView lv_telrphong_book;
    private ProgressDialogManage dialogManage;
    private Button btn_register_confirm, btn_register_cancel;
    private EditText et_dialog_relation, et_dialog_number;
    /**
     * Builders for the Params string; each confirm handler creates a fresh one before appending.
     */
    private StringBuffer addString, deleteString, editString;
    private EditText et_dialog;
    private TextView tv_dialog_title, tv_dialog_content, tv_edit_number,
            tv_edit_number_title, tv_edit_number_delete, tv_edit_number_cancel;
    /**
     * split holds the "&" sections of the last State 0 reply and other holds the "|" entries of
     * its third section. Both stay null until a load succeeds, and every add, edit and delete
     * handler reads them.
     */
    private String[] split, other;
    /**
     * Rows handed to the adapter; rebuilt from scratch by getDatas on each successful load.
     */
    private ArrayList<ListViewItem> items;
    /**
     * Command sent for every change; device and user fields are filled once in onCreate, and only
     * Params changes per request.
     */
    private SendCommandModel sendCommandModel;
    private TelephoneBookAdapter adapter;
    /**
     * Request body for loading the phone book, rebuilt on every getTelephone call.
     */
    private CommandValueModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone_book);
        dialogManage = new ProgressDialogManage(this);
        sendCommandModel = new SendCommandModel();
        // Values come from shared preferences with defaults of 0 or ""; DeviceModel is stored as
        // the decimal text of the saved int.
        sendCommandModel.DeviceModel = String.valueOf(MyApplication.getSp().getInt("Model", 0));
        sendCommandModel.DeviceId = MyApplication.getSp().getInt("Id", 0);
        sendCommandModel.UserId = MyApplication.getSp().getInt("UserId", 0);
        sendCommandModel.Token = MyApplication.getSp().getString("AccessToken", "");
        //初始化view
        setView();
        // setView must run first, because the listeners attach to views that it looks up.
        setListener();
        // Starts the first load; the list rows and the split/other fields are only filled once
        // this answers with State 0.
        getTelephone();
        dialogManage.showProgressDialog(getResources().getString(R.string.TelephoneBook_Progress_loading));
    }

    private void setListener() {
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens while at most 25 other entries exist, so adding can reach 26.
                // Until a load has answered with State 0 there is no list to add to.
                if (other == null)
                    return;
                // Checking other here relies on the null guard above, since other is only assigned
                // by a successful load.
                if (other.length > 25)
                    Toast.makeText(TelephoneBookActivity.this, R.string.TelephoneBook_toplimit, Toast.LENGTH_SHORT).show();
                else
                    showDialog();
            }
        });
        lv_telrphong_book.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Long presses only act for the main phone account, the same test setView uses to
                // enable the add button.
                if (MyApplication.getSp().getString("LoginName", "").equals(MyApplication.getSp().getString("MainPhone", ""))) {
                    // Type 0 rows are section headings, and rows 0 to 2 are the manager heading,
                    // the manager entry and the reserved heading, so neither can be edited here.
                    if (items.get(i).type != 0 && i > 2) {
                        // Reserved rows sit at positions 3 up to the reserved count plus 2. For
                        // "Dad,111&Mom,222&Bro,333|Sis,444" the count is 1, so only row 3 (Mom)
                        // goes to showManager and rows 5 and 6 go to showEditDialog. An empty
                        // reserved section still splits to one element, and its row 3 is the
                        // "other" heading, which the type check already excludes.
                        if (i > 2 && i < split[1].split("\\|").length + 3)
                            showManager(i);
                        else
                            showEditDialog(i);
                    }
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    //长按预留项时弹出删除对话框
    private void showManager(final int i) {
        // Built and shown like getDialog, but with its own layout that only offers delete and
        // cancel.
        android.support.v7.app.AlertDialog.Builder elemBuilder = new android.support.v7.app.AlertDialog.Builder(this, R.style.dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.telephone_manager, null);
        elemBuilder.setCancelable(false);
        final android.support.v7.app.AlertDialog managerDialog = elemBuilder.show();
        //利用代码的方式设置自定义的布局
        managerDialog.getWindow().setContentView(v);
        //拿到当前Dialog的窗口并利用代码的方式设置窗口的宽高
        Window dialogWindow = managerDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        // Dialog width is 85% of the screen width, truncated, for example 1080 px becomes 918 px.
        lp.width = (int) (d.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
        TextView tv_telephone_manager_delete = (TextView) v.findViewById(R.id.tv_telephone_manager_delete);
        TextView tv_telephone_manager_cancel = (TextView) v.findViewById(R.id.tv_telephone_manager_cancel);
        // The layout reuses the tv_edit_number_title id; its text is set to the edit title
        // resource.
        TextView tv_title = (TextView) v.findViewById(R.id.tv_edit_number_title);
        tv_title.setText(getResources().getString(R.string.TelephoneBook_Dialog_edit));
        tv_telephone_manager_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                managerDialog.dismiss();
            }
        });
        // Opens the confirm dialog before dismissing this one; the row index i is carried through
        // unchanged.
        tv_telephone_manager_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //调用删除通讯录联系人方法
                showDeleteDialog(i);
                managerDialog.dismiss();
            }
        });
    }

    //长按设备列表上其他项时弹出修改/删除对话框
    private void showEditDialog(final int i) {
        // Building this dialog reassigns the tv_edit_number* fields, so the listeners below bind
        // to the views just inflated.
        final AlertDialog dialog = getDialog(getResources().getString(R.string.TelephoneBook_Dialog_edit));
        String userData;
        // Maps the row to an index in other. With an empty reserved section the first other row is
        // 4. Otherwise it is the reserved count plus 4; in the Dad/Mom/Bro/Sis example, row 6
        // gives index 1, "Sis,444".
        if (split[1].equals(""))
            userData = other[i - 4];
        else
            userData = other[i - (split[1].split("\\|").length + 4)];
        String[] fields =userData.split(",");
        // The title shows the second field, the number, when the entry has one, and otherwise its
        // only field.
        if (fields.length==1)
            tv_edit_number_title.setText(fields[0]);
        else
            //设置item上得标题
            tv_edit_number_title.setText(fields[1]);

        // Each option opens its follow-up dialog first and then closes this one.
        tv_edit_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //调用修改通讯录联系人方法
                showEditNumnerDialog(i);
                dialog.dismiss();
            }
        });
        tv_edit_number_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //调用删除通讯录联系人方法
                showDeleteDialog(i);
                dialog.dismiss();
            }
        });
        tv_edit_number_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //修改通讯录方法,拼接发送数据
    private void showEditNumnerDialog(final int i) {
        // Uses the add title so getDialog inflates the form with relation and number inputs, which
        // are then prefilled with the chosen entry.
        final AlertDialog dialog = getDialog(getResources().getString(R.string.TelephoneBook_Button_add));
        String userData;
        // Same row-to-index mapping as showEditDialog.
        if (split[1].equals(""))
            userData = other[i - 4];
        else
            userData = other[i - (split[1].split("\\|").length + 4)];
        String[] fields = userData.split(",");
        // An entry without a comma has no number, so the number box starts empty.
        if (fields.length == 1) {
            et_dialog_relation.setText(fields[0]);
            et_dialog_number.setText("");
        } else {
            et_dialog_relation.setText(fields[0]);
            et_dialog_number.setText(fields[1]);
        }
        btn_register_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String relation = et_dialog_relation.getText().toString().trim();
                String number = et_dialog_number.getText().toString().trim();
                // Both fields must be non-empty after trimming; otherwise only a toast is shown
                // and the dialog stays open.
                if (!TextUtils.isEmpty(relation) && !TextUtils.isEmpty(number)) {
                    editString = new StringBuffer();
                    // This local split shadows the field and holds the manager section's comma
                    // parts.
                    String[] split = TelephoneBookActivity.this.split[0].split(",");
                    // An empty manager section splits to a single element, so no manager pair is
                    // written.
                    if (split.length != 1)
                        editString.append(split[0] + "," + split[1] + ",");
                    //修改或删除操作时,要判断第一项经过split分割后的数组,如果长度为0就不需要做处理,不为零就拼接好第一项在发送
                    if (!TelephoneBookActivity.this.split[1].equals("")) {
                        // Copies every reserved entry unchanged, first two fields only; each entry
                        // needs a comma or index 1 is out of range.
                        for (int j = 0; j < TelephoneBookActivity.this.split[1].split("\\|").length; j++) {
                            editString.append(TelephoneBookActivity.this.split[1].split("\\|")[j].split(",")[0] + "," +
                                    TelephoneBookActivity.this.split[1].split("\\|")[j].split(",")[1] + ",");
                        }
                    }
                    // Evaluates to 1 when the reserved section is empty, because splitting ""
                    // yields one element.
                    int length = TelephoneBookActivity.this.split[1].split("\\|").length;
                    //循环遍历第三项数据(列表上数据),判断是否需要改变
                    for (int j = 0; j < other.length; j++) {
                        // Replaces the chosen entry and copies the rest. In the example, row 6
                        // with reserved count 1 hits j = 1, so editing to "Aunt,555" sends
                        // "Dad,111,Mom,222,Bro,333,Aunt,555".
                        if (TextUtils.isEmpty(TelephoneBookActivity.this.split[1])) {
                            if (j == i - (length + 3)) {
                                editString.append(relation + "," + number + ",");
                            } else {
                                editString.append(other[j] + ",");
                            }
                        } else {
                            // Row to index is i minus (reserved count + 4); for the empty case
                            // above, length is 1, so i minus 4 gives the same offset.
                            if (j == i - (length + 4)) {
                                editString.append(relation + "," + number + ",");
                            } else {
                                editString.append(other[j] + ",");
                            }
                        }
                    }
                    // Removes the single trailing comma left by the last append.
                    editString.replace(editString.length() - 1, editString.length(), "");
                    sendCommandModel.Params = editString.toString();
                    Log.e("yoyo", "拼接数据:" + editString.toString() + "        " + length + "    " + i);
                    showProgressDialog();
                    // The reply toast and the reload happen in sendRequest's callback; this dialog
                    // closes right away.
                    sendRequest();
                    dialog.dismiss();
                } else
                    Toast.makeText(TelephoneBookActivity.this, R.string.TelephoneBook_Toast_add, Toast.LENGTH_SHORT)
                            .show();
            }
        });
        btn_register_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //删除通讯录方法,拼接发送数据
    private void showDeleteDialog(final int i) {
        // The delete layout shares the confirm and cancel button fields with the add form, and
        // getDialog reassigns them here.
        final AlertDialog dialog = getDialog(getResources().getString(R.string.TelephoneBook_Dialog_delete));
        btn_register_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteString = new StringBuffer();
                // Manager pair handling is the same as in the edit handler: it is written only
                // when the section has two fields.
                String[] split = TelephoneBookActivity.this.split[0].split(",");
                if (split.length != 1)
                    deleteString.append(split[0] + "," + split[1] + ",");
                //修改或删除操作时,要判断第一项经过split分割后的数组,如果长度为0就不需要做处理,不为零就拼接好第一项在发送
                if (!TelephoneBookActivity.this.split[1].equals("")) {
                    // Reserved entries are copied unless their index is i minus 3, which is the
                    // pressed reserved row, or they lack a number. In the example, deleting row 3
                    // drops "Mom,222" and sends "Dad,111,Bro,333,Sis,444".
                    for (int j = 0; j < TelephoneBookActivity.this.split[1].split("\\|").length; j++) {
                        //删除时判断是否是自己,不是自己且拿到的数组长度大于1的话就添加
                        if (j != i - 3 && TelephoneBookActivity.this.split[1].split("\\|")[j].split(",").length != 1)
                            deleteString.append(TelephoneBookActivity.this.split[1].split("\\|")[j].split(",")[0] + ","
                                    + TelephoneBookActivity.this.split[1].split("\\|")[j].split(",")[1] + ",");
                    }
                }
                //循环遍历第三项数据,判断是否需要删除
                for (int j = 0; j < other.length; j++) {
                    //如果第二项第一部分还是空的，，，和第二项有数据，相应的textView数据位置就要改变了
                    if (TextUtils.isEmpty(TelephoneBookActivity.this.split[1])) {
                        // For a reserved row this index is negative, so all other entries are
                        // kept; for an other row it matches the edit mapping.
                        if (j != i - (TelephoneBookActivity.this.split[1].split("\\|").length + 3))
                            deleteString.append(other[j] + ",");
                    } else {
                        if (j != i - (TelephoneBookActivity.this.split[1].split("\\|").length + 4))
                            deleteString.append(other[j] + ",");
                    }
                }
                // Drops the trailing comma left by the last append; with nothing appended the list is empty.
                deleteString.setLength(Math.max(0, deleteString.length() - 1));
                // The string may be empty when every section ends up empty.
                sendCommandModel.Params = deleteString.toString();
                Log.e("yoyo", "删除:" + deleteString.toString() + "  " + i);
                showProgressDialog();
                sendRequest();
                dialog.dismiss();
            }
        });
        btn_register_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //添加通讯录方法,拼接发送数据
    private void showDialog() {
        // Opens the add form; it is reached only when the book has been loaded and holds at most
        // 25 other entries.
        final AlertDialog dialog = getDialog(getResources().getString(R.string.TelephoneBook_Button_add));
        btn_register_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String relation = et_dialog_relation.getText().toString().trim();
                String number = et_dialog_number.getText().toString().trim();
                if (!TextUtils.isEmpty(relation) && !TextUtils.isEmpty(number)) {
                    //要首先取到原来的数据,并把他们拼接,然后再拼接自己要加的数据
                    addString = new StringBuffer();
                    String[] split = TelephoneBookActivity.this.split[0].split(",");
                    if (split.length != 1)
                        addString.append(split[0] + "," + split[1] + ",");
                    //修改或删除操作时,要判断第一项经过split分割后的数组,如果长度为0就不需要做处理,不为零就拼接好第一项在发送
                    if (TelephoneBookActivity.this.split.length != 1) {
                        // Reserved entries are copied as in edit, first two fields each.
                        if (!TelephoneBookActivity.this.split[1].equals("")) {
                            for (int j = 0; j < TelephoneBookActivity.this.split[1].split("\\|").length; j++) {
                                addString.append(TelephoneBookActivity.this.split[1].split("\\|")[j].split(",")[0] + ","
                                        + TelephoneBookActivity.this.split[1].split("\\|")[j].split(",")[1] + ",");
                            }
                        }
                    }
                    //拼接完原来的信息,就是加上自己要添加的信息
                    for (int i = 0; i < other.length; i++)
                        addString.append(other[i] + ",");
                    // The new pair goes last, with no trailing comma. Adding "New,999" to the
                    // example sends "Dad,111,Mom,222,Bro,333,Sis,444,New,999".
                    addString.append(relation + "," + number);
                    sendCommandModel.Params = addString.toString();
                    showProgressDialog();
                    sendRequest();
                    dialog.dismiss();
                } else
                    Toast.makeText(TelephoneBookActivity.this, R.string.TelephoneBook_Toast_add, Toast.LENGTH_SHORT)
                            .show();
            }
        });
        btn_register_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    //发送指令请求服务净
    private void sendRequest() {
        // Used by add, edit and delete; all three have already put the full book into
        // sendCommandModel.Params.
        CallBack.sendRequest(Constant.SendCommand, sendCommandModel, new ResultCallback() {
            @Override
            public void success(String result) {
                CommandResult commandResult = CallBack.getResult(result, CommandResult.class);
                // State 0 shows the device-on string and any other state shows the device-off
                // string; the list is reloaded either way.
                if (commandResult.State == 0)
                    Toast.makeText(TelephoneBookActivity.this, R.string.MyLocation_TextView_deviceOn, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(TelephoneBookActivity.this, R.string.MyLocation_TextView_deviceOff, Toast.LENGTH_SHORT).show();
                // The reload replaces the adapter in its own callback, so the notify below only
                // acts on the adapter already present.
                getTelephone();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // The error callback does nothing here, so on error the progress dialog is not
                // dismissed by this code.
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object result) {
            }
        }, this, dialogManage);
    }

    private void setView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        btn_add = (Button) findViewById(R.id.btn_title_next);
        lv_telrphong_book = (ListView) findViewById(R.id.lv_telephone_book);
        tv_title.setText(getResources().getString(R.string.TelephoneBook_title));
        btn_add.setText(getResources().getString(R.string.TelephoneBook_Button_add));
        //非主号时禁用添加按钮
        if (MyApplication.getSp().getString("LoginName", "").equals(MyApplication.getSp().getString("MainPhone", ""))) {
            btn_add.setBackgroundResource(R.mipmap.register_next_pressed);
        } else {
            // Non-main accounts get a disabled add button; their long presses are already ignored
            // in setListener.
            btn_add.setEnabled(false);
            btn_add.setBackgroundResource(R.mipmap.register_next_normal);
            // Dims the button text to 0x99 alpha over white.
            btn_add.setTextColor(Color.parseColor("#99ffffff"));
        }
    }

    /**
     * Picks the layout by comparing the title with three resource strings and stores that layout's
     * views in the shared fields, so each caller must use those fields only after this returns.
     * The dialog cannot be cancelled by back or an outside touch.
     */
    private AlertDialog getDialog(String title) {
        AlertDialog.Builder elemBuilder = new AlertDialog.Builder(this, R.style.dialog);
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both the add and the edit-number flows pass the add title, so they share one input
        // layout.
        if (getResources().getString(R.string.TelephoneBook_Button_add).equals(title)) {
            v = inflater.inflate(R.layout.add_telephone_dialog, null);
            et_dialog_relation = (EditText) v.findViewById(R.id.et_dialog_relation);
            et_dialog_number = (EditText) v.findViewById(R.id.et_dialog_number);
            btn_register_confirm = (Button) v.findViewById(R.id.btn_register_confirm);
            btn_register_cancel = (Button) v.findViewById(R.id.btn_register_cancel);
        } else if (getResources().getString(R.string.TelephoneBook_Dialog_edit).equals(title)) {
            v = inflater.inflate(R.layout.edit_number_dialog, null);
            tv_edit_number = (TextView) v.findViewById(R.id.tv_edit_number);
            tv_edit_number_title = (TextView) v.findViewById(R.id.tv_edit_number_title);
            tv_edit_number_delete = (TextView) v.findViewById(R.id.tv_edit_number_delete);
            tv_edit_number_cancel = (TextView) v.findViewById(R.id.tv_edit_number_cancel);
        } else if (getResources().getString(R.string.TelephoneBook_Dialog_delete).equals(title)) {
            v = inflater.inflate(R.layout.info_dialog, null);
            tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            et_dialog = (EditText) v.findViewById(R.id.et_dialog);
            tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            // The info layout is reused as a yes/no prompt: the message text is shown and its
            // input box is hidden.
            tv_dialog_content.setVisibility(View.VISIBLE);
            et_dialog.setVisibility(View.GONE);
            tv_dialog_title.setText(getResources().getString(R.string.TelephoneBook_Dialog_hint));
            tv_dialog_content.setText(getResources().getString(R.string.TelephoneBook_Dialog_content));
            btn_register_confirm = (Button) v.findViewById(R.id.btn_register_confirm);
            btn_register_cancel = (Button) v.findViewById(R.id.btn_register_cancel);
        }
        // A placeholder EditText is set on the builder; the real layout replaces the window
        // content after show.
        elemBuilder.setView(new EditText(this));
        elemBuilder.setCancelable(false);
        AlertDialog dialog = elemBuilder.show();
        //利用代码的方式设置自定义的布局
        dialog.getWindow().setContentView(v);
        //拿到当前Dialog的窗口并利用代码的方式设置窗口的宽高
        Window dialogWindow = dialog.getWindow();
        // The window size is changed only after show, once the custom content is in place.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    //获取数据源的方法,在数据源发生改变重新初始化listview,,,
    public void getTelephone() {
        // Device id and token come from the same preferences used for sendCommandModel.
        model = new CommandValueModel();
        model.DeviceId = MyApplication.getSp().getInt("Id", 0);
        model.Token = MyApplication.getSp().getString("AccessToken", "");
        CallBack.sendRequest(Constant.CommandValue, model, new ResultCallback() {
            @Override
            public void success(String result) {
                CommandValueResult commandValueResult = CallBack.getResult(result, CommandValueResult.class);
                if (commandValueResult.State == 0) {
                    //根据&分割
                    split = commandValueResult.CmdValue.split("&");
                    // With fewer than three sections, other is an empty array, so it is non-null
                    // whenever a load has succeeded.
                    if (split.length > 2)
                        other = split[2].split("\\|");
                    else
                        other = new String[0];
                    // getDatas builds the manager and reserved rows and ends with the "other"
                    // heading; the other entries are appended below it.
                    items = getDatas();
                    if (other.length != 0) {
                        //判断分割后的长度,为1时内容显示为空
                        if (other[0].split(",").length == 1) {
                            // The first other entry is type 2 and the later ones are type 1, the
                            // same pattern getDatas uses for the reserved section. A missing
                            // number shows as empty content.
                            items.add(new ListViewItem(2, getHashMapSecondType(other[0].split(",")[0], "")));
                        } else {
                            items.add(new ListViewItem(2, getHashMapSecondType(other[0].split(",")[0], other[0].split(",")[1])));
                        }
                        for (int i = 1; i < other.length; i++)
                            if (other[i].split(",").length == 1)
                                items.add(new ListViewItem(1, getHashMapSecondType(other[i].split(",")[0], "")));
                            else
                                items.add(new ListViewItem(1, getHashMapSecondType(other[i].split(",")[0], other[i].split(",")[1])));
                    }
                    // A new adapter is created for every successful load rather than updating the
                    // old list.
                    adapter = new TelephoneBookAdapter(TelephoneBookActivity.this, items);
                    lv_telrphong_book.setAdapter(adapter);
                }
                // The progress dialog is dismissed whatever the State, but split, other and the
                // list change only on State 0.
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object result) {
                dialogManage.dissmissProgressDialog();
            }
        }, this, dialogManage);
    }

    /**
     * Rows come out in this order: heading (type 0), manager entry, heading, reserved entries,
     * heading. A non-empty manager section must contain a comma, and so must each reserved entry,
     * because field 1 is read directly.
     */
    private ArrayList<ListViewItem> getDatas() {
        items = new ArrayList<>();
        items.add(new ListViewItem(0, getHashMapFirstType(getResources().getString(
                R.string.TelephoneBook_TextView_manager))));
        //判断第一项,如果为空显示XX,如果不为空显示相应内容
        if (!split[0].equals(""))
            items.add(new ListViewItem(2, getHashMapSecondType(split[0].split(",")[0],
                    split[0].split(",")[1])));
        else
            items.add(new ListViewItem(2, getHashMapSecondType(getResources().
                    getString(R.string.TelephoneBook_item), "")));
        // Row 2; the long-press code relies on reserved entries starting at row 3.
        items.add(new ListViewItem(0, getHashMapFirstType(getResources().getString(
                R.string.TelephoneBook_TextView_reserve))));
        // With two or fewer sections present, the reserved part adds no rows, so the "other"
        // heading lands at row 3.
        if (split.length > 1) {
            if (!split[1].equals("")) {
                // The first reserved entry is type 2 and the rest are type 1.
                items.add(new ListViewItem(2, getHashMapSecondType(split[1].split("\\|")[0].split(",")[0],
                        split[1].split("\\|")[0].split(",")[1])));
                for (int i = 1; i < split[1].split("\\|").length; i++) {
                    items.add(new ListViewItem(1, getHashMapSecondType(split[1].split("\\|")[i].split(",")[0],
                            split[1].split("\\|")[i].split(",")[1])));
                }
            }
        }
        items.add(new ListViewItem(0, getHashMapFirstType(getResources().
                getString(R.string.TelephoneBook_TextView_other))));
        return items;
    }

    //first标题
    private HashMap<String, String> getHashMapFirstType(String firstTheme) {
        // Heading rows carry only a "Theme" value.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Theme", firstTheme);
        return hashMap;
    }

    //second标题
    private HashMap<String, String> getHashMapSecondType(String secondTheme, String secondContent) {
        // Entry rows carry "Theme" as the relation and "Content" as the number.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Theme", secondTheme);
        hashMap.put("Content", secondContent);
        return hashMap;
    }

    //进度条
    private void showProgressDialog() {
        // Shows the same loading text as onCreate; the progress dialog is dismissed in
        // sendRequest's success callback.
        dialogManage.showProgressDialog(getResources().getString(R.string.TelephoneBook_Progress_loading));
    }

    @Override
    protected void onDestroy() {
        // No cleanup beyond the superclass.
        super.onDestroy();
    }
}
