/*
 * Declares storage operations on PurchaseModel records: lookups by SKU or purchase token, single
 * and bulk inserts, deletes that take a type string, and setting an acknowledged flag by token.
 */
package com.quanerix.iaplibrary.dao;

import com.quanerix.iaplibrary.model.PurchaseModel;

import java.util.List;

public interface PurchaseDao {

    List<PurchaseModel> getAll();

    List<PurchaseModel> loadAllBySkus(String[] skus);

    void deleteMultipleRowsOnNotInSkuArray(String[] skus, String type);

    void deleteAll(String type);

    PurchaseModel findByPurchaseToken(String purchaseToken);

    PurchaseModel findBySku(String sku);

    void updateAcknowledged(String purchaseToken, boolean acknowledged);

    void insertAll(PurchaseModel... users);

    void insert(PurchaseModel user);

    void delete(PurchaseModel user);

}
