package com.LORRINOR.JinHanBei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list kept by reference: changes the caller makes to that list show after
 * notifyDataSetChanged. Subclasses only implement getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> data;
    private LayoutInflater inflater;

    public MyBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    //替换数据并刷新
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
