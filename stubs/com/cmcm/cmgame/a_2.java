// Stand-in for the Cheetah game SDK's entry class com.cmcm.cmgame.a (not served; named a_2, with its facade b_4, as its callers write them).
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class a_2 {

    /** The SDK facade: init, the player's account and the game-event callback. */
    public static final class b_4 {
        static Application application;
        static com.cmcm.cmgame.gamedata.a_2 settings;
        static d_2 imageLoader;
        static boolean debug;
        static b_2 callback;

        /** Starts the SDK with the app's settings and its image loader. */
        public static void a(Application app, com.cmcm.cmgame.gamedata.a_2 gameSettings, d_2 loader, boolean isDebug) {
            application = app;
            settings = gameSettings;
            imageLoader = loader;
            debug = isDebug;
        }

        /** Prepares the player's account: a guest id made once and kept on the device. Needs init first. */
        public static void b() {
            if (application == null) return;
            SharedPreferences prefs = application.getSharedPreferences("cmgame_sdk", Context.MODE_PRIVATE);
            if (!prefs.contains("account")) prefs.edit().putString("account", UUID.randomUUID().toString()).apply();
        }

        /** Sets the callback that the games report their events to. */
        public static void a(b_2 gameCallback) {
            callback = gameCallback;
        }
    }
}
