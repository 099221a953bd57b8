/*
 * Keeps the library's SQLite database and hands out its two DAOs through one process-wide instance
 * made by getInstance. The DAOs read and write through this helper's connections. PurchaseDaoImpl
 * calls clearPurchaseMap after each change, so isItemPurchased, which answers from a lazily built
 * map of SKUs, rebuilds that map from the table on its next call.
 */
package com.quanerix.iaplibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanerix.iaplibrary.dao.PurchaseDao;
import com.quanerix.iaplibrary.dao.PurchaseDaoImpl;
import com.quanerix.iaplibrary.dao.SkuDetailsDao;
import com.quanerix.iaplibrary.dao.SkuDetailsDaoImpl;
import com.quanerix.iaplibrary.model.PurchaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's database of purchases and product details, one instance per process. Purchase
 * checks read a map of the stored purchases that is loaded once and rebuilt after
 * clearPurchaseMap.
 */
public class BillingDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "iap_billing.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_PURCHASE = "purchase";
    public static final String TABLE_SKU_DETAILS = "sku_details";

    /**
     * Process-wide instance, built from the application context so it does not hold on to an
     * Activity.
     */
    private static BillingDbHelper billingDbHelper = null;

    private final PurchaseDao purchaseDao;
    private final SkuDetailsDao skuDetailsDao;
    private Map<String, PurchaseModel> purchaseMap = null;

    private BillingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The DAOs only keep this reference; the database opens on their first getReadableDatabase
        // or getWritableDatabase call.
        purchaseDao = new PurchaseDaoImpl(this);
        skuDetailsDao = new SkuDetailsDaoImpl(this);
    }

    public static synchronized BillingDbHelper getInstance(Context context) {
        if (billingDbHelper == null) {
            billingDbHelper = new BillingDbHelper(context.getApplicationContext());
        }
        return billingDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database is first opened without tables. purchase_token is the key,
        // so several purchases may share one SKU; acknowledged holds 1 or 0.
        db.execSQL("CREATE TABLE " + TABLE_PURCHASE + " (purchase_token TEXT PRIMARY KEY, sku TEXT, type TEXT, acknowledged INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_SKU_DETAILS + " (sku TEXT PRIMARY KEY, type TEXT, price_amount_micros INTEGER, "
                + "price_currency_code TEXT, introductory_price_amount_micros INTEGER, introductory_price_period TEXT, "
                + "introductory_price_cycles INTEGER, free_trial_period TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every stored purchase and product detail is
        // lost and the tables come back empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SKU_DETAILS);
        onCreate(db);
    }

    public PurchaseDao getPurchaseDao() {
        return purchaseDao;
    }

    public SkuDetailsDao getSkuDetailsDao() {
        return skuDetailsDao;
    }

    public synchronized boolean isItemPurchased(String sku) {
        // Null means not yet loaded or cleared; the first check after that reads the whole
        // purchase table once.
        if (purchaseMap == null) {
            purchaseMap = new HashMap<>();
            for (PurchaseModel purchaseModel : purchaseDao.getAll()) {
                // Keyed by SKU, so two purchases of one SKU leave one entry, the later row. The
                // check only asks whether the key exists, ignoring type and acknowledged.
                purchaseMap.put(purchaseModel.getSku(), purchaseModel);
            }
        }
        return purchaseMap.containsKey(sku);
    }

    /**
     * Synchronized with isItemPurchased so a reset cannot land in the middle of a rebuild.
     */
    public synchronized void clearPurchaseMap() {
        purchaseMap = null;
    }
}
