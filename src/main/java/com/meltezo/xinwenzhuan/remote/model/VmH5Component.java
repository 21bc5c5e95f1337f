/*
 * Describes the H5 offline package (download url, md5, version and clear flag) and the page
 * routes, and persists them through Pref under the class name. getStoredOrDefault returns the
 * stored copy or, when none is found, a new instance whose path_router holds the ServerUrls
 * defaults.
 */
package com.meltezo.xinwenzhuan.remote.model;

import com.meltezo.xinwenzhuan.helper.ServerUrls;
import com.galriria.base.helper.Pref;

public class VmH5Component extends BaseVm implements Pref.Rememberable {
    public String url;
    public String md5;

    public String offline_ver;
    public boolean clear_offline;   // 清除本地存储的离线包

    public PathRouter path_router;

    public static class PathRouter extends BaseVm {
        public String taskHall = ServerUrls.getWealHallUrl();
        public String apprentice = ServerUrls.getAcceptApprenticeUrl();
    }

    public Pref.Rememberable save() {
        return Pref.save(this);
    }

    @Override
    public String getKey() {
        return getClass().getName();
    }

    public static VmH5Component getStoredOrDefault() {
        VmH5Component component = Pref.load(VmH5Component.class);
        if (component == null) {
            component = new VmH5Component();
            // Only this fallback builds a PathRouter; a stored instance keeps whatever path_router
            // it was saved with.
            component.path_router = new PathRouter();
        }
        return component;
    }
}
