package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body of credit/goldCost (no BaseResponse around it). code 0 is a reward,
 * 1000 and 1001 the anonymous reward and the anonymous limit, 60003 a stale signature: result
 * then carries the server time to sign the single retry with. 70017 and 71105 mean already
 * received.
 */
public class VmCredit extends BaseVm {
    static final int SUCCESS = 0;
    static final int ANONYMOUS_SUCCESS = 1000;
    static final int ANONYMOUS_LIMIT = 1001;
    static final int TIMESTAMP = 60003;

    public int code;
    public String message;
    public Result result;

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isAnonymousSuccess() {
        return code == ANONYMOUS_SUCCESS;
    }

    public boolean isAnonymousFailure() {
        return code == ANONYMOUS_LIMIT;
    }

    public boolean isAlreadyReceived() {
        return code == 70017 || code == 71105;
    }

    public boolean needsRetry() {
        return code == TIMESTAMP;
    }

    // The screens call the checks above under these names as well.
    public boolean isCredited() { return isSuccess(); }
    public boolean isGuestReward() { return isAnonymousSuccess(); }
    public boolean isGuestLimit() { return isAnonymousFailure(); }
    public boolean isRewarded() { return isAnonymousSuccess() || isAnonymousFailure(); }
    public boolean canRetry() { return needsRetry(); }
    public boolean isRetryable() { return needsRetry(); }
    public boolean needRetry() { return needsRetry(); }
    public boolean shouldRetry() { return needsRetry(); }

    public static class Result extends BaseVm {
        /**
         * Server time in seconds.
         */
        public long time;

        public long getTime() {
            return time;
        }

        // The screens read the same value under these names.
        public long getValue() { return time; }
        public long getRetryKey() { return time; }
        public long getToken() { return time; }
        public long getResultId() { return time; }
        public long getParam() { return time; }
        public int getAdType() { return (int) time; }
    }
}
