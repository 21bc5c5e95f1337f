// Stand-in for the Cheetah game SDK's app settings com.cmcm.cmgame.gamedata.a (not served; named a_2 as its callers write it).
package com.cmcm.cmgame.gamedata;

public class a_2 {
    String appId;
    String appHost;
    a_3 adIds;

    /** Sets the app id. */
    public void a(String appId) {
        this.appId = appId;
    }

    /** Sets the game server's host. */
    public void b(String appHost) {
        this.appHost = appHost;
    }

    /** Sets the ad slot ids the games show ads in. */
    public void a(a_3 adIds) {
        this.adIds = adIds;
    }

    /** The ad slot ids of the games, set one by one (a..e). */
    public static class a_3 {
        final String[] ids = new String[5];

        public void a(String id) {
            ids[0] = id;
        }

        public void b(String id) {
            ids[1] = id;
        }

        public void c(String id) {
            ids[2] = id;
        }

        public void d(String id) {
            ids[3] = id;
        }

        public void e(String id) {
            ids[4] = id;
        }
    }
}
