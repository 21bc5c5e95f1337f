package com.meltezo.xinwenzhuan.remote.model;

/**
 * Whole response body of credit/goldCost (no BaseResponse around it). code 0 is a reward,
 * 1000 and 1001 the anonymous reward and the anonymous limit, 60003 a stale signature: result
 * then carries the server time to sign the single retry with.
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

    public boolean needsRetry() {
        return code == TIMESTAMP;
    }

    public static class Result extends BaseVm {
        /**
         * Server time in seconds.
         */
        public long time;

        public long getTime() {
            return time;
        }
    }
}
