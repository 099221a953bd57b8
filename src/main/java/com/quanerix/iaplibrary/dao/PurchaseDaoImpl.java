/*
 * Reads and writes the purchase table through BillingDbHelper's database. Reads go through query,
 * which maps each cursor row to a PurchaseModel, and the SKU-list methods build their IN clauses
 * with placeholders so SKUs travel as bound arguments. Each write is its own database call, not
 * grouped in a transaction, and is followed by clearPurchaseMap so the helper's purchase check
 * reloads from the table.
 */
package com.quanerix.iaplibrary.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanerix.iaplibrary.BillingDbHelper;
import com.quanerix.iaplibrary.model.PurchaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PurchaseDao over the purchase table of BillingDbHelper. Lists are empty, never null; a missing
 * row is null. Every change drops the helper's map of purchases so checks see it.
 */
public class PurchaseDaoImpl implements PurchaseDao {
    private final BillingDbHelper billingDbHelper;

    public PurchaseDaoImpl(BillingDbHelper billingDbHelper) {
        this.billingDbHelper = billingDbHelper;
    }

    @Override
    public List<PurchaseModel> getAll() {
        return query(null, null);
    }

    @Override
    public List<PurchaseModel> loadAllBySkus(String[] skus) {
        // For three SKUs the clause is "sku IN (?,?,?)" with the array as its arguments.
        return query("sku IN (" + placeholders(skus.length) + ")", skus);
    }

    @Override
    public void deleteMultipleRowsOnNotInSkuArray(String[] skus, String type) {
        // The type is appended as the last bound value to match the trailing "type = ?": skus
        // {"a","b"} and "subs" give args {"a","b","subs"}, deleting subs rows whose SKU is neither
        // a nor b; rows of other types stay.
        String[] args = Arrays.copyOf(skus, skus.length + 1);
        args[skus.length] = type;
        billingDbHelper.getWritableDatabase().delete(BillingDbHelper.TABLE_PURCHASE,
                "sku NOT IN (" + placeholders(skus.length) + ") AND type = ?", args);
        billingDbHelper.clearPurchaseMap();
    }

    @Override
    public void deleteAll(String type) {
        billingDbHelper.getWritableDatabase().delete(BillingDbHelper.TABLE_PURCHASE, "type = ?", new String[]{type});
        billingDbHelper.clearPurchaseMap();
    }

    @Override
    public PurchaseModel findByPurchaseToken(String purchaseToken) {
        List<PurchaseModel> list = query("purchase_token = ?", new String[]{purchaseToken});
        // purchase_token is the table key, so at most one row matches.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public PurchaseModel findBySku(String sku) {
        List<PurchaseModel> list = query("sku = ?", new String[]{sku});
        // Several rows can share a SKU; with no ordering, which one comes back is up to SQLite.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void updateAcknowledged(String purchaseToken, boolean acknowledged) {
        ContentValues values = new ContentValues();
        values.put("acknowledged", acknowledged ? 1 : 0);
        // An unknown token updates no row; the map is still cleared.
        billingDbHelper.getWritableDatabase().update(BillingDbHelper.TABLE_PURCHASE, values, "purchase_token = ?", new String[]{purchaseToken});
        billingDbHelper.clearPurchaseMap();
    }

    @Override
    public void insertAll(PurchaseModel... users) {
        for (PurchaseModel purchaseModel : users) {
            // Each item is written, and clears the map, on its own.
            insert(purchaseModel);
        }
    }

    @Override
    public void insert(PurchaseModel user) {
        ContentValues values = new ContentValues();
        values.put("purchase_token", user.getPurchaseToken());
        values.put("sku", user.getSku());
        values.put("type", user.getType());
        values.put("acknowledged", user.isAcknowledged() ? 1 : 0);
        // A row with the same purchase_token is replaced instead of failing.
        billingDbHelper.getWritableDatabase().insertWithOnConflict(BillingDbHelper.TABLE_PURCHASE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        billingDbHelper.clearPurchaseMap();
    }

    @Override
    public void delete(PurchaseModel user) {
        billingDbHelper.getWritableDatabase().delete(BillingDbHelper.TABLE_PURCHASE, "purchase_token = ?", new String[]{user.getPurchaseToken()});
        billingDbHelper.clearPurchaseMap();
    }

    private List<PurchaseModel> query(String selection, String[] selectionArgs) {
        List<PurchaseModel> list = new ArrayList<>();
        // This column order fixes the cursor indexes below and matches the PurchaseModel
        // constructor; a null selection returns every row. The try block closes the cursor even
        // when reading fails.
        try (Cursor cursor = billingDbHelper.getReadableDatabase().query(BillingDbHelper.TABLE_PURCHASE,
                new String[]{"sku", "purchase_token", "type", "acknowledged"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                // insert and updateAcknowledged store 1 or 0, so only 1 reads back as true.
                list.add(new PurchaseModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1));
            }
        }
        return list;
    }

    static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Count 3 gives "?,?,?"; count 0 gives an empty string.
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }
}
