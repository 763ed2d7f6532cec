// Stand-in for the closed ByteDance DP content SDK (com.bytedance.sdk.dp): makes content widgets.
package com.bytedance.sdk.dp;

public interface IDPWidgetFactory {
    IDPWidget createDraw(DPWidgetDrawParams params);
}
