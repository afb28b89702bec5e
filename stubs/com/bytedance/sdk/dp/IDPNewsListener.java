// Stand-in for the news SDK's widget listener (com.bytedance.sdk.dp.IDPNewsListener): the detail
// page's enter, read-percent and exit reports.
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPNewsListener {
    public void onDPNewsDetailEnter(Map<String, Object> map) {
    }

    public void onDPNewsOtherA(Map<String, Object> map) {
    }

    public void onDPNewsDetailExit(Map<String, Object> map) {
    }
}
