/*
 * Stores and reads product details in the sku_details table. Every read goes through query, which
 * turns each row into a SkuDetailsModel using column indexes that follow the projection order;
 * findBySku and getSkuTypeBySku build on it. Unlike the purchase DAO, writes here call nothing
 * else on the helper.
 */
package com.quanerix.iaplibrary.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanerix.iaplibrary.BillingDbHelper;
import com.quanerix.iaplibrary.model.SkuDetailsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * SkuDetailsDao over the sku_details table of BillingDbHelper; insert replaces the row of the
 * same SKU.
 */
public class SkuDetailsDaoImpl implements SkuDetailsDao {
    private final BillingDbHelper billingDbHelper;

    public SkuDetailsDaoImpl(BillingDbHelper billingDbHelper) {
        this.billingDbHelper = billingDbHelper;
    }

    @Override
    public List<SkuDetailsModel> getAll() {
        return query(null, null);
    }

    @Override
    public SkuDetailsModel findBySku(String sku) {
        List<SkuDetailsModel> list = query("sku = ?", new String[]{sku});
        // sku is the table key, so the list holds at most one model.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getSkuTypeBySku(String sku) {
        SkuDetailsModel skuDetailsModel = findBySku(sku);
        // Null both for an unknown SKU and for a stored row whose type is null.
        return skuDetailsModel == null ? null : skuDetailsModel.getType();
    }

    @Override
    public void insert(SkuDetailsModel skuDetailsModel) {
        ContentValues values = new ContentValues();
        values.put("sku", skuDetailsModel.getSku());
        values.put("type", skuDetailsModel.getType());
        // Micros are stored as INTEGER; a price of 1.99 is 1990000.
        values.put("price_amount_micros", skuDetailsModel.getPrice_amount_micros());
        values.put("price_currency_code", skuDetailsModel.getPrice_currency_code());
        values.put("introductory_price_amount_micros", skuDetailsModel.getIntroductoryPriceAmountMicros());
        values.put("introductory_price_period", skuDetailsModel.getIntroductoryPricePeriod());
        values.put("introductory_price_cycles", skuDetailsModel.getIntroductoryPriceCycles());
        // The model turns null periods into "", so these two columns hold "" rather than NULL for
        // products without them.
        values.put("free_trial_period", skuDetailsModel.getFreeTrialPeriod());
        // sku is the key, so inserting fresh details for a SKU overwrites its old prices.
        billingDbHelper.getWritableDatabase().insertWithOnConflict(BillingDbHelper.TABLE_SKU_DETAILS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<SkuDetailsModel> query(String selection, String[] selectionArgs) {
        List<SkuDetailsModel> list = new ArrayList<>();
        try (Cursor cursor = billingDbHelper.getReadableDatabase().query(BillingDbHelper.TABLE_SKU_DETAILS,
                new String[]{"sku", "type", "price_amount_micros", "price_currency_code", "introductory_price_amount_micros",
                        "introductory_price_period", "introductory_price_cycles", "free_trial_period"},
                selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                // Indexes follow the projection above; micros are read as long, the cycle count as
                // int.
                list.add(new SkuDetailsModel(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getInt(6), cursor.getString(7)));
            }
        }
        return list;
    }
}
