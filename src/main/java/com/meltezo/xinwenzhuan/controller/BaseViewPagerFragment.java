package com.meltezo.xinwenzhuan.controller;

import com.galriria.base.controller.BaseFragment;

/**
 * A page of a ViewPager (or a child) inside another screen: a BaseFragment that is shown as the
 * pager selects it, and whose subclasses extend initView.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {
    @Override
    public void initView() {
    }
}
