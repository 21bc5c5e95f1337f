/*
 * Receives progress reports as a single int value.
 */
package com.meltezo.xinwenzhuan.model;

public interface ProgressCallback {

    void onProgress(int progress);
}
