/*
 * Ties an in-app product to a SKU and a title, all three in final fields. The product is read
 * directly within the package, and the SKU and title through getters.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.inappbilling.InAppProduct;

final class ProductInfo {
    final InAppProduct product;
    private final String sku;
    private final String title;

    public ProductInfo(String vSku, String vTitle, InAppProduct vProduct) {
        this.sku = vSku;
        this.title = vTitle;
        this.product = vProduct;
    }

    public final String getSku() {
        return this.sku;
    }

    public final String getTitle() {
        return this.title;
    }
}
