/*
 * Gives named shortcuts that post fixed string codes on the default EventBus, so subscribers
 * elsewhere can react to navigation, tab and login signals. Each shortcut calls postEvent, which
 * posts the bare String. postStringEvent instead wraps the code in StringEvent, so it reaches
 * handlers that take StringEvent rather than String. ControllerEvent is a plain holder for a
 * ControllerState and an optional tag, for subscribers of that type.
 */
package com.meltezo.xinwenzhuan.helper;

import com.galriria.base.controller.ControllerState;

import org.greenrobot.eventbus.EventBus;

public class EventHelper {

    public static void loginSuccess(){
        // Subscribers match these codes as exact strings, so the mixed upper and lower case
        // spellings across these methods must be kept as they are.
        postEvent("LOGIN_SUCCESS");
    }

    public static void closeLockScreenNewsDetail(){
        postEvent("close_lock_screen_news_detail_activity");
    }

    public static void closeNotificationNews(){
        postEvent("close_notification_news");
    }

    public static void openFeed(){
        postEvent("open_feed");
    }

    public static void openMiniVideo(){
        postEvent("open_mini_video");
    }

    public static void openHotArticle(){
        postEvent("open_hot_article");
    }

    public static void openMaster(){
        postEvent("open_master");
    }

    public static void openStock(){
        postEvent("open_stock");
    }

    public static void openTask(){
        postEvent("open_task");
    }

    public static void openSearch(){
        postEvent("open_search");
    }

    public static void hideHomeTabStockTip(){
        postEvent("HIDE_HOME_TAB_STOCK_TIP");
    }

    public static void hideHomeTabTaskPointer(){
        postEvent("HIDE_HOME_TAB_TASK_POINTER");
    }

    public static void showWalletRedBag(){
        postEvent("SHOW_WALLET_RED_BAG");
    }

    public static void postEvent(String code){
        // Posting a String reaches only subscribers whose event parameter accepts a String, and
        // each subscriber's thread mode decides which thread handles it.
        EventBus.getDefault().post(code);
    }

    public static void refreshTaskPointer() {
        postEvent("REFRESH_TASK_POINTER");
    }

    public static void openWallet() {
        postEvent("OPEN_WALLET");
    }

    public static void showDig(){
        postEvent("DIG_SHOW");
    }

    public static void hideDig() {
        postEvent("DIG_HIDE");
    }

    public static void postStringEvent(String code) {
        EventBus.getDefault().post(new StringEvent(code));
    }

    public static void openBox() {
        postEvent("open_box");
    }

    public static void getStock() {
        postEvent("get_stock");
    }

    public static class StringEvent {
        private String text;
        public StringEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class ControllerEvent {
        private ControllerState controller;
        private String tag;

        public ControllerEvent(ControllerState controller) {
            // The one-argument form leaves the tag null, so subscribers must allow a missing tag.
            this(controller, null);
        }

        public ControllerEvent(ControllerState controller, String tag) {
            this.controller = controller;
            this.tag = tag;
        }

        public ControllerState getController() {
            return controller;
        }

        public String getTag() {
            return tag;
        }
    }

}
