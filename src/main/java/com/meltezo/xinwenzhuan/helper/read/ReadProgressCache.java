/*
 * Keeps one process-wide store of per-key reading records, plus one progress ratio shared by all
 * keys. Each obtain call registers the key if it is new and recomputes whether that key has hit
 * its limit. isLimitReached then reports that result until the next obtain.
 */
package com.meltezo.xinwenzhuan.helper.read;

import java.util.HashMap;
import java.util.Map;

public class ReadProgressCache {
    private static ReadProgressCache instance;
    /**
     * 用于计算文章的超时时长
     */
    private Map<String, ReadProgress2> progressMap = new HashMap<>();
    /**
     * One ratio shared by every key; the last setRatio wins.
     */
    private float progress;
    private boolean limitReached;

    private ReadProgressCache(String uniqueKey, int type,int timeout) {
        refresh(uniqueKey,type,timeout);
    }

    public static ReadProgressCache obtain(String uniqueKey,int type,int timeout) {
        if (instance == null) {
            instance = new ReadProgressCache(uniqueKey,type,timeout);
        } else {
            instance.refresh(uniqueKey,type,timeout);
        }
        return instance;
    }

    private void refresh(String uniqueKey,int type,int timeout){

        // A revisited key of any type other than 2 or 3 is always treated as finished. A video key
        // counts as finished only after 2 rewards or its timeout, e.g. 150000 ms stored against a
        // 150000 ms timeout.
        if (progressMap.containsKey(uniqueKey)) {
            switch (type) {
                case 2:
                case 3:
                    ReadProgress2 readProgress = progressMap.get(uniqueKey);
                    limitReached = readProgress.pageCount >= 2
                        || readProgress.durationMillis >= timeout;
                    break;
                default:
                    limitReached = true;
                    break;
            }
        } else {
            limitReached = false;
            progressMap.put(uniqueKey, new ReadProgress2());
        }
    }

    public boolean isLimitReached(){
        return limitReached;
    }

    public void setDuration(String uniqueKey,long durationMillis) {
        // The key must already have been registered by obtain; the put stores back the same
        // object.
        ReadProgress2 readProgress = progressMap.get(uniqueKey);
        readProgress.durationMillis = durationMillis;
        progressMap.put(uniqueKey, readProgress);
    }

    public void setPageCount(String uniqueKey,int pageCount) {
        ReadProgress2 readProgress = progressMap.get(uniqueKey);
        readProgress.pageCount = pageCount;
        progressMap.put(uniqueKey, readProgress);
    }

    public ReadProgress2 getProgress(String uniqueKey) {
        return progressMap.get(uniqueKey);
    }

    public float getRatio() {
        return progress;
    }

    public void setRatio(float ratio) {
        this.progress = ratio;
    }
}
