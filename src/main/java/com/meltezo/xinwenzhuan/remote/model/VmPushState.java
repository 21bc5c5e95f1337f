package com.meltezo.xinwenzhuan.remote.model;

/**
 * Push settings; 1 is on, under the names ChannelApi sends them with.
 */
public class VmPushState extends BaseVm {
    public int isPushWeather;
    public int isPushArticle;

    public boolean isWeatherOn() {
        return isPushWeather == 1;
    }

    public boolean isArticleOn() {
        return isPushArticle == 1;
    }
}
