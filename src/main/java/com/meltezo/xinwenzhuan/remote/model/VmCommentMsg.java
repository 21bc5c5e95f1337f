package com.meltezo.xinwenzhuan.remote.model;

public class VmCommentMsg extends BaseVm {

    /**
     * A praise of one of the user's comments.
     */
    public static class CommentMsg extends BaseVm {
        public String uName;
        public String uIcon;
        public String content;
        public String createTime;
        public String topicId;
        public String topic;

        public String getTopicText() {
            return topic;
        }
    }
}
