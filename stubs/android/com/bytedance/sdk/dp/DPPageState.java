// Stand-in for the closed ByteDance DP content SDK (com.bytedance.sdk.dp): page states of a content
// widget. The stand-in widget reports none, so no state is named here.
package com.bytedance.sdk.dp;

public enum DPPageState {
}
