/*
 * Runs an AMap location request and passes the result to registered callbacks, keeping the last
 * coordinates and city for later reads. The shared instance comes from getInstance. Callers
 * register with addLocationListener and then call startLocation. The client reports back through
 * onLocationChanged, which stores the fix and calls every listener. stopLocation tears the client
 * down, and clearLocationListeners empties the list, because callbacks are not removed after they
 * fire.
 */
package com.meltezo.xinwenzhuan.helper;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class LocationManager implements AMapLocationListener {

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;

    /**
     * Static and shared; only a successful fix overwrites it, so otherwise it keeps its last
     * value, starting as empty.
     */
    public static String city="";

    /**
     * Both stay 0 until the first successful fix, so a failed first request reports 0, 0 to
     * listeners.
     */
    double latitude=0;
    double longitude=0;

    public static interface LocationCallback{
        void onLocationUpdate(double latitude, double longitude);
    }

    /**
     * A plain ArrayList keeps duplicates, so a callback added twice fires twice for each update.
     */
    List<LocationCallback> listeners = new ArrayList<>();



    public void startLocation(){

        try {
            // Any exception while creating or configuring the client is printed and swallowed,
            // which leaves no fix and no listener call.
            locationClient = new AMapLocationClient(App.instance());
            locationClient.setLocationListener(this);
            //设置定位参数
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            locationOption.setNeedAddress(true);
            /**
             * 是否单次定位
             */
            locationOption.setOnceLocation(true);
            /**
             * 设置是否主动扫描wifi
             */
            locationOption.setWifiScan(true);
            /**
             * 设置是否使用模拟位置
             */
            locationOption.setMockEnable(false);
            /**
             * 设置发送定位请求的时间间隔
             */
            locationOption.setInterval(60 * 1000);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }

        catch (Exception ex){

            ex.printStackTrace();
        }
    }

    public void stopLocation(){
        // Teardown runs on the scheduler from RxSchedulers.mainThread(); errors from stopping or
        // destroying are printed and ignored, and the null check turns a repeated stop into a
        // no-op.
        Observable.just(0)
            .subscribeOn(RxSchedulers.mainThread())
            .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) {

                    try {
                        if (locationClient != null) {
                            locationClient.stopLocation();
                            locationClient.onDestroy();
                            locationClient = null;
                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            });

    }

    private LocationManager() {}

    private static class InstanceHolder {
        /**
         * The holder class delays creating the instance until the first getInstance call, and JVM
         * class initialisation makes that creation thread-safe.
         */
        public static LocationManager INSTANCE = new LocationManager();
    }
    public static LocationManager getInstance() {
        return LocationManager.InstanceHolder.INSTANCE;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (null != amapLocation) {
            // An error code of 0 means success; on failure or a null location, listeners are still
            // called, but with the previously stored coordinates.
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功回调信息，设置相关消息
                city=amapLocation.getCity();
                latitude=amapLocation.getLatitude();
                longitude=amapLocation.getLongitude();


                for(LocationCallback listener : listeners){
                    listener.onLocationUpdate(latitude,longitude);
                }

            } else {
                // 显示错误码和错误信息
                Log.e("地图错误", "定位失败, 错误码:" + amapLocation.getErrorCode() + ", 错误信息:"
                        + amapLocation.getErrorInfo());


                for(LocationCallback listener : listeners){
                    listener.onLocationUpdate(latitude,longitude);
                }

            }
        }else{

            for(LocationCallback listener : listeners){
                listener.onLocationUpdate(latitude,longitude);
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void addLocationListener(LocationCallback callback){

        listeners.add(callback);
    }

    public void clearLocationListeners(){

        try {
            if (listeners != null) {
                listeners.clear();
            }
        }
        catch (Exception ex){

            ex.printStackTrace();
        }
    }
}
