package com.meltezo.xinwenzhuan.remote.model;

public class VmWeather extends BaseVm {
    public String date;
    public String city;
    public String temperature;
    public String condName;
    public String qlty;

    public String getDateCity() {
        return date + " " + city;
    }
}
