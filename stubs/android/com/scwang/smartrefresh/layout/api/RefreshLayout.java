// Replacement for the open-source SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the
// RefreshLayout interface its listeners receive, with only the members the project calls. Not served by
// any registry here.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);
}
