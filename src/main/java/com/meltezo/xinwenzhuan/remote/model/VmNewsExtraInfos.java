package com.meltezo.xinwenzhuan.remote.model;

/**
 * Per-article state for the detail page: favourite, comment count.
 */
public class VmNewsExtraInfos extends BaseVm {
    public boolean isCollect;
    public int commentNum;
    public Info info;

    private transient boolean disliked;

    public boolean isDisliked() {
        return disliked;
    }

    public void markDisliked() {
        disliked = true;
    }

    /**
     * The user's favourite record of the article.
     */
    public static class Info extends BaseVm {
        public String id;
    }
}
