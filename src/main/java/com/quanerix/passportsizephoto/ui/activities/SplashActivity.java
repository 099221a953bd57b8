package com.quanerix.passportsizephoto.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.quanerix.iaplibrary.BillingImpl;
import com.quanerix.inhouseads.InHousePresenterImpl;
import com.quanerix.inhouseads.InHousePresenterInterface;
import com.quanerix.passportsizephoto.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Arrays;

/**
 * The app's start. It creates the in-house ads presenter that the finish screens read, starts
 * billing with the app's product lists so their details are stored for the premium screens, and
 * after a short pause opens HomeActivity and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Read by ShareFragment and ShareActivity; null until the first SplashActivity has started.
     */
    public static InHousePresenterInterface inHousePresenterInterface = null;

    // Long enough for the billing connection to store the product details before onDestroy ends it.
    private static final long SPLASH_TIME_OUT = 2000;

    private BillingImpl billing = null;
    /**
     * The main looper makes the delayed start run on the UI thread, where startActivity and finish
     * belong.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is replaced on every start, so readers get the presenter of the latest
        // SplashActivity, built with that activity as its context.
        inHousePresenterInterface = new InHousePresenterImpl(this);
        inHousePresenterInterface.loadMoreAppAds();
        inHousePresenterInterface.loadInterstitialAds();

        // Set on every onCreate, so onDestroy can call billing.onDestroy without a null check.
        billing = BillingImpl.newBuilder(SplashActivity.this)
                .withSubs(Arrays.asList(getResources().getString(R.string.weekly_subs),
                        getResources().getString(R.string.monthly_subs),
                        getResources().getString(R.string.yearly_subs)))
                .withInApp(Arrays.asList(getResources().getString(R.string.onetime_sku),
                        getResources().getString(R.string.onetime_offer_sku)))
                .build();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                // Finishing removes the start screen from the back stack, so back from
                // HomeActivity does not return here. onDestroy then ends billing.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        // Leaving the start early must not open HomeActivity afterwards.
        handler.removeCallbacksAndMessages(null);
        // BillingImpl asks to be ended from the onDestroy of the activity that built it.
        billing.onDestroy();
        super.onDestroy();
    }
}
