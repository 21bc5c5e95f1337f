/*
 * Shows three health-service shortcuts and, on a click, opens a partner login page in a health
 * browser on the owning tab. onChildClick builds a small JSON object holding the user id and the
 * current time and encrypts it. It then chooses a partner code by view id, logs the click, and
 * puts the encoded key and the code into the login URL.
 */
package com.meltezo.xinwenzhuan.viewholder.feed;

import android.view.View;
import android.view.ViewGroup;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.controller.BrowserHealth;
import com.meltezo.xinwenzhuan.controller.TabBase;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.meltezo.xinwenzhuan.utils.CryptoUtil;
import com.galriria.base.helper.GsonUtils;
import com.galriria.base.proguard.Keep;
import com.galriria.base.view.RecyclerView;
import com.xubai.taojinhao.R;

import java.util.Locale;

public class HealthVH extends RecyclerView.RecyclerViewHolder {

    private TabBase tab;

    public HealthVH(ViewGroup parent, int layout_id, TabBase tab) {
        super(parent, layout_id);
        this.tab = tab;
    }

    @Override
    public void findViews() {
        findView(R.id.registration).setOnClickListener(this);
        findView(R.id.disease_query).setOnClickListener(this);
        findView(R.id.q_and_a).setOnClickListener(this);
    }

    @Override
    public void bind(final int position) {

    }

    @Override
    public void onChildClick(int position, int layoutId, View view) {

        String partner = "";
        String enKey = "";
        // The key is rebuilt on each click, so its timestamp is the time of that click.
        String json = GsonUtils.getGson().toJson(new EnKey());
        try {
            // On failure the stack trace is printed and the page is still opened.
            enKey = CryptoUtil.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (view.getId()) {
            case R.id.registration:
                partner = "yygh";
                EventLogger.logClick("新闻赚钱页","问诊挂号");
                break;
            case R.id.disease_query:
                partner = "jib";
                EventLogger.logClick("新闻赚钱页","疾病查询");
                break;
            case R.id.q_and_a:
                partner = "ask";
                EventLogger.logClick("新闻赚钱页","有问必答");
                break;
            default:
                break;
        }

        String url = "https://passport.xywy.com/partner/partner_login_sp?enkey=%s&pname=taoxinwen&sname=%s";
        // The encrypted text is passed through CryptoUtil.Encoder before it goes into the query,
        // and the partner code fills the second placeholder.
        url = String.format(Locale.CHINA, url, CryptoUtil.Encoder.encode(enKey.getBytes()), partner);
        BrowserHealth browser = BrowserHealth.newInstance(url);
        tab.open(browser);
    }

    /**
     * Both fields are read when the object is created, so puid and timestamp reflect the moment of
     * the click; Gson turns the field names into the JSON keys.
     */
    private static class EnKey implements Keep {
        public String puid = App.userId();
        public String timestamp = System.currentTimeMillis() + "";
    }
}
