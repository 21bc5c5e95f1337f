package com.meltezo.xinwenzhuan.callback;

public interface CompletionCallback {
    void onComplete();
}
