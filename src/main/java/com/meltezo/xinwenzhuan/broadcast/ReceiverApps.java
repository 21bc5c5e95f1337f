package com.meltezo.xinwenzhuan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltezo.xinwenzhuan.model.NewsListView;
import com.meltezo.xinwenzhuan.service.AppActivateService;
import com.galriria.base.ListUtil;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceiverApps extends BroadcastReceiver {

    private static List<NewsListView> downloadTasks = new ArrayList<>();

    public static boolean addTask(NewsListView task) {

        boolean rst = false;
        if (!downloadTasks.contains(task))
            rst = downloadTasks.add(task);

        LogUtils.debug("##== addIDown ", task, " ", downloadTasks.size());
        return rst;
    }

    public static boolean removeTask(NewsListView task) {
        boolean z = downloadTasks.remove(task);
        LogUtils.debug("##== removeIDown ", task, " ", downloadTasks.size());
        return z;
    }

    public static void clearTasks() {
        downloadTasks.clear();
    }

    private NewsListView chooseTask(String packageName) {
        if (!ListUtil.isEmpty(downloadTasks)) {
            for (NewsListView iDown : downloadTasks)
                if (StringUtil.isEqual(iDown.getSubtitle(), packageName))
                    return iDown;
            for (NewsListView iDown : downloadTasks)
                if (iDown.hasMore())
                    return iDown;

            // no match: fall back to the first queued task
            return downloadTasks.get(0);
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {

            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                String packageName = intent.getData().getSchemeSpecificPart();
                LogUtils.debug("##== ReceiverApps ", packageName, " ", this);
                NewsListView iDown = chooseTask(packageName);
                LogUtils.debug("##== chooseIDown ", iDown, " ", downloadTasks.size());
                if (iDown != null) {
                    if (StringUtil.isNotEmpty(iDown.getSubtitle()) && !StringUtil.isEqual(iDown.getSubtitle(), "get_no_package_name")) {
                        if (StringUtil.isEqual(iDown.getSubtitle(), packageName)) {
                            if (iDown.isLoading())
                                AppActivateService.start(iDown);
                            LogUtils.debug("##== 有包 名 安装或替换 包名匹配成功：", packageName);

                        } else {
                            LogUtils.debug("##== 有包名 安装或替换 包名与包名不匹配：", iDown.getSubtitle());
                        }
                    } else {
                        iDown.setSubtitle(packageName);
                        if (iDown.isLoading())
                            AppActivateService.start(iDown);
                        LogUtils.debug("##== 无包名 安装或替换， 设置包名：", packageName);

                    }
                    iDown.showError();
                    removeTask(iDown);
                }
                break;
        }
    }
}
