// Stand-in for the mini-game SDK's so install callback (com.bytedance.pangolin.so.InstallStatusCallback).
package com.bytedance.pangolin.so;

public interface InstallStatusCallback {
    void onFailed(int status, String msg);

    void onProgress(int progress, int total);

    void onSuccess(int status);
}
