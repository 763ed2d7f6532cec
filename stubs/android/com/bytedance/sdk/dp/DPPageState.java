// Stand-in for the closed ByteDance DP content SDK (com.bytedance.sdk.dp): page states of a
// content widget.
package com.bytedance.sdk.dp;

public enum DPPageState {
    RESUME,
    PAUSE
}
