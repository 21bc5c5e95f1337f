/*
 * Lets a developer set a base address for each of seven services and save them. initView fills
 * each input from the Pref value under its key and gives it a hint with its final character
 * tinted. The confirm button writes every non-empty input back under the same key, logs out,
 * finishes the host activity and ends the process, so nothing in memory keeps the old addresses.
 */
package com.meltezo.xinwenzhuan.controller.env;

import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;
import com.galriria.base.StringUtil;
import com.galriria.base.controller.BaseFragment;
import com.galriria.base.helper.Pref;
import com.xubai.taojinhao.R;

public class ConfigureDev extends BaseFragment {

  private EditText apiDev;
  private EditText apiConf;
  private EditText apiAd;
  private EditText apiMall;
  private EditText apiSelfHome;
  private EditText apiComment;
  private EditText apiGame;
  /**
   * Tint applied to the one-character span built into each hint below.
   */
  private int hintColor = Color.parseColor("#FF5645");

  public static ConfigureDev newInstance() {
    return new ConfigureDev();
  }

  @Override
  public int getLayoutId() {
    return R.layout.configure_dev;
  }

  @Override
  public void initView() {
    // Every field follows the same pattern: the stored value becomes the text, and the hint span
    // runs from length minus one to length. For a 30-character hint, only index 29, its last
    // character, gets hintColor.
    apiDev = (EditText) findView(R.id.api_dev);
    apiDev.setText(Pref.getString("api_dev"));
    apiDev.setHint(
        SpanBuilder.create("后端:http://192.168.100.220:8040/").setForegroundColor(hintColor,
            "后端:http://192.168.100.220:8040/".length() - 1,
            "后端:http://192.168.100.220:8040/".length()).build());

    apiConf = (EditText) findView(R.id.api_conf);
    apiConf.setText(Pref.getString("api_conf"));
    apiConf.setHint(
        SpanBuilder.create("配置:http://192.168.100.220:8042/").setForegroundColor(hintColor,
            "配置:http://192.168.100.220:8042/".length() - 1,
            "配置:http://192.168.100.220:8042/".length()).build());

    apiAd = (EditText) findView(R.id.api_ad);
    apiAd.setText(Pref.getString("api_ad"));
    apiAd.setHint(
        SpanBuilder.create("广告:http://192.168.100.220:8080/nap-api/").setForegroundColor(hintColor,
            "广告:http://192.168.100.220:8080/nap-api/".length() - 1,
            "广告:http://192.168.100.220:8080/nap-api/".length()).build());

    apiMall = (EditText) findView(R.id.api_mall);
    apiMall.setText(Pref.getString("api_mall"));
    apiMall.setHint(SpanBuilder.create("商城:http://192.168.100.49/mall/").setForegroundColor(hintColor,
        "商城:http://192.168.100.49/mall/".length() - 1,
        "商城:http://192.168.100.49/mall/".length()).build());

    // The view id and the preference key are spelled differently here. The key "api_aijia" is the
    // one read here and written on confirm, so both places must change together.
    apiSelfHome = (EditText) findView(R.id.api_zijia);
    apiSelfHome.setText(Pref.getString("api_aijia"));
    apiSelfHome.setHint(
        SpanBuilder.create("自家:http://192.168.100.131:9999/").setForegroundColor(hintColor,
            "自家:http://192.168.100.131:9999/".length() - 1,
            "自家:http://192.168.100.131:9999/".length()).build());

    apiComment = (EditText) findView(R.id.api_comment);
    apiComment.setText(Pref.getString("api_comment"));
    apiComment.setHint(
        SpanBuilder.create("评论:http://192.168.100.131:7070/").setForegroundColor(hintColor,
            "评论:http://192.168.100.131:7070/".length() - 1,
            "评论:http://192.168.100.131:7070/".length()).build());

    apiGame = (EditText) findView(R.id.api_game);
    apiGame.setText(Pref.getString("api_game"));
    apiGame.setHint(SpanBuilder.create(
        "游戏:https://www.game.example/flappybird/index_test.html").setForegroundColor(
        hintColor,
        "游戏:https://www.game.example/flappybird/index_test.html".length() - 1,
        "游戏:https://www.game.example/flappybird/index_test.html".length()).build());
    ((TextView) findView(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, ConfigureDev.class);

        // Stores the non-empty entries, then logs out and kills the process.
        saveField(apiDev, "api_dev");
        saveField(apiConf, "api_conf");
        saveField(apiAd, "api_ad");
        saveField(apiMall, "api_mall");
        saveField(apiSelfHome, "api_aijia");
        saveField(apiComment, "api_comment");
        saveField(apiGame, "api_game");
        // All saves run before the logout and the process kill, so the values are written before
        // the process ends.
        App.logout();
        getHostActivity().finish();
        Process.killProcess(Process.myPid());

        CrashTrail.getInstance().onClickEventEnd(view, ConfigureDev.class);
      }
    });
  }

  @Override
  public void onLazyLoad() {

  }

  @Override
  public void refresh() {

  }

  private void saveField(EditText editText, String key) {
    // Empty input is skipped rather than stored, so clearing a field leaves its earlier value in
    // place. This page has no way to remove a key.
    String dev = editText.getEditableText().toString();
    if (StringUtil.isNotEmpty(dev)) {
      Pref.edit().putString(key, dev).commit();
    }
  }
}
