/*
 * Holds a page of comments; each Comment builds its own display text. That text covers a fallback
 * name from the user id, names cut to eight characters plus an ellipsis, reply counts, and a
 * colored span for the first reply.
 */
package com.meltezo.xinwenzhuan.remote.model;

import android.text.Spannable;
import android.text.SpannableString;

import com.meltezo.xinwenzhuan.helper.Colors;
import com.galriria.base.StringUtil;
import com.meltezo.xinwenzhuan.helper.SpanBuilder;

import java.util.List;

public class VmComments extends BaseVm {

    public List<Comment> result;

    public static class Comment extends BaseVm {

        public static final int TYPE_NEWS = 0;
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_TO_COMMENT = 2;

        public String id;
        public String name;
        public String img;
        public String date;
        public String content;
        public String replyName;
        public String firstReplyName;
        public String userId;
        public int praiseCount;
        public int commentNum;
        public String firstName;
        public String firstComment;
        public String firstId;

        public boolean isPraised;

        public String getDisplayName() {
            // An empty or null name falls back to the user id, so userId "123" gives "用户ID:123".
            return StringUtil.isEmpty(this.name) ? "用户ID:" + userId : name;
        }

        public String getShortReplyName() {
            // Names over 8 characters keep their first 8 and gain "..."; a name of exactly 8 stays
            // unchanged. replyName must be non-null here.
            return replyName.length() > 8 ? replyName.substring(0, 8).concat("...") : replyName;
        }

        public String getPraiseCountText() {
            return Integer.toString(this.praiseCount);
        }

        public boolean hasFirstComment() {
            return StringUtil.isNotEmpty(getFirstComment());
        }

        /**
         * With a reply target the text is name + "回复" + target + ": ". For example, firstName
         * "Alice" and firstReplyName "Bob" give "Alice回复Bob: ", with gray on positions 0–5 and
         * 7–12, leaving "回复" in the default color. Without a target only the truncated first name
         * is returned, all gray; firstName must be non-null in both cases.
         */
        public Spannable buildFirstCommentSpan() {
            SpannableString span;
            String name = firstName.length() > 8 ? firstName.substring(0, 8).concat("...") : firstName;
            String prefix = name + "回复";
            if (StringUtil.isNotEmpty(firstReplyName)) {
                String replyName = firstReplyName.length() > 8 ? firstReplyName.substring(0, 8).concat("...") : firstReplyName;
                String full = prefix + replyName + ": ";
                span = SpanBuilder.create(full)
                        .setForegroundColor(Colors.COLOR_DARK_GRAY, 0, name.length())
                        .setForegroundColor(Colors.COLOR_DARK_GRAY, prefix.length(), full.length())
                        .build();
            } else {
                span = SpanBuilder.create(name).setForegroundColor(Colors.COLOR_DARK_GRAY, 0, name.length()).build();
            }
            return span;
        }

        public String getFirstComment() {
            return this.firstComment;
        }

        public boolean hasMoreComments() {
            // True only for two or more replies, since a single reply is presumably already shown
            // through the first-comment fields.
            return commentNum > 1;
        }

        public String getViewAllText() {
            // Builds the text inline, for example commentNum 5 gives "查看全部5条回复".
            return "查看全部" + commentNum + "条回复";
        }
    }

}
