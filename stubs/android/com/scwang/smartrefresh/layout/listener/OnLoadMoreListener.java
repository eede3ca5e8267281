// Stand-in for SmartRefreshLayout 1.x's OnLoadMoreListener (served by no registry): called on a pull-up.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
