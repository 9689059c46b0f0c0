/*
 * Base for fragments hosted by a BaseActivity. onCreateView inflates the layout from
 * setLayoutResouceId, then calls initView, initData and initClick in that order, so views exist
 * before data fills them and listeners come last.
 */
package com.solrinex.wk.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        mActivity = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(setLayoutResouceId(), container, false);
        initView(mRootView);
        initData();
        initClick();
        return mRootView;
    }

    protected abstract int setLayoutResouceId();

    protected abstract void initView(View mRootView);

    protected abstract void initData();

    protected abstract void initClick();

    /**
     * Works only once onCreateView has set mRootView, that is from initView onward.
     */
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void toastWk(String str) {
        mActivity.toastWk(str);
    }
}
