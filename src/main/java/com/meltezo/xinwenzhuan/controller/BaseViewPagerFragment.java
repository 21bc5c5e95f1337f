package com.meltezo.xinwenzhuan.controller;

import com.galriria.base.controller.BaseFragment;

/**
 * A page of a tab or pager host (favourites, messages, the app-task tabs), shown as a child of
 * the host screen. Its view setup goes in initView, where subclasses first call super.initView().
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    @Override
    public void initView() {
    }
}
