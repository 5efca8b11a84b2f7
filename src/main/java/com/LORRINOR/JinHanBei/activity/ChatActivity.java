/*
 * Runs a voice chat screen: it shows a paged list of voice clips for a device, records
 * push-to-talk clips of up to about ten seconds, uploads them as Base64 text and can clear the
 * server history. onCreate fills reusable request models from shared preferences and loads the
 * first page into voiceModelList, the one list that the adapter and every callback share. Pressing
 * the record button starts a MediaRecorder and a Timer whose ticks go through the Handler.
 * Releasing the button, or the countdown reaching zero, stops the recorder and starts the upload.
 * A receiver registered in onResume and unregistered in onPause handles playback-end and push
 * broadcasts.
 */
package com.LORRINOR.JinHanBei.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.adapter.VoiceListAdapter;
import com.LORRINOR.JinHanBei.back_bin.GetVoiceResult;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.back_bin.VoiceFileListByTimeResult;
import com.LORRINOR.JinHanBei.back_bin.VoiceModel;
import com.LORRINOR.JinHanBei.send_bin.DeleteExceptionModel;
import com.LORRINOR.JinHanBei.send_bin.DeleteFileByIdsModel;
import com.LORRINOR.JinHanBei.send_bin.VoiceFileListByTimeModel;
import com.LORRINOR.JinHanBei.send_bin.VoiceFilesModel;
import com.LORRINOR.JinHanBei.send_bin.VoiceUploadModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.NoticeVoiceService;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.LORRINOR.JinHanBei.utils.ServiceSubclass;
import com.LORRINOR.JinHanBei.utils.ToolsClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks only for the title back button and the clear button, switching on the view id.
 * The record button uses its own touch listener instead.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_title;
    private Button btn_chat_press, btn_clean;
    private ImageView iv_title_back, iv_chat_gif;
    private Context context;
    private ListView mPullRefreshListView;
    private Timer timer;
    private TimerTask task;
    /**
     * Built once in onCreate and reused for every list request; only pageNo and pageCount change
     * between calls.
     */
    private VoiceFileListByTimeModel voiceFileListByTimeModel;
    private VoiceUploadModel voiceUploadModel;
    /**
     * The one list shared with the adapter. Older pages are inserted at index 0, while uploaded
     * and pushed clips are appended at the end, so the newest clip is the last row.
     */
    private ArrayList<VoiceModel> voiceModelList;
    private SharedPreferences globalVariablesp;
    private ProgressDialogManage progressDialogManage;
    private VoiceListAdapter voiceListAdapter;
    /**
     * recLen counts down from 10 and recordLeng counts up from 0, one step per timer tick. Both
     * are changed on the Timer thread and read on the main thread, so they are volatile.
     */
    private volatile int DeviceID = -1, recLen = 10, wdith, recordLeng = 0;
    private NoticeVoiceServiceEnd_Receiver noticeVoiceServiceEnd_Receiver;
    private IntentFilter filter;
    private VoiceFilesModel voiceFilesModel;
    /**
     * filePath is overwritten: setView points it at the first-level voice directory and each
     * startAudio points it at the per-device subdirectory.
     */
    private String filePath, fileAudioName;
    private File dir;
    /**
     * When true, the next list update scrolls to the last row. It starts true so the first page
     * load lands at the bottom, and later page loads keep the scroll position.
     */
    private Boolean showButtom = true;
    private MediaRecorder mediaRecorder;
    private File fileAudio;
    private AnimationDrawable animationDrawable;
    private String base64YingPin;
    /**
     * PageNo is the next page to request and PageCount is the page size; PageNo only advances when
     * a page comes back with items.
     */
    private int PageNo = 1, PageCount = 10;
    /**
     * The record touch handler only acts while this equals the empty string. It is not reassigned
     * in this class.
     */
    private String OrderMark = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Permissions are requested only when ToolsClass.getSystemVersion() returns true, using
        // request code 1.
        if (ToolsClass.getSystemVersion()) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_FORMAT_FILESYSTEMS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, perms, 1);
        }
        context = this;
        progressDialogManage = new ProgressDialogManage(context);
        // Reads the same "Id" preference as UserId. It names the per-device recording subdirectory
        // in startAudio.
        DeviceID = MyApplication.getSp().getInt("Id", -1);
        globalVariablesp = MyApplication.getSp();
        voiceUploadModel = new VoiceUploadModel();
        voiceUploadModel.Token = globalVariablesp.getString("AccessToken", "");
        voiceUploadModel.SerialNumber = globalVariablesp.getString("IMEI", "");
        voiceUploadModel.UserId = globalVariablesp.getInt("Id", -1);
        voiceModelList = new ArrayList<>();
        voiceFileListByTimeModel = new VoiceFileListByTimeModel();
        voiceFileListByTimeModel.UserId = globalVariablesp.getInt("Id", -1);
        voiceFileListByTimeModel.Token = globalVariablesp.getString("AccessToken", "");
        //如果有选择设备
        if (globalVariablesp.getString("PushIMEI", "").equals("")) {
            voiceFileListByTimeModel.Imei = globalVariablesp.getString("IMEI", "");
        } else {
            // A chosen device's IMEI is used only for fetching the list. Uploads and clearing
            // always use the "IMEI" preference.
            voiceFileListByTimeModel.Imei = globalVariablesp.getString("PushIMEI", "");
        }
        filter = new IntentFilter();             //意图过滤器
        filter.addAction(Constant.NoticeVoiceService_End);  //更新滑动list布局
        filter.addAction(Constant.VoicePush_Action);
        // Created here but registered only in onResume and unregistered in onPause, so broadcasts
        // are handled only while the screen is in the foreground.
        noticeVoiceServiceEnd_Receiver = new NoticeVoiceServiceEnd_Receiver();

        voiceFilesModel = new VoiceFilesModel();
        voiceFilesModel.Token = globalVariablesp.getString("AccessToken", "");

        setView();
        setListener();
        sendVoiceFileListByTime();
        // The dialog is shown after the request is queued. The success callback dismisses it.
        progressDialogManage.showProgressDialog(context.getResources().getString(R.string.app_Loding));
    }

    //加载数据
    private void sendVoiceFileListByTime() {
        try {
            // Blocks the calling thread for 300 ms before the request and ignores interruption;
            // onCreate and sendDeleteMessage call this on the main thread.
            Thread.sleep(300);
        } catch (InterruptedException e) {
        }
        voiceFileListByTimeModel.pageNo = PageNo;
        voiceFileListByTimeModel.pageCount = PageCount;
        CallBack.sendRequest(Constant.VoiceFileListByTime, voiceFileListByTimeModel, new ResultCallback() {
            @Override
            public void success(String success) {
                VoiceFileListByTimeResult result = CallBack.getResult(success, VoiceFileListByTimeResult.class);
                if (result.State == 0) {
                    // Page 1 replaces the list. Later pages are inserted at index 0 above what is
                    // shown. For example, after page 1 returns ten items PageNo becomes 2, and
                    // page 2's items go in above them.
                    if (PageNo == 1) {
                        voiceModelList.clear();
                    }
                    voiceModelList.addAll(0, result.Items);
                    // The width is read here, after layout, and cached in wdith for every later
                    // updateListView call. Until the first successful load it is still 0.
                    wdith = mPullRefreshListView.getWidth();
                    voiceListAdapter.updateListView(voiceModelList, wdith);
                    if (showButtom) {
                        mPullRefreshListView.setSelection(voiceModelList.size() - 1);
                        showButtom = false;
                    }
                    // An empty page leaves PageNo unchanged, so the next call asks for the same
                    // page again.
                    if (result.Items.size() > 0) {
                        PageNo++;
                    }
                }
                // Runs whether or not State is 0. The error callback here does nothing itself.
                progressDialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {
            }
        }, ChatActivity.this, progressDialogManage);
    }

    //上传发送录音
    private void sendVoiceUpload() {
        // Duration in timer ticks, as a string. base64YingPin must already hold the encoded clip,
        // which shangchuang sets just before calling this.
        voiceUploadModel.Long = "" + recordLeng;
        voiceUploadModel.IdentityID = "1";
        voiceUploadModel.Command = base64YingPin;
        voiceUploadModel.VoiceTime = ToolsClass.getCurrentTime();
        CallBack.sendRequest(Constant.VoiceUpload, voiceUploadModel, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result = CallBack.getResult(success, ReturnMessage.class);
                if (result.State == 0) {
                    // On success a local entry is appended rather than reloading the page.
                    // IdentityID holds the file name without ".amr", which the playback-end
                    // receiver matches against.
                    VoiceModel voiceModel = new VoiceModel();
                    voiceModel.IdentityID = fileAudioName;
                    voiceModel.Long = "" + recordLeng;
                    voiceModel.Created = new ToolsClass().getCurrentTime();
                    voiceModel.IsRead = true;
                    voiceModel.UserId = globalVariablesp.getInt("Id", -1);
                    voiceModel.Avatar = globalVariablesp.getString("UserHeadImage", "");
                    voiceModelList.add(voiceModel);
                    voiceListAdapter.updateListView(voiceModelList, wdith);
                    // Setting the flag just before the check means each successful upload scrolls
                    // to the new last row.
                    showButtom = true;
                    if (showButtom) {
                        mPullRefreshListView.setSelection(voiceModelList.size() - 1);
                        showButtom = false;
                    }
                }
                progressDialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object error) {
            }
        }, context, progressDialogManage);
    }

    private void setListener() {
        iv_title_back.setOnClickListener(this);
        btn_clean.setOnClickListener(this);
    }

    private void setView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        // The title bar's generic next button serves as the clear-history button.
        btn_clean = (Button) findViewById(R.id.btn_title_next);
        btn_chat_press = (Button) findViewById(R.id.btn_chat_press);
        btn_clean.setBackgroundResource(R.drawable.chat_clean);
        btn_clean.setText(getResources().getString(R.string.Chat_Button_clean));
        tv_title.setText(getResources().getString(R.string.Chat_TextView_title));
        iv_chat_gif = (ImageView) findViewById(R.id.iv_chat_gif);

        //录音之前创建本地目录
        filePath = ToolsClass.getVoiceFirstDirectoryPath();
        dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        mPullRefreshListView = (ListView) findViewById(R.id.pull_refresh_list);
        voiceListAdapter = new VoiceListAdapter(ChatActivity.this, voiceModelList);
        mPullRefreshListView.setAdapter(voiceListAdapter);
        //滚动事件监听
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback rebuilds the visible rows. This listener does not load
                // more pages.
                voiceListAdapter.notifyDataSetChanged();
            }
        });

        //录音操作
        btn_chat_press.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (OrderMark.equals("")) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            iv_chat_gif.setVisibility(View.VISIBLE);
                            // The image's drawable must be an AnimationDrawable, or this cast
                            // throws.
                            animationDrawable = (AnimationDrawable) iv_chat_gif.getDrawable();
                            animationDrawable.start();
                            // Counters reset on each press. The first timer tick runs at once, so
                            // recLen reads 9 almost right away.
                            recLen = 10;
                            recordLeng = 0;
                            startAudio();
                            break;
                        case MotionEvent.ACTION_UP:
                            //只用当recLen不等于进去时的初始值才停止录音
                            if (recLen != 10) {
                                iv_chat_gif.setVisibility(View.GONE);
                                animationDrawable = (AnimationDrawable) iv_chat_gif.getDrawable();
                                animationDrawable.stop();
                                // When recLen is already 0, the handler's message stops the
                                // recorder and uploads, so nothing more runs here.
                                if (recLen > 0) {
                                    try {
                                        // The timer is cancelled before the recorder stops so no
                                        // late tick reaches the handler. The catch also covers a
                                        // null timer.
                                        timer.cancel();
                                        task.cancel();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    stopAudion();
                                    // Resetting to 10 makes any further ACTION_UP for this press
                                    // do nothing, because of the check above.
                                    recLen = 10;
                                    shangchuang(fileAudio);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the Button still gets its normal
                // pressed and click handling.
                return false;
            }
        });
    }

    //录制上传录音
    private void shangchuang(File file) {
        // The limit is in timer ticks. With ticks at 0, 1, 2 and 3 s, a release at 0.5 s gives
        // recordLeng 1 and shows the too-short toast, while a release at 3.5 s gives 4 and
        // uploads.
        if (recordLeng < 2) {
            Toast.makeText(context, context.getResources().getString(R.string.Message_SoundRecordings_Short), Toast.LENGTH_SHORT).show();
        } else {
            // fileAudio is only set after prepare and start succeed. If they failed, it is null.
            if (file != null && file.isFile()) {
                // The whole clip is read into one Base64 string held in a field, which
                // sendVoiceUpload reads.
                base64YingPin = new ToolsClass().VoiceToBase64String(file);
                sendVoiceUpload();
                // The progress dialog opens after the request is queued and closes in the success
                // callback.
                progressDialogManage.showProgressDialog(context.getString(R.string.app_Loding));
            }
        }
    }

    //结束录音
    private void stopAudion() {
        // The null check lets onDestroy call this when no recording is active.
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded.
                // Either way the recorder is released and the field is nulled, so the next
                // recording builds a new recorder.
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    //开启录音
    private void startAudio() {
        //录音之前创建本地目录
        filePath = ToolsClass.getVoiceSecondDirectoryPath(DeviceID + "");
        // Recordings for each device go into their own subdirectory named from DeviceID.
        dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            // Cancels any earlier timer. On the first press the fields are null and the exception
            // is ignored.
            timer.cancel();
            task.cancel();
        } catch (Exception e) {
        }
        timer = new Timer();
        // Each tick runs on the Timer thread. It only updates the counters and posts what = 10, so
        // all UI work happens in the Handler on the main thread.
        task = new TimerTask() {
            public void run() {
                recLen--;
                recordLeng++;
                Message message = new Message();
                message.what = 10;
                handler.sendMessage(message);
            }
        };
        // Ticks run at 0, 1, 2 … 9 s, so recLen reaches 0 on the tenth tick, about nine seconds
        // after the press, with recordLeng at 10.
        timer.schedule(task, 0, 1000);
        //创建文件名字和路径
        fileAudioName = new ToolsClass().getStringToday() + "-" + Build.SERIAL;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(filePath + "/" + fileAudioName + ".amr");
        fileAudio = null;
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            fileAudio = new File(filePath + "/" + fileAudioName + ".amr");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.btn_title_next:
                // show() runs before setContentView, and the inflated layout then replaces the
                // window's content.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog);
                View v = LayoutInflater.from(this).inflate(R.layout.info_dialog, null);
                final AlertDialog dialog = builder.show();
                dialog.getWindow().setContentView(v);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                DisplayMetrics d = getResources().getDisplayMetrics();
                // Dialog width is 85% of the screen width. For example, 1080 px gives 918 px.
                lp.width = (int) (d.widthPixels * 0.85);
                dialogWindow.setAttributes(lp);
                TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
                EditText et_dialog = (EditText) v.findViewById(R.id.et_dialog);
                TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
                Button btn_register_confirm = (Button) v.findViewById(R.id.btn_register_confirm);
                Button btn_register_cancel = (Button) v.findViewById(R.id.btn_register_cancel);

                // The shared info_dialog layout is reused as a plain confirmation: the input field
                // is hidden and the message is shown.
                et_dialog.setVisibility(View.GONE);
                tv_dialog_content.setVisibility(View.VISIBLE);

                tv_dialog_title.setText(getResources().getString(R.string.Chat_Button_clean));
                tv_dialog_content.setText(getResources().getString(R.string.Chat_Dailog_content));

                btn_register_cancel.setOnClickListener(new View.OnClickListener() //取消
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btn_register_confirm.setOnClickListener(new View.OnClickListener() //确认
                {
                    @Override
                    public void onClick(View v) {
                        sendDelete();
                        dialog.dismiss();
                        // This progress dialog stays open until sendDeleteMessage succeeds and
                        // dismisses it.
                        progressDialogManage.showProgressDialog(context.getString(R.string.app_Loding));
                    }
                });
                break;
            default:
                break;
        }
    }

    //服务器端数据的清空
    private void sendDelete() {
        // First of two clear steps. Only when its State is 0 does the second request run.
        DeleteFileByIdsModel model = new DeleteFileByIdsModel();
        model.IMEIs = globalVariablesp.getString("IMEI", "");
        model.Token = globalVariablesp.getString("AccessToken", "");
        CallBack.sendRequest(Constant.DeleteFileByIds, model, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result = CallBack.getResult(success, ReturnMessage.class);
                if (result.State == 0) {
                    sendDeleteMessage();
                }
            }

            @Override
            public void error(Object error) {
            }
        }, context, progressDialogManage);
    }

    //服务器端数据的清空
    private void sendDeleteMessage() {
        // Second clear step. On success it reloads the list and empties the local copy.
        DeleteExceptionModel deleteExceptionModel = new DeleteExceptionModel();
        deleteExceptionModel.IMEIs = globalVariablesp.getString("IMEI", "");
        deleteExceptionModel.Token = globalVariablesp.getString("AccessToken", "");
        CallBack.sendRequest(Constant.DeleteException, deleteExceptionModel, new ResultCallback() {
            @Override
            public void success(String success) {
                ReturnMessage result = CallBack.getResult(success, ReturnMessage.class);
                if (result.State == 0) {
                    // The reload goes out first, after its 300 ms sleep, and the list is emptied
                    // right after. The reload's items arrive later and are added to the empty
                    // list.
                    sendVoiceFileListByTime();
                    voiceModelList.clear();
                    voiceListAdapter.updateListView(voiceModelList, wdith);
                    voiceListAdapter.notifyDataSetChanged();
                    progressDialogManage.dissmissProgressDialog();
                }
            }

            @Override
            public void error(Object error) {
            }
        }, context, progressDialogManage);
    }

    //手表推送，通过接口拿到录音
    private void sendGetVoice(VoiceFilesModel voiceFilesModel) {
        // Fetches the single pushed clip named by voiceFilesModel.FileId and appends it as the
        // newest row.
        CallBack.sendRequest(Constant.GetVoice, voiceFilesModel, new ResultCallback() {
            @Override
            public void success(String success) {
                GetVoiceResult result = CallBack.getResult(success, GetVoiceResult.class);
                if (result.State == 0) {
                    voiceModelList.addAll(result.Items);
                    voiceListAdapter.updateListView(voiceModelList, wdith);
                    showButtom = true;
                    if (showButtom) {
                        mPullRefreshListView.setSelection(voiceModelList.size() - 1);//listView底部
                        showButtom = false;
                    }
                }

            }

            @Override
            public void error(Object error) {

            }
        }, context, progressDialogManage);
    }

    /**
     * Created during field initialization on the main thread, so it handles timer messages there.
     * Only what = 10 is acted on, and only once the countdown hits zero.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10:
                    if (recLen == 0) {
                        // The maximum length was reached while the button was still held, so
                        // recording stops and uploads here.
                        Toast.makeText(context, R.string.Message_SoundRecordings_Long, Toast.LENGTH_SHORT).show();
                        try {
                            timer.cancel();
                            task.cancel();
                            stopAudion();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reset before uploading so the later ACTION_UP sees 10 and skips its own
                        // stop and upload.
                        recLen = 10;
                        Log.e("yoyo", "消息机制");
                        shangchuang(fileAudio);
                        iv_chat_gif.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        unregisterReceiver(noticeVoiceServiceEnd_Receiver);//关闭注册广播
        try {
            Intent intent = new Intent(context, NoticeVoiceService.class);
            context.stopService(intent);
        } catch (Exception e) {
        }
        // Stops any playback animation the adapter is running for list rows.
        voiceListAdapter.stopAnimation();
        try {
            // Cancels a countdown still running when the screen is paused.
            timer.cancel();
            task.cancel();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        //注册广播接受通知语音广播通知手机界面改变
        registerReceiver(noticeVoiceServiceEnd_Receiver, filter);//注册广播
        super.onResume();
    }

    /**
     * activity销毁时停止服务
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放资源
        stopAudion();
        // Stops ServiceSubclass, which is separate from the NoticeVoiceService stopped in onPause.
        Intent intent = new Intent(ChatActivity.this, ServiceSubclass.class);
        stopService(intent);
    }

    //手表推送的广播
    public class NoticeVoiceServiceEnd_Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Clears IsPlay on the first entry whose FileId, as a string, or whose IdentityID
            // equals the VoiceIdentityID extra. Server items match by FileId, and clips added
            // locally after upload match by IdentityID.
            if (action.equals(Constant.NoticeVoiceService_End)) {
                Log.i("mediaPlayer", "VoiceURL=" + intent.getStringExtra("VoiceIdentityID"));
                for (int i = 0; i < voiceModelList.size(); i++) {
                    VoiceModel voiceModel = voiceModelList.get(i);
                    if (intent.getStringExtra("VoiceIdentityID").equals(voiceModel.FileId + "")) {
                        voiceModel.IsPlay = false;
                        voiceModelList.set(i, voiceModel);
                        Log.i("mediaPlayer", "SameVoiceURL=" + intent.getStringExtra("VoiceURL"));
                        break;
                    } else if (voiceModel.IdentityID.equals(intent.getStringExtra("VoiceIdentityID"))) {
                        voiceModel.IsPlay = false;
                        voiceModelList.set(i, voiceModel);
                        Log.i("mediaPlayer", "SameVoiceURL=" + intent.getStringExtra("VoiceURL"));
                        break;
                    }
                }
                voiceListAdapter.updateListView(voiceModelList, wdith);
            } else if (action.equals(Constant.VoicePush_Action)) {
                // A push is handled only when its DeviceID extra equals the stored "Id". Both
                // default to 0.
                if (intent.getIntExtra("DeviceID", 0) == globalVariablesp.getInt("Id", 0)) {
                    // Reuses the shared model, whose Token was set in onCreate. Only FileId
                    // changes per push.
                    voiceFilesModel.FileId = intent.getIntExtra("FileID", 0);
                    sendGetVoice(voiceFilesModel);
                }
            }
        }
    }
}
