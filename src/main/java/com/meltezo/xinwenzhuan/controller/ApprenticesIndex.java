package com.meltezo.xinwenzhuan.controller;

import com.meltezo.xinwenzhuan.helper.Helpers;
import com.galriria.base.helper.Pref;

public class ApprenticesIndex extends BrowserTXW {

    public static ApprenticesIndex newInstance(String url) {
        ApprenticesIndex frag = new ApprenticesIndex();
        frag.url = url;
        return frag;
    }


    @Override
    public void initView(){
        super.initView();
        getTitleBar().setTitle("好友列表");
        Pref.edit().putBoolean(Helpers.PrefKeys.apprenticeOpenKey(), true).apply();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onLazyLoad() {

    }
}
