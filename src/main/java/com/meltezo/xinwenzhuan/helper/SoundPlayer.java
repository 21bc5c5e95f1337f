/*
 * Plays short sound effects through one static SoundPool; init must run before any sound is
 * requested, since it creates the pool and its load listener. Each resource is loaded on its first
 * request and its sample id cached in loadedSounds. That first request is played by the
 * load-complete listener once loading ends; later requests play the cached id directly on a
 * background task. Only playCoin checks the soundEnabled flag, which init reads from preferences
 * and setSoundEnabled writes back.
 */
package com.meltezo.xinwenzhuan.helper;

import android.media.SoundPool;
import android.util.SparseIntArray;

import com.meltezo.xinwenzhuan.application.App;
import com.galriria.base.helper.AsyncTaskUtil;
import com.galriria.base.helper.BackgroundTask;
import com.galriria.base.helper.LogUtils;
import com.galriria.base.helper.Pref;
import com.xubai.taojinhao.R;

public class SoundPlayer {
    private static SoundPool soundPool;
    /**
     * Maps a raw resource id to its SoundPool sample id; 0 means not loaded yet.
     */
    private static SparseIntArray loadedSounds = new SparseIntArray();
    /**
     * Defaults to true when the preference was never set.
     */
    private static boolean soundEnabled;

    public static void init() {
        soundEnabled = Pref.getBoolean("soundEffect", true);

        // Up to 10 streams may play at once.
        soundPool = new SoundPool(10, 1, 5);
        // A sample loaded on first use is played once its load completes.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Status 0 means the load succeeded; a failed load is not played.
                if (status == 0) {
                    // Plays at full volume on both channels, with priority 0, no loop and normal
                    // rate.
                    pool.play(sampleId, 1, 1, 0, 0, 1);
                }
            }
        });
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        // Persisted so that the next init picks up the choice.
        Pref.edit().putBoolean("soundEffect", enabled).apply();
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void playCoin() {
        if (soundEnabled) {
            playSound(R.raw.snd_pushs_coins1);
        }
    }

    public static void release() {
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void playExchange() {
        playSound(R.raw.exchange);
    }

    // sounds are loaded on first use and cached by resource id
    public static void playSound(final int soundResId) {
        AsyncTaskUtil.execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                try {
                    int soundId = loadedSounds.get(soundResId, 0);
                    LogUtils.log("playSound", new Object[]{"soundId=" + soundId});
                    if (soundId == 0) {
                        synchronized ("lock") {
                            // Checked again inside the lock, so two tasks requesting the same new
                            // resource load it only once.
                            soundId = loadedSounds.get(soundResId, 0);
                            if (soundId == 0) {
                                // load returns the id at once but completes asynchronously;
                                // caching the id right away makes later requests play it instead
                                // of loading again.
                                soundId = soundPool.load(App.instance(), soundResId, 1);
                                loadedSounds.put(soundResId, soundId);
                                // Played by the load-complete listener set in init.
                                return;
                            }
                        }
                    }

                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
