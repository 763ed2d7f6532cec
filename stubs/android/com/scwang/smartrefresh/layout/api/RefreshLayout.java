// Replacement for the open-source SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the
// RefreshLayout type under which the layout hands itself to its listeners. The project calls nothing
// through it, so it declares no members. Not served by any registry here.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
