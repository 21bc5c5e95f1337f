package com.meltezo.xinwenzhuan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltezo.xinwenzhuan.application.App;
import com.meltezo.xinwenzhuan.helper.EventLogger;
import com.galriria.base.StringUtil;

/**
 * 接收个推 获得的 用户唯一标识符 GIUID
 */
public class GInsight extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.getui.gis.action.qJ44k1iUIZ9yE2120l3Rp".equals(intent.getAction())){

            String id =  intent.getStringExtra("giuid");

            if(StringUtil.isNotEmpty(id) && StringUtil.isNotEmpty(App.userId())){

                EventLogger.logGetGiuid(id);

            }
        }
    }
}
