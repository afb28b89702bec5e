// Stand-in for the news SDK's ad listener (com.bytedance.sdk.dp.IDPAdListener): the stand-in ads
// report nothing to it.
package com.bytedance.sdk.dp;

public abstract class IDPAdListener {
}
