/*
 * Shows pictures for the stored IMEI in a RecyclerView, with pull-to-refresh, load-more and a
 * multi-select delete mode. initView fills one GetPictureModel with the stored IMEI and token,
 * wires the listeners through setListener, and loads from today through sendRequest. Every picture
 * request reuses that model and changes only MinDate. Pull-to-refresh sets MinDate from today's
 * date parts with offset -2, and load-more uses a dateStr cursor with offset 3; both hand their
 * items to the adapter's addData. The title button first enters edit mode, then sends a delete for
 * the ids stored under "FileIds", after which the list is reloaded.
 */
package com.LORRINOR.JinHanBei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LORRINOR.JinHanBei.R;
import com.LORRINOR.JinHanBei.adapter.AlbumAdapter;
import com.LORRINOR.JinHanBei.back_bin.GetPictureItemResult;
import com.LORRINOR.JinHanBei.back_bin.GetPictureResult;
import com.LORRINOR.JinHanBei.back_bin.ReturnMessage;
import com.LORRINOR.JinHanBei.send_bin.DeletepictureByIdsModel;
import com.LORRINOR.JinHanBei.send_bin.GetPictureModel;
import com.LORRINOR.JinHanBei.utils.CallBack;
import com.LORRINOR.JinHanBei.utils.Constant;
import com.LORRINOR.JinHanBei.utils.MyApplication;
import com.LORRINOR.JinHanBei.utils.ProgressDialogManage;
import com.LORRINOR.JinHanBei.utils.ResultCallback;
import com.LORRINOR.JinHanBei.utils.ToolsClass;
import com.LORRINOR.JinHanBei.weight.LoadingRefreshView;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 相册页面
 */

public class AlbumFragment extends BaseFragment {
    /**
     * Built anew on each delete tap.
     */
    private DeletepictureByIdsModel deleteModel;
    private TextView tv_title;
    private ImageView iv_title_back;
    private Button btn_title_next;
    private Button btn_cancel;
    private Button btn_select;
    private AlbumAdapter adapter;
    private RecyclerView rv_album;
    private Context context;

    /**
     * The cancel and select-all row; visible only in edit mode.
     */
    private RelativeLayout ll_buttons;
    //获取图片请求模型
    private GetPictureModel model;
    /**
     * Loaded picture items. The title button enters edit mode only while this list is non-empty,
     * and load-more appends to it.
     */
    private List<GetPictureItemResult> Items;

    /**
     * Shared by all requests here; sendRequest's success dismisses it.
     */
    private ProgressDialogManage dialogManage;
    /**
     * Cursor for load-more. It is kept between pulls, so each load steps on from the previous date
     * rather than from today; a full reload clears it.
     */
    private String dateStr = null;

    /**
     * True while not editing, when the title button enters edit mode. False while editing, when
     * the same button deletes.
     */
    private boolean isEdit = true;
    //刷新框架
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Year, Month and xiaLaDay are set by getData(), which setListener calls before the refresh
     * listener can fire.
     */
    private int Year;
    private int Month;
    private int xiaLaDay;
    /**
     * True while the select button offers check-all; each tap flips it and calls adapter.checkAll.
     */
    private boolean isSelect = true;


    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    //获取布局
    @Override
    protected int getLayoutId() {
        return R.layout.album_fragment;
    }


    //初始化视图
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        context = getActivity();
        dialogManage = new ProgressDialogManage(context);

        model = new GetPictureModel();
        model.Imei = MyApplication.getSp().getString("IMEI", "");
        model.Token = MyApplication.getSp().getString("AccessToken", "");
        // Today as the first MinDate; sendRequest sets it again before each full load.
        model.MinDate = ToolsClass.getStringToday();

        //初始化视图
        iv_title_back = (ImageView) view.findViewById(R.id.iv_title_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        btn_title_next = (Button) view.findViewById(R.id.btn_title_next);
        rv_album = (RecyclerView) view.findViewById(R.id.rv_album);
        //编辑按钮
        ll_buttons = (RelativeLayout) view.findViewById(R.id.ll_buttons);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_select = (Button) view.findViewById(R.id.btn_select);
        //下拉刷新框架
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        //设置文字
        btn_select.setText(context.getResources().getString(R.string.Box_Album_check_all));
        tv_title.setText(context.getResources().getString(R.string.Box_album));
        btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);
        btn_title_next.setText(context.getResources().getString(R.string.Box_Dialog_title));
        //设置点击事件
        setListener();
        // Set before the first load, so the title button can test its size before any reply.
        Items = new ArrayList<>();
        //发送请求，获取数据
        sendRequest();
        // Header for pull-to-refresh and footer for load-more; 0xff745D5C is an opaque ARGB text
        // colour.
        LoadingRefreshView headerView = new LoadingRefreshView(context);
        headerView.setArrowResource(R.drawable.arrow);
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(context);
        refreshLayout.setBottomView(loadingView);
        // Shown after the first request is sent; sendRequest's success callback dismisses it.
        dialogManage.showProgressDialog(context.getResources().getString(R.string.app_Loding));

    }

    private void sendRequest() {
        // A full reload starts again from today, whatever a refresh or load-more left in MinDate.
        model.MinDate = ToolsClass.getStringToday();
        dateStr = null;
        //发送post请求
        CallBack.sendRequest(Constant.GetPicture, model, new ResultCallback() {
            @Override
            public void success(String o) {
                GetPictureResult result = CallBack.getResult(o, GetPictureResult.class);
                // Both branches replace the adapter, which drops any rows added by refresh or
                // load-more. A nonzero State shows an empty list, while Items still takes
                // result.Items.
                if (result.State == 0) {
                    adapter = new AlbumAdapter(result.Items, context);
                    rv_album.setAdapter(adapter);
                    rv_album.setLayoutManager(new LinearLayoutManager(context));
                    Items = result.Items;
                } else {
                    adapter = new AlbumAdapter(new ArrayList<GetPictureItemResult>(), context);
                    rv_album.setAdapter(adapter);
                    rv_album.setLayoutManager(new LinearLayoutManager(context));
                    Items = result.Items;
                }
                // A reload while editing (e.g. on resume) keeps the new adapter in edit mode.
                if (!isEdit) {
                    adapter.showEdit();
                }
                dialogManage.dissmissProgressDialog();
            }

            @Override
            public void error(Object o) {
                // With no list yet, an empty one lets a later pull-to-refresh or load-more fill it.
                if (adapter == null) {
                    adapter = new AlbumAdapter(new ArrayList<GetPictureItemResult>(), context);
                    rv_album.setAdapter(adapter);
                    rv_album.setLayoutManager(new LinearLayoutManager(context));
                }
            }
        }, context,dialogManage);
    }

    private void setListener() {
        //返回的点击事件
        iv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFragment();
            }
        });

        btn_title_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Edit mode needs at least one loaded item; with none, only a toast is shown.
                if (isEdit) {
                    if (Items.size() > 0) {
                        ll_buttons.setVisibility(View.VISIBLE);
                        // Shrinks the title button to a 50 by 50 pixel delete icon; showEdit
                        // restores 120 by 60 and the text.
                        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(50,50);
                        btn_title_next.setLayoutParams(btnParams);
                        btn_title_next.setText("");
                        btn_title_next.setBackgroundResource(R.drawable.delete);
                        adapter.showEdit();
                        isEdit = false;
                    }else {
                        Toast.makeText(context, R.string.Box_Album_no_data, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // While editing, a tap deletes the selected pictures instead.
                    if (adapter != null) {
                        sendDelete();


                    }
                }
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves edit mode without deleting anything.
                showEdit();
            }
        });

        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label names the next action: after check-all it offers uncheck-all, and
                // after uncheck-all it offers check-all again.
                if (isSelect) {
                    btn_select.setText(context.getResources().getString(R.string.Box_Album_check_all_no));
                    isSelect = false;
                }else {
                    btn_select.setText(context.getResources().getString(R.string.Box_Album_check_all));
                    isSelect = true;
                }
                // Called on every tap, in step with the label change above.
                adapter.checkAll();
            }
        });


        // Sets Year, Month and xiaLaDay before the refresh listener is attached; the returned
        // string is not used here.
        getData();
        //下拉与上拉
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //下拉刷新
                model.MinDate = ToolsClass.getDateStr(Year + "-" + Month + "-" + xiaLaDay, -2) + " " + "00:00:00";
                CallBack.sendRequest(Constant.GetPicture, model, new ResultCallback() {
                    @Override
                    public void success(String o) {
                        GetPictureResult result = CallBack.getResult(o, GetPictureResult.class);
                        // Refresh passes only this reply's items to addData, while load-more
                        // passes the whole accumulated Items.
                        if (result.State == 0) {
                            Items = result.Items;
                            adapter.addData(Items);
                        }else {
                            Toast.makeText(context, R.string.Box_Album_preserve_data, Toast.LENGTH_SHORT).show();
                        }
                        // finishRefreshing runs on both success and error, so the refresh ends
                        // either way.
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void error(Object o) {
                        refreshLayout.finishRefreshing();
                    }
                }, context, dialogManage);

            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                //向上拉加载更多数据
                if (dateStr != null) {
                    // The first load-more after a full reload starts from today's date with offset
                    // 3. Each later one applies offset 3 to the previous cursor.
                    dateStr = ToolsClass.getDateStr(dateStr, 3);
                } else {
                    dateStr = ToolsClass.getDateStr(getData(), 3);
                }
                // The time is fixed at midnight, as in the refresh request.
                model.MinDate = dateStr + " 00:00:00";
                shangLa();
            }
        });
    }

    /**
     * Returns to normal mode; called by cancel and after a successful delete. It calls
     * adapter.showEdit, the same call used to enter edit mode.
     */
    private void showEdit() {
        isEdit = true;
        ll_buttons.setVisibility(View.INVISIBLE);
        adapter.showEdit();
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(120,60);
        btn_title_next.setLayoutParams(btnParams);
        btn_title_next.setText(context.getResources().getString(R.string.Box_Dialog_title));
        btn_title_next.setBackgroundResource(R.mipmap.register_next_pressed);
    }

    /**
     * Load-more request that uses the MinDate set in onLoadMore. Its items are appended to Items,
     * and the whole list goes to addData.
     */
    public void shangLa() {
        CallBack.sendRequest(Constant.GetPicture, model, new ResultCallback() {
            @Override
            public void success(String o) {
                GetPictureResult result = CallBack.getResult(o, GetPictureResult.class);
                if (result.State == 0) {

                    Items.addAll(result.Items);
                    adapter.addData(Items);
                }else {
                    Toast.makeText(context, R.string.Box_Album_preserve_data, Toast.LENGTH_SHORT).show();
                }
                // Ends the load-more on both success and error.
                refreshLayout.finishLoadmore();
            }

            @Override
            public void error(Object o) {
                refreshLayout.finishLoadmore();
            }
        }, context, dialogManage);
    }

    private void sendDelete() {
        deleteModel = new DeletepictureByIdsModel();
        // Selected ids come from the "FileIds" preference. An empty value shows a toast and sends
        // no request.
        if (!TextUtils.isEmpty(MyApplication.getSp().getString("FileIds",""))) {
            deleteModel.FileIds = MyApplication.getSp().getString("FileIds", "");
            deleteModel.IMEIs = MyApplication.getSp().getString("IMEI", "");
            deleteModel.Token = MyApplication.getSp().getString("AccessToken", "");
            CallBack.sendRequest(Constant.DeletepictureByIds, deleteModel, new ResultCallback() {
                @Override
                public void success(String o) {
                    ReturnMessage result = CallBack.getResult(o, ReturnMessage.class);
                    if (result.State == 0) {
                        Toast.makeText(context, R.string.Box_Album_delete_success, Toast.LENGTH_SHORT).show();
                        // Leaves edit mode before reloading, so the reload's success does not
                        // switch the new adapter into edit mode.
                        showEdit();
                        sendRequest();
                    } else {
                        Toast.makeText(context, R.string.Box_Toast_delete_safe_lose, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void error(Object o) {

                }
            }, context, dialogManage);
        }else {
            Toast.makeText(context, R.string.Box_Album_delete_toast, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns today's date as yyyy-MM-dd. As a side effect it sets Year, Month and xiaLaDay for
     * pull-to-refresh.
     */
    public String getData() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String format = sdf.format(curDate);
        String[] split = format.split("-");
        // Integer.valueOf drops leading zeros, so "07" becomes 7.
        Year = Integer.valueOf(split[0]);
        Month = Integer.valueOf(split[1]);
        xiaLaDay = Integer.valueOf(split[2]);
        return format;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is set only in a load callback, so this reloads only after the first load has
        // answered or failed.
        if (adapter!=null) {
            sendRequest();
        }
    }
}
