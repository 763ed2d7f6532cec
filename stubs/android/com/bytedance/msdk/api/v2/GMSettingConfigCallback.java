// Stand-in for the closed GroMore SDK (com.bytedance.msdk): told when the mediation config has
// arrived.
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
