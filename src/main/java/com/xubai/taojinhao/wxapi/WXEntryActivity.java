package com.xubai.taojinhao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WeChat starts this activity (by its fixed name, <package>.wxapi.WXEntryActivity) to deliver the
 * answer to a login, bind or share request. It shows nothing: the answer goes to every screen
 * that is registered as a handler, then the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The app's WeChat app id (not in the code base). */
    private static final String WX_APP_ID = "WX_APP_ID";

    /** A copy-on-write list, so a handler may remove itself while it is being called. */
    private static final List<IWXAPIEventHandler> handlers = new CopyOnWriteArrayList<>();

    private IWXAPI api;

    /**
     * Registering a handler twice keeps one entry, so it is called once per answer.
     */
    public static void addEventHandler(IWXAPIEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void removeEventHandler(IWXAPIEventHandler handler) {
        handlers.remove(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        for (IWXAPIEventHandler handler : handlers) {
            handler.onReq(baseReq);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        for (IWXAPIEventHandler handler : handlers) {
            handler.onResp(baseResp);
        }
        finish();
    }
}
