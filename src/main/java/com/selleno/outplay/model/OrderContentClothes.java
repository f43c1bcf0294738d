/*
 * Pairs one CommodityInfo item with a quantity; the no-argument constructor leaves the item null
 * and count 0.
 */
package com.selleno.outplay.model;

import com.selleno.outplay.table.CommodityInfo;

public class OrderContentClothes {
    public CommodityInfo choiceClothes;
    public int count;// 数量

    public OrderContentClothes(CommodityInfo choiceClothes, int count) {
        super();
        this.choiceClothes = choiceClothes;
        this.count = count;
    }

    public OrderContentClothes() {
        super();
    }

}
