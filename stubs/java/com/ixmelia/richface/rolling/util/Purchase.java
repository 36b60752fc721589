/*
 * Stand-in for the Play billing helper: a purchase. The billing stand-in never makes one; only a
 * test's own call can.
 */
package com.ixmelia.richface.rolling.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
