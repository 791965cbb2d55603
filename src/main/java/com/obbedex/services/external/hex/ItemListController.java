/*
 * Defines what a view must offer to show, refresh and select a list of orders.
 */
package com.obbedex.services.external.hex;

import java.util.List;

interface ItemListController
{
    void clear2();

    boolean isAttached();

    void refresh();

    void setItems(List<OrderInfo2> list, int i);

    void setSelectedIndex(int i);
}
