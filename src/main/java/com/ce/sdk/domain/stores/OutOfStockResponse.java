/*
 * Wraps a list of out-of-stock item strings with a getter and setter. It is neither Parcelable nor
 * marked to ignore unknown JSON properties.
 */
package com.ce.sdk.domain.stores;

import java.util.List;

public class OutOfStockResponse {

    private List<String> outOfStockItemList;

    /**
     * @return the outOfStockItemList
     */
    public List<String> getOutOfStockItemList() {
        return outOfStockItemList;
    }

    /**
     * @param outOfStockItemList the outOfStockItemList to set
     */
    public void setOutOfStockItemList(List<String> outOfStockItemList) {
        this.outOfStockItemList = outOfStockItemList;
    }

}
