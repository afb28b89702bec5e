// Stand-in for the news SDK's widget parameters (com.bytedance.sdk.dp.DPWidgetNewsParams): the
// fields the news detail page reads.
package com.bytedance.sdk.dp;

public class DPWidgetNewsParams {
    public IDPNewsListener mListener;
    public IDPAdListener mAdListener;
    public String mNewsFirstAdCodeId;
    public String mNewsSecondAdCodeId;
    public String mRelatedAdCodeId;
}
