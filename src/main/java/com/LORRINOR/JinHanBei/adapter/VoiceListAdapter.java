/*
 * Shows a chat-style list of voice messages and plays them when a bubble is tapped. Rows with
 * SourceType "4" are right-hand bubbles, "3" are left-hand bubbles and "99" are plain text rows,
 * and each bubble's width grows with its clip length. A tap marks the clip read on the server and
 * starts AsyncTaskGetAudionByName, which picks a local .amr file or the remote URL. Its
 * onPostExecute starts AsyncNoticeVoiceService, which restarts NoticeVoiceService and flags the
 * tapped row as playing. The refresh that follows makes getView give that row an animated
 * background. The click handlers and both tasks communicate through the shared fields Position,
 * fileAudioName and VoiceType.
 */
package com.LORRINOR.JinHanBei.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.back_bin.VoiceModel;
import com.LORRINOR.JinHanBei.send_bin.UpdateFileForReadModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.NoticeVoiceService;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.LORRINOR.JinHanBei.utils.ToolsClass;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

public class VoiceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<VoiceModel> list;
    private ProgressDialogManage progressDialogManage;
    /**
     * Animation of the row currently drawn as playing; it is reassigned by getView and stopped by
     * stopAnimation and by getView when its own view is rebound.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Base name (no extension) of the clip chosen by AsyncTaskGetAudionByName;
     * AsyncNoticeVoiceService reads it to build the local path and the "IdentityID" extra.
     */
    private String fileAudioName = "";
    /**
     * Index of the last tapped row; the lookup task reads it when it runs, not when it was
     * started, and stopAnimation uses it to clear IsPlay.
     */
    private int Position = 0;
    private String IdentityID = "";
    /**
     * 4 means play a local file and 3 means stream FileUrl; it is set by AsyncTaskGetAudionByName
     * and passed as the second task parameter.
     */
    private Integer VoiceType = -1;
    private UpdateFileForReadModel updateFileForReadModel;
    private AsyncTaskGetAudionByName asyncTaskGetAudionByName;
    /**
     * List width used to size bubbles; it stays 0 until updateListView is called, which makes
     * every bubble width 0.
     */
    private int  wdith;
    public VoiceListAdapter(Context context, List<VoiceModel> list) {
        this.mContext = context;
        this.list = list;
        // A task instance exists from the start, so the first tap's cancel call has something to
        // cancel.
        asyncTaskGetAudionByName = new AsyncTaskGetAudionByName();
        updateFileForReadModel = new UpdateFileForReadModel();
        // The token is read at construction and again for each request's fresh model.
        updateFileForReadModel.Token = MyApplication.getSp().getString("AccessToken", "");
        progressDialogManage = new ProgressDialogManage(this.mContext);
    }

    //提供更新数据的方法
    public void updateListView(List<VoiceModel> list,int wdith) {
        // Replaces the backing list and the width together before redrawing, so bubble sizes are
        // recomputed against the new width.
        this.list = list;
        this.wdith = wdith;
        notifyDataSetChanged();//更新数据之后要记得更新UI啊
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 加载布局和数据
        ItemView itemView;
        // View-holder pattern: the child lookups run only when a new row is inflated, and recycled
        // rows reuse the ItemView stored in the tag.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.chat_item_1, null);
            itemView.tv_caht_item_time = (TextView) convertView.findViewById(R.id.tv_caht_item_time);
            itemView.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
            itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
            itemView.ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
            itemView.tv_chat_left = (TextView) convertView.findViewById(R.id.tv_chat_left);
            itemView.tv_chat_right = (TextView) convertView.findViewById(R.id.tv_chat_right);
            itemView.tv_chat_message = (TextView) convertView.findViewById(R.id.tv_chat_message);
            // 装配
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        // SourceType picks which of the three containers is visible; the other two are hidden,
        // because a recycled view may still show another row's layout.
        if (list.get(position).SourceType.equals("4")) {
            itemView.ll_right.setVisibility(View.VISIBLE);
            itemView.ll_left.setVisibility(View.GONE);
            itemView.ll_message.setVisibility(View.GONE);
            // Clamps the clip length in seconds to 1..10; Long must parse as an integer, or
            // Integer.valueOf throws. Lengths 0 and 1 both map to 1.
            int longInt;
            if (Integer.valueOf(list.get(position).Long)>10) {
                longInt = 10;
            }else if (Integer.valueOf(list.get(position).Long)<2) {
                longInt = 1;
            }else {
                longInt = Integer.valueOf(list.get(position).Long);
            }
            ViewGroup.LayoutParams para;
            para = itemView.tv_chat_right.getLayoutParams();
            // Width is one sixteenth of the list width times (length + 3). With wdith 1080 and
            // Long "5" this gives 67 * 8 = 536; "15" is clamped to 67 * 13 = 871, and "1" gives 67
            // * 4 = 268.
            para.width = (wdith/16) * (longInt+3);
            itemView.tv_chat_right.setLayoutParams(para);

            itemView.tv_chat_right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The lookup task reads this row index later from the shared field, not from
                    // the click.
                    Position = position;
                    if (!list.get(position).IsRead) {
                        sendUpdateFileForRead(list.get(position).FileId);
                    }

                    //播放语音
                    try {
                        // Cancels a lookup still pending from an earlier tap, so normally only the
                        // latest tap goes on to start playback; a failure here is ignored.
                        asyncTaskGetAudionByName.cancel(true);
                    }catch (Exception e) {
                    }
                    asyncTaskGetAudionByName = new AsyncTaskGetAudionByName();
                    // The parameter 4 marks a right-hand bubble, for which the task also tries
                    // IdentityID as the local file name.
                    asyncTaskGetAudionByName.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[] { 4 });
                }
            });
            // Shows the length followed by two apostrophes as a seconds mark, e.g. "5''".
            itemView.tv_chat_right.setText(list.get(position).Long+"''");
            // An empty Created hides the timestamp line, so only messages that carry a time show
            // one.
            if (list.get(position).Created.equals("")) {
                itemView.tv_caht_item_time.setVisibility(View.GONE);
            }else {
                itemView.tv_caht_item_time.setVisibility(View.VISIBLE);
                itemView.tv_caht_item_time.setText(list.get(position).Created);
            }
        } else if (list.get(position).SourceType.equals("3")) {
            // Left-hand bubble: same sizing as the right side, but its task gets parameter 3,
            // which only tries FileId as a local name.
            itemView.ll_left.setVisibility(View.VISIBLE);
            itemView.ll_right.setVisibility(View.GONE);
            itemView.ll_message.setVisibility(View.GONE);
            int longInt;
            if (Integer.valueOf(list.get(position).Long)>10) {
                longInt = 10;
            }else if (Integer.valueOf(list.get(position).Long)<2) {
                longInt = 1;
            }else {
                longInt = Integer.valueOf(list.get(position).Long);
            }
            ViewGroup.LayoutParams para;
            para = itemView.tv_chat_left.getLayoutParams();
            para.width = (wdith/16) * (longInt+3);
            itemView.tv_chat_left.setLayoutParams(para);
            itemView.tv_chat_left.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Position = position;
                    if (!list.get(position).IsRead) {
                        sendUpdateFileForRead(list.get(position).FileId);
                    }
                    //播放语音
                    try {
                        asyncTaskGetAudionByName.cancel(true);
                    }catch (Exception e) {
                    }
                    asyncTaskGetAudionByName = new AsyncTaskGetAudionByName();
                    asyncTaskGetAudionByName.executeOnExecutor(Executors.newCachedThreadPool(), new Integer[] { 3 });
                }
            });
            itemView.tv_chat_left.setText(list.get(position).Long+"''");
            if (list.get(position).Created.equals("")) {
                itemView.tv_caht_item_time.setVisibility(View.GONE);
            }else {
                itemView.tv_caht_item_time.setVisibility(View.VISIBLE);
                itemView.tv_caht_item_time.setText(list.get(position).Created);
            }
        } else if (list.get(position).SourceType.equals("99")) {
            // Text rows reuse FileUrl as the message text and have no click handler or playback.
            itemView.ll_message.setVisibility(View.VISIBLE);
            itemView.ll_right.setVisibility(View.GONE);
            itemView.ll_left.setVisibility(View.GONE);
            itemView.tv_chat_message.setText(list.get(position).FileUrl);
            if (list.get(position).Created.equals("")) {
                itemView.tv_caht_item_time.setVisibility(View.GONE);
            }else {
                itemView.tv_caht_item_time.setVisibility(View.VISIBLE);
                itemView.tv_caht_item_time.setText(list.get(position).Created);
            }
        }
        // IsPlay is set by AsyncNoticeVoiceService; the playing row gets an animated background,
        // and the field then points at that row's drawable.
        if (list.get(position).IsPlay) {
            if (list.get(position).SourceType.equals("4")) {
                itemView.tv_chat_right.setBackgroundResource(R.drawable.voice_play_animation);
                animationDrawable = (AnimationDrawable) itemView.tv_chat_right.getBackground();
            }else if(list.get(position).SourceType.equals("3")) {
                itemView.tv_chat_left.setBackgroundResource(R.drawable.voice_play_animation_left);
                animationDrawable = (AnimationDrawable) itemView.tv_chat_left.getBackground();
            }
            // The start happens in onPostExecute, after the current getView call has returned,
            // rather than inside it.
            new AsyncTaskVoiceAnimationPlay().execute();
        }else {
            try {
                // animationDrawable is null until a playing row has been bound, and the exception
                // is swallowed. It is stopped only when this view holds it, so that rebinding
                // other rows leaves the playing row's animation running.
                if (itemView.tv_chat_left.getBackground() == animationDrawable
                        || itemView.tv_chat_right.getBackground() == animationDrawable) {
                    animationDrawable.stop();
                }
            }catch (Exception e) {}
            // Non-playing voice rows get the static last-frame icon, replacing any animation a
            // recycled view still carried.
            if (list.get(position).SourceType.equals("4")) {
                itemView.tv_chat_right.setBackgroundResource(R.drawable.voice_play3_right);
            }else if(list.get(position).SourceType.equals("3")) {
                itemView.tv_chat_left.setBackgroundResource(R.drawable.voice_play3_left);
            }
        }
        return convertView;
    }

    /**
     * Stops the current animation and clears IsPlay on the last tapped row, then redraws; if no
     * row has played yet the null animation throws and the exception is ignored.
     */
    public void stopAnimation() {
        try {
            animationDrawable.stop();
            list.get(Position).IsPlay = false;
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
    //设置此信息已读
    private void sendUpdateFileForRead(final int id) {
        // A fresh model per request carries the current token and this file id.
        updateFileForReadModel = new UpdateFileForReadModel();
        updateFileForReadModel.Token = MyApplication.getSp().getString("AccessToken", "");
        updateFileForReadModel.FileId = id;
        // The request is sent through CallBack; on failure nothing changes and the row stays
        // unread.
        CallBack.sendRequest(Constant.UpdateFileForRead, updateFileForReadModel, new ResultCallback() {

            @Override
            public void success(String returnJson) {
                ReturnMessage message = CallBack.getResult(returnJson, ReturnMessage.class);
                // State 0 is the success code; any other state leaves IsRead false, so the next
                // tap sends the request again.
                if (message.State == 0) {
                    // The row marked read is the one holding the requested file.
                    for (VoiceModel model : list) {
                        if (model.FileId == id) model.IsRead = true;
                    }
                    VoiceListAdapter.this.notifyDataSetChanged();
                }

            }

            @Override
            public void error(Object obj) {
            }
        }, mContext, null);
    }
    /**
     * Reports whether "<name>.amr" exists in the current user's voice directory, which is derived
     * from the stored "Id"; for example name "123" matches only "123.amr".
     */
    private Boolean GetAudionByName(String name) {
        ToolsClass toolsClass = new ToolsClass();
        String voiceDirectoryPath;
        voiceDirectoryPath = toolsClass
                .getVoiceSecondDirectoryPath(MyApplication.getSp().getInt("Id", -1) + "");

        File path = new File(voiceDirectoryPath);

        try {
            // mkdir creates just the last path level; if that fails, listFiles returns null, the
            // loop throws, and the method returns false.
            if (!path.exists()) {
                path.mkdir();
            }
        } catch (Exception e) {
        }

        try {
            // 遍历目录中的文件，查找同名的 .amr 文件
            File[] childFile = path.listFiles();
            for (File file : childFile) {
                if (file.getName().equals(name + ".amr")) {
                    // 音频文件存在，返回true
                    Log.i("mediaPlayer", file.getName());
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Reached when no file matches or when the lookup throws; callers then fall back to the
        // remote URL.
        return false;
    }
    // 创建服务
    class AsyncNoticeVoiceService extends AsyncTask<Integer, Integer, String> {

        /**
         * params[0] is the row index and params[1] the VoiceType from the lookup task.
         */
        @Override
        protected String doInBackground(Integer... params) {
            Intent noticeService = new Intent(mContext,
                    NoticeVoiceService.class);
            // 关掉正在运行的服务
            try {
                // Stopping any running instance first means that starting it below begins the new
                // clip instead of overlapping the old one.
                mContext.stopService(noticeService);
            } catch (Exception e) {
            }
            // Always carries the chosen base name, whether the clip is local or remote.
            noticeService.putExtra("IdentityID", fileAudioName);
            // Type 4 passes the local .amr path built from the user id and fileAudioName, and type
            // 3 passes the row's FileUrl for streaming.
            if (params[1] == 4) {
                Log.e("mediaPlayer", "播放数据:" + fileAudioName);
                noticeService.putExtra("VoiceType", "LocalFile");
                noticeService
                        .putExtra(
                                "URL",
                                new ToolsClass()
                                        .getVoiceFilePath(
                                                MyApplication.getSp().getInt(
                                                        "Id", -1) + "",
                                                fileAudioName));
            } else if (params[1] == 3) {
                Log.e("mediaPlayer", "播放数据:" + list.get(params[0]).FileUrl);
                noticeService.putExtra("VoiceType", "URL");
                noticeService.putExtra("URL", list.get(params[0]).FileUrl);
            }
            Log.e("mediaPlayer", "开启服务播放:");
            mContext.startService(noticeService);

            // Exactly one row, the one being played, ends with IsPlay true; this is the flag
            // getView uses to animate it.
            for (int i = 0; i < list.size(); i++) {
                if (i == params[0]) {
                    list.get(i).IsPlay = true;
                } else {
                    list.get(i).IsPlay = false;
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so getView sees the new IsPlay flags and starts the
            // animation.
            VoiceListAdapter.this.notifyDataSetChanged();
        }

    }
    /**
     * Has no background work; it only exists to run onPostExecute on the UI thread after the
     * current binding pass.
     */
    class AsyncTaskVoiceAnimationPlay extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Stopping before starting makes the animation restart from its first frame even
                // if it was already running.
                animationDrawable.stop();
                animationDrawable.start();
            }catch (Exception e) {
            }

        }

    }
    /**
     * Decides which clip to play for the row in Position, setting fileAudioName and VoiceType for
     * AsyncNoticeVoiceService.
     */
    class AsyncTaskGetAudionByName extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            Log.e("mediaPlayer", "播放声音");
            // Right-hand rows try the IdentityID name first and then the FileId name; if neither
            // file exists, VoiceType 3 switches to the row's URL.
            if (params[0] == 4) {
                IdentityID = list.get(Position).IdentityID;
                if (GetAudionByName(IdentityID)) {
                    fileAudioName = IdentityID;
                    VoiceType = 4;
                } else if (GetAudionByName(list.get(Position).FileId + "")) {
                    fileAudioName = list.get(Position).FileId + "";
                    VoiceType = 4;
                } else {
                    fileAudioName = list.get(Position).FileId + "";
                    VoiceType = 3;
                }
            } else {
                // Left-hand rows only look for "<FileId>.amr" locally.
                fileAudioName = list.get(Position).FileId + "";
                if (GetAudionByName(fileAudioName)) {
                    VoiceType = 4;
                } else {
                    VoiceType = 3;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Passes the Position value at this moment, which belongs to the latest tap if another
            // tap came in during the lookup.
            new AsyncNoticeVoiceService().executeOnExecutor(Executors.newCachedThreadPool(), new Integer[] {
                    Position, VoiceType });

        }

    }

    /**
     * Holds the child views of one inflated row, so getView does not call findViewById again on
     * recycled rows.
     */
    static final class ItemView {
        LinearLayout  ll_left;
        LinearLayout  ll_right;
        LinearLayout  ll_message;
        TextView tv_caht_item_time;
        TextView tv_chat_left;
        TextView tv_chat_right;
        TextView tv_chat_message;
    }
}
