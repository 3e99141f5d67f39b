/*
 * Base for fragments that inflate a layout chosen by the subclass, let the subclass set up its
 * views, and load data lazily at most once. Three flags gate the load: isPrepared is set after
 * inflation, isVisible follows setUserVisibleHint (as a ViewPager sends it), and hasLoadedOnce
 * blocks repeat loads. Both onCreateView and the visible hint call lazyLoad, so loadData runs on
 * whichever of the two comes last, in either order. A user-hidden flag can hold back one visible
 * hint.
 */
package com.melnodex.duonewslib.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.Logger;

public abstract class BaseFragment extends Fragment {
    public boolean isPrepared;
    /**
     * Never reset here, so loadData runs at most once per instance unless a subclass clears this
     * flag.
     */
    public boolean hasLoadedOnce;
    protected String tag;
    protected int position;
    protected View rootView;
    protected Activity activity;
    protected boolean isVisible;
    protected boolean isHiddenByUser;

    protected abstract void initViews();

    protected abstract void loadData();

    @LayoutRes
    protected abstract int getLayoutId();


    public BaseFragment() {
        tag = this.getClass().getSimpleName();
        isVisible = false;
    }


    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public int getPosition() {
        return position;
    }


    /**
     * 如果是与ViewPager一起使用，调用的是setUserVisibleHint
     */
    protected void lazyLoad() {
        Logger.debug(tag, "lazyLoad:, isPrepared:" + isPrepared + " , isVisible:" + isVisible + " , mHasLoadedOnce:" + hasLoadedOnce);
        // Example: a hint of true before onCreateView finds isPrepared false, so nothing loads.
        // onCreateView then sets isPrepared, and its own call here loads the data.
        if (isPrepared && isVisible && !hasLoadedOnce) {
            hasLoadedOnce = true;
            loadData();
        }
    }

    /**
     * 用户可见时执行的操作
     */
    protected void onUserVisible() {
        lazyLoad();
    }

    protected void onUserInvisible() {
    }

    public BaseFragment setPositionAndTag(int position, String tag) {
        this.position = position;
        this.tag = tag;
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHiddenByUser(boolean isHiddenByUser) {
        this.isHiddenByUser = isHiddenByUser;
    }


    public void showToast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other Context would throw
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "onCreateView");
        // Inflated without a parent. initViews runs before isPrepared is set, so the subclass's
        // findView calls already see this rootView.
        rootView = inflater.inflate(this.getLayoutId(), null);
        if (rootView != null) {
            initViews();
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            isPrepared = true;
            //初始化的时候去加载数据
            lazyLoad();
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 配合ViewPager使用
     *
     * @param isVisibleToUser 是否显示
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fragment counts as visible only if the hint is true and no user hide is pending;
        // otherwise onUserInvisible runs, even when the hint is true.
        if (getUserVisibleHint() && !isHiddenByUser) {
            isVisible = true;
            onUserVisible();
        } else {
            isVisible = false;
            onUserInvisible();
        }
        // Cleared only after the check above, so one user hide holds back just a single visible
        // hint.
        if (isVisibleToUser) {
            isHiddenByUser = false;
        }
    }

}
