package com.LORRINOR.JinHanBei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.LORRINOR.JinHanBei.activity.AppActivity;

/**
 * Base of every screen fragment. It inflates getLayoutId(), hands the root to initView, and asks
 * its AppActivity to push or pop fragments.
 */
public abstract class BaseFragment extends Fragment {

    //宿主Activity
    protected AppActivity mActivity;

    //获取布局
    protected abstract int getLayoutId();

    //初始化视图
    protected abstract void initView(View view, Bundle savedInstanceState);

    //获取宿主Activity
    protected AppActivity getHoldingActivity() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        return view;
    }

    //添加fragment
    protected void addFragment(BaseFragment fragment) {
        if (fragment != null) {
            getHoldingActivity().addFragment(fragment);
        }
    }

    //移除fragment
    protected void removeFragment() {
        getHoldingActivity().removeFragment();
    }
}
