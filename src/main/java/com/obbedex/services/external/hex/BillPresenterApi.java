package com.obbedex.services.external.hex;

/**
 * 账单页数据加载（BillFragment 调用，RecordListPresenter 实现）
 */
public interface BillPresenterApi {

    /**
     * 首次/重新加载金币记录和订单记录
     */
    void loadInitial();

    /**
     * 切换 tab 时展示已加载的数据，type 0 金币记录，1 订单记录
     */
    void showCachedData(int type);

    /**
     * 加载下一页，type 同上
     */
    void loadMore(int type);
}
