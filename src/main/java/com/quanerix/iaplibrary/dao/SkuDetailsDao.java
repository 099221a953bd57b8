package com.quanerix.iaplibrary.dao;

import com.quanerix.iaplibrary.model.SkuDetailsModel;

import java.util.List;

/**
 * Persistence contract for stored product details, keyed by SKU.
 */
public interface SkuDetailsDao {

    List<SkuDetailsModel> getAll();

    /**
     * SkuDetailsDaoImpl returns null when no row has this SKU.
     */
    SkuDetailsModel findBySku(String sku);

    /**
     * Returns the product type stored for the SKU, or null when the SKU has no stored details.
     */
    String getSkuTypeBySku(String sku);

    void insert(SkuDetailsModel skuDetailsModel);
}
