// Replacement for the open-source SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the listener
// told when the user pulls to refresh. Not served by any registry here.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
