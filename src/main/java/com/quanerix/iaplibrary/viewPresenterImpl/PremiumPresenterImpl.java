/*
 * Runs a premium purchase screen. A builder collects product IDs, branding and display options.
 * The constructor copies them, creates the view with this presenter as its callback, applies
 * branding, then builds a billing object with this presenter as its listener. Callers then call
 * createView to fill in prices from locally cached store details. Button taps start purchase
 * flows, and billing results mark buttons as purchased and tell the outer listener two seconds
 * later. Context and outer listener are held weakly, so most methods first check that they are
 * still reachable.
 */
package com.quanerix.iaplibrary.viewPresenterImpl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.quanerix.iaplibrary.Billing;
import com.quanerix.iaplibrary.BillingDbHelper;
import com.quanerix.iaplibrary.BillingImpl;
import com.quanerix.iaplibrary.R;
import com.quanerix.iaplibrary.dao.SkuDetailsDao;
import com.quanerix.iaplibrary.model.PurchaseModel;
import com.quanerix.iaplibrary.model.SkuDetailsModel;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Plays two roles: the view calls the PremiumPresenterInterface methods on taps, and the billing
 * object calls the BillingListener methods with results.
 */
public class PremiumPresenterImpl implements PremiumPresenterInterface, Billing.BillingListener{

    /**
     * Built last in the constructor; every purchase and restore call goes through it.
     */
    private Billing billing = null;
    /**
     * A null SKU means that product is not offered: createView hides its section and
     * updatePurchaseStatus skips it.
     */
    private String SKU_INAPP_ITEM = null;
    private String SKU_PREMIUM_MONTHLY_SUBSCRIPTION = null;
    private String SKU_PREMIUM_YEARLY_SUBSCRIPTION = null;
    private String SKU_PREMIUM_WEEKLY_SUBSCRIPTION = null;
    private String SKU_INAPP_ITEM_OFFER = null;
    /**
     * Only the exact value "OneTime" makes the offer launch as an in-app item; any other value,
     * including null, launches it as a subscription.
     */
    private String offerType = null;
    private boolean offerVisible = false;
    private boolean isGif = false;
    private boolean effectCondition = false;
    private String logoName = null;
    /**
     * An empty string means no video; it must stay non-null because setUI calls equals on it.
     */
    private String videoPath = "";
    private String primaryFont = null;
    private String secondaryFont = null;
    /**
     * Weak references keep the presenter from holding the context and outer listener alive; get()
     * can return null once they are collected, which is why callers check it.
     */
    private WeakReference<Context> contextWeakReference;
    private WeakReference<PremiumPresenterListener> premiumPresenterListenerWeakReference;

    private PremiumViewInterface premiumViewInterface = null;

    /**
     * Holds only the most recently started timer; onDestroy cancels it so a pending success
     * callback does not fire after teardown.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by all purchase buttons through
     * singleClick.
     */
    private long mLastClickTime = 0;


    /**
     * Rejects a null context or listener with a RuntimeException before anything is built. Fields
     * are copied before the view and setUI, because setUI reads them.
     */
    private PremiumPresenterImpl(Builder builder) {
        if( builder.context == null) {
            throw new RuntimeException("Context cannot be null");
        }

        if ( builder.premiumPresenterListener == null) {
            throw new RuntimeException("PremiumPresenterListener cannot be null");
        }

        this.SKU_INAPP_ITEM = builder.SKU_INAPP_ITEM;
        this.SKU_PREMIUM_MONTHLY_SUBSCRIPTION = builder.SKU_PREMIUM_MONTHLY_SUBSCRIPTION;
        this.SKU_PREMIUM_YEARLY_SUBSCRIPTION = builder.SKU_PREMIUM_YEARLY_SUBSCRIPTION;
        this.SKU_PREMIUM_WEEKLY_SUBSCRIPTION = builder.SKU_PREMIUM_WEEKLY_SUBSCRIPTION;
        this.SKU_INAPP_ITEM_OFFER = builder.SKU_INAPP_ITEM_OFFER;
        this.offerType = builder.offerType;
        this.offerVisible = builder.offerVisible;
        this.isGif = builder.isGif;
        this.effectCondition = builder.effectCondition;
        this.logoName = builder.logoName;
        this.videoPath = builder.videoPath;
        this.primaryFont = builder.primaryFont;
        this.secondaryFont = builder.secondaryFont;

        this.contextWeakReference = new WeakReference<>(builder.context);
        this.premiumPresenterListenerWeakReference = new WeakReference<>(builder.premiumPresenterListener);

        // The view receives this presenter, so its button taps come back to the on...Clicked
        // methods below.
        premiumViewInterface = new PremiumViewImpl(contextWeakReference.get(), this);

        // Must run after the fields above are copied, since it reads the logo name, fonts, video
        // path and effect flag.
        setUI();

        billing = BillingImpl.newBuilder(contextWeakReference.get()).build();
        // Registering this presenter routes purchase results to onPurchase and request messages to
        // onPurchaseRequestResult.
        billing.setBillingListener(this);
    }

    /**
     * Both arguments are required; the constructor throws at build time if either is null.
     */
    public static Builder newBuilder(Context context, PremiumPresenterListener premiumPresenterListener){
        return new Builder(context, premiumPresenterListener);
    }

    /**
     * Collects options for the presenter. Unset SKUs stay null, which hides their products;
     * videoPath stays empty and the fonts stay null, so the view keeps its defaults. Calling build
     * constructs the presenter at once, and with it the view and the billing object.
     */
    public static class Builder {

        private final android.content.Context context;
        private final PremiumPresenterListener premiumPresenterListener;
        private String SKU_INAPP_ITEM = null;
        private String SKU_PREMIUM_MONTHLY_SUBSCRIPTION = null;
        private String SKU_PREMIUM_YEARLY_SUBSCRIPTION = null;
        private String SKU_PREMIUM_WEEKLY_SUBSCRIPTION = null;
        private String SKU_INAPP_ITEM_OFFER = null;
        private String offerType = null;
        private boolean offerVisible = false;
        private boolean isGif = false;
        private boolean effectCondition = false;
        private String logoName = null;
        private String videoPath = "";
        private String primaryFont = null;
        private String secondaryFont = null;

        private Builder(Context context, PremiumPresenterListener premiumPresenterListener) {
            this.context = context;
            this.premiumPresenterListener = premiumPresenterListener;
        }

        public Builder withSKU_INAPP_ITEM(String sku_inapp_item){
            this.SKU_INAPP_ITEM = sku_inapp_item;
            return this;
        }

        public Builder withSKU_PREMIUM_MONTHLY_SUBSCRIPTION(String sku_premium_monthly_subscription){
            this.SKU_PREMIUM_MONTHLY_SUBSCRIPTION = sku_premium_monthly_subscription;
            return this;
        }

        public Builder withSKU_PREMIUM_YEARLY_SUBSCRIPTION(String sku_premium_yearly_subscription){
            this.SKU_PREMIUM_YEARLY_SUBSCRIPTION = sku_premium_yearly_subscription;
            return this;
        }

        public Builder withSKU_PREMIUM_WEEKLY_SUBSCRIPTION(String sku_premium_weekly_subscription){
            this.SKU_PREMIUM_WEEKLY_SUBSCRIPTION = sku_premium_weekly_subscription;
            return this;
        }

        public Builder withSKU_INAPP_ITEM_OFFER(String sku_inapp_item_offer){
            this.SKU_INAPP_ITEM_OFFER = sku_inapp_item_offer;
            return this;
        }

        public Builder withOfferType(String offerType){
            this.offerType = offerType;
            return this;
        }

        public Builder withOfferVisible(boolean offerVisible){
            this.offerVisible = offerVisible;
            return this;
        }

        public Builder withIsGif(boolean isGif){
            this.isGif = isGif;
            return this;
        }

        public Builder withEffectCondition(boolean effectCondition){
            this.effectCondition = effectCondition;
            return this;
        }

        public Builder withLogoName(String logoName){
            this.logoName = logoName;
            return this;
        }

        public Builder withVideoPath(String videoPath){
            this.videoPath = videoPath;
            return this;
        }

        /**
         * Each font is an asset path; a null or empty path leaves that font unchanged.
         */
        public Builder withFont(String primaryFont, String secondaryFont){
            this.primaryFont = primaryFont;
            this.secondaryFont = secondaryFont;
            return this;
        }

        public PremiumPresenterImpl build() {

            return new PremiumPresenterImpl(this);
        }
    }

    /**
     * Applies branding once, at construction. The logo is looked up by name among drawable
     * resources, and getIdentifier returns 0 when none matches. In that case, and when the name is
     * empty or the context is gone, the logo is hidden. isGif chooses between the animated and the
     * static setter.
     */
    private void setUI() {
        if( logoName == null || logoName.equals("")) {
            premiumViewInterface.setLogoVisibility(View.GONE);
        } else {
            if(contextWeakReference.get() != null) {
                int id = contextWeakReference.get().getResources().getIdentifier(logoName, "drawable", contextWeakReference.get().getPackageName());
                if( id != 0 ) {
                    if (isGif) {
                        premiumViewInterface.setLogoAsGIF(id);
                    } else {
                        premiumViewInterface.setLogo(id);
                    }
                } else {
                    premiumViewInterface.setLogoVisibility(View.GONE);
                }
            } else {
                premiumViewInterface.setLogoVisibility(View.GONE);
            }
        }

        if(primaryFont != null && !primaryFont.isEmpty()) {
            // The font string is passed as an asset path to Typeface.createFromAsset.
            Typeface primaryFont = Typeface.createFromAsset(contextWeakReference.get().getAssets(), this.primaryFont);
            premiumViewInterface.setPrimaryFont(primaryFont);
        }

        if(secondaryFont != null && !secondaryFont.isEmpty()) {
            Typeface secondaryFont = Typeface.createFromAsset(contextWeakReference.get().getAssets(), this.secondaryFont);
            premiumViewInterface.setSecondaryFont(secondaryFont);
        }

        if (!videoPath.equals("")) {
            premiumViewInterface.setPlayVideoInVideoView(videoPath);
        }

        if (effectCondition) {
            premiumViewInterface.setEffectCondition();
        }


    }

    /**
     * Fills the screen from store details cached in the local database through BillingDbHelper, so
     * prices appear only for SKUs whose details were stored earlier. Each product follows the same
     * pattern. A null SKU hides the section, and a SKU with no cached details leaves it visible
     * but without price text. Otherwise the code sets the price, a purchased or start label (green
     * when purchased), a trial label and an intro price row. It does nothing if the context is
     * gone.
     */
    @Override
    public void createView() {
        if(contextWeakReference.get() != null) {
            final Resources res = contextWeakReference.get().getResources();

            BillingDbHelper billingDbHelper= BillingDbHelper.getInstance(contextWeakReference.get());
            SkuDetailsDao skuDetailsDao = billingDbHelper.getSkuDetailsDao();

            if(SKU_INAPP_ITEM != null) {
                SkuDetailsModel inAppItemModel = skuDetailsDao.findBySku(SKU_INAPP_ITEM);
                if( inAppItemModel != null) {
                    premiumViewInterface.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);
                    // Prices are stored in micros, so 4990000 becomes 4.99f, and concatenation
                    // gives text such as "USD 4.99".
                    float inAppItemPrice = inAppItemModel.getPrice_amount_micros()/1000000f;
                    String currencyCode = inAppItemModel.getPrice_currency_code();

                    boolean isInAppItemPurchased = billingDbHelper.isItemPurchased(SKU_INAPP_ITEM);
                    String inAppItemPriceText, inAppItemPurchaseButtonText;
                    inAppItemPriceText = currencyCode + " " + inAppItemPrice;
                    // Uses the purchased label when BillingDbHelper records the SKU as purchased,
                    // otherwise the lifetime-access label; the green colour is applied only in the
                    // purchased case.
                    inAppItemPurchaseButtonText = res.getString(isInAppItemPurchased ? R.string.purchased : R.string.lifeTime_access);
                    int green = ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen);

                    premiumViewInterface.setInAppItemPriceText(inAppItemPriceText);
                    premiumViewInterface.setInAppItemPurchaseButtonText(inAppItemPurchaseButtonText);

                    if (isInAppItemPurchased) {
                        premiumViewInterface.setInAppItemPurchaseButtonTextColor(green);
                    }
                } else {
                    premiumViewInterface.setInAppItemPurchaseLayoutVisibility(View.VISIBLE);
                }
            } else {
                premiumViewInterface.setInAppItemPurchaseLayoutVisibility(View.GONE);
            }

            // The offer layout shows the offer price beside the one-time item's price.
            premiumViewInterface.setOfferLayoutVisibility(offerVisible);
            if(offerVisible && SKU_INAPP_ITEM_OFFER != null) {
                SkuDetailsModel offerItemModel = skuDetailsDao.findBySku(SKU_INAPP_ITEM_OFFER);
                if( offerItemModel != null) {
                    premiumViewInterface.setLimitedTimeOfferPriceText(offerItemModel.getPrice_currency_code() + " " + offerItemModel.getPrice_amount_micros()/1000000f);
                    // Looks up the one-time item again so the offer view can show its regular
                    // price beside the offer price; this is skipped when no one-time SKU is set or
                    // its details are not cached.
                    SkuDetailsModel inAppItemModel = SKU_INAPP_ITEM == null ? null : skuDetailsDao.findBySku(SKU_INAPP_ITEM);
                    if( inAppItemModel != null) {
                        premiumViewInterface.setOneTimePriceInOfferView(inAppItemModel.getPrice_amount_micros()/1000000f);
                    }
                }
            }

            if(SKU_PREMIUM_WEEKLY_SUBSCRIPTION != null) {
                SkuDetailsModel weeklyPlanModel = skuDetailsDao.findBySku(SKU_PREMIUM_WEEKLY_SUBSCRIPTION);
                if( weeklyPlanModel != null) {
                    premiumViewInterface.setWeeklySubsLayoutVisibility(View.VISIBLE);
                    float weeklyPlanPrice = weeklyPlanModel.getPrice_amount_micros()/1000000f;
                    long introductoryPriceAmountMicros = weeklyPlanModel.getIntroductoryPriceAmountMicros();
                    String currencyCode = weeklyPlanModel.getPrice_currency_code();

                    boolean isWeeklyPlanPurchased = billingDbHelper.isItemPurchased(SKU_PREMIUM_WEEKLY_SUBSCRIPTION);
                    String weeklyPlanPriceText, weeklyPlanPurchaseButtonText;
                    // For example, 1990000 micros in USD gives "USD 1.99/" followed by the week
                    // label.
                    weeklyPlanPriceText = currencyCode + " " + weeklyPlanPrice + "/" +  res.getString(R.string.week);
                    weeklyPlanPurchaseButtonText = res.getString(isWeeklyPlanPurchased ? R.string.purchased : R.string.start_now);
                    int green = ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen);

                    premiumViewInterface.setWeeklySubsPriceText(weeklyPlanPriceText);
                    premiumViewInterface.setWeeklySubsPurchaseButtonText(weeklyPlanPurchaseButtonText);

                    if (isWeeklyPlanPurchased) {
                        premiumViewInterface.setWeeklySubsPurchaseButtonTextColor(green);
                    }

                    if(!isWeeklyPlanPurchased) {
                        // The trial label replaces the start label only for an unpurchased plan
                        // with a non-empty trial period.
                        String freeTrialPeriod = weeklyPlanModel.getFreeTrialPeriod().trim();
                        if(!freeTrialPeriod.isEmpty()) {
                            String freePeriodNumeric = "";
                            if(freeTrialPeriod.length() > 2){
                                // The period starts with P and ends with a unit letter, so for
                                // "P7D" the characters between them give the count "7"; a period
                                // of length 2 or less leaves the count empty.
                                freePeriodNumeric = freeTrialPeriod.substring(1, freeTrialPeriod.length()-1);
                            }
                            // getPeriodString maps the final letter to a label; for "P7D" that is
                            // the days label.
                            String freePeriod = getPeriodString(res,freeTrialPeriod);
                            String paymentText = res.getString(R.string.try_free_for) + " "+ freePeriodNumeric + " " + freePeriod +" "+ res.getString(R.string.try_free_trial);
                            premiumViewInterface.setWeeklySubsPurchaseButtonText(paymentText);
                        }
                    }

                    // For example, 990000 micros, period "P1W" and 4 cycles give "<intro offer> :
                    // USD 0.99/<week> <for first> 4 <week>". If the unit letter is not recognised,
                    // the week label is used instead.
                    if( introductoryPriceAmountMicros > 0) {
                        float introductoryPrice = ((float)introductoryPriceAmountMicros)/1000000;
                        String introductoryPricePeriod = weeklyPlanModel.getIntroductoryPricePeriod();
                        int introductoryPriceCycles = weeklyPlanModel.getIntroductoryPriceCycles();
                        String presentPeriod=  getPeriodString(res,introductoryPricePeriod);
                        if(presentPeriod.isEmpty()){
                            presentPeriod = res.getString(R.string.week);
                        }
                        String introductoryPriceText = res.getString(R.string.intro_offer) + " : " + currencyCode + " " + introductoryPrice + "/" + presentPeriod + " " + res.getString(R.string.for_first) + " " + introductoryPriceCycles + " " + presentPeriod;
                        premiumViewInterface.setWeeklySubsIntroPriceText(introductoryPriceText);
                    } else {
                        // Without an intro price the intro row is hidden rather than left empty.
                        premiumViewInterface.setWeeklySubsIntroPriceLayoutVisibility(View.GONE);
                    }
                } else {
                    premiumViewInterface.setWeeklySubsLayoutVisibility(View.VISIBLE);
                }
            } else {
                premiumViewInterface.setWeeklySubsLayoutVisibility(View.GONE);
            }

            if(SKU_PREMIUM_MONTHLY_SUBSCRIPTION != null) {
                SkuDetailsModel monthlyPlanModel = skuDetailsDao.findBySku(SKU_PREMIUM_MONTHLY_SUBSCRIPTION);
                if( monthlyPlanModel != null) {
                    premiumViewInterface.setMonthlySubsLayoutVisibility(View.VISIBLE);
                    // Same steps as the weekly plan, using the month label for the price suffix
                    // and as the intro fallback.
                    float monthlyPlanPrice = monthlyPlanModel.getPrice_amount_micros()/1000000f;
                    long introductoryPriceAmountMicros = monthlyPlanModel.getIntroductoryPriceAmountMicros();
                    String currencyCode = monthlyPlanModel.getPrice_currency_code();

                    boolean isMontlyPlanPurchased = billingDbHelper.isItemPurchased(SKU_PREMIUM_MONTHLY_SUBSCRIPTION);
                    String monthlyPlanPriceText, monthlyPlanPurchaseButtonText;
                    monthlyPlanPriceText = currencyCode + " " + monthlyPlanPrice + "/" +  res.getString(R.string.text_month);
                    monthlyPlanPurchaseButtonText = res.getString(isMontlyPlanPurchased ? R.string.purchased : R.string.start_now);
                    int green = ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen);

                    premiumViewInterface.setMonthlySubsPriceText(monthlyPlanPriceText);
                    premiumViewInterface.setMonthlySubsPurchaseButtonText(monthlyPlanPurchaseButtonText);

                    if (isMontlyPlanPurchased) {
                        premiumViewInterface.setMonthlySubsPurchaseButtonTextColor(green);
                    }

                    if(!isMontlyPlanPurchased) {
                        String freeTrialPeriod = monthlyPlanModel.getFreeTrialPeriod().trim();
                        if(!freeTrialPeriod.isEmpty()) {
                            String freePeriodNumeric = "";
                            if(freeTrialPeriod.length() > 2){
                                freePeriodNumeric = freeTrialPeriod.substring(1, freeTrialPeriod.length()-1);//get between P and (D,M,……,Y) only numbers
                            }
                            String freePeriod = getPeriodString(res,freeTrialPeriod);//convert only letter to DAYS,MONTH…..Year with string
                            String paymentText = res.getString(R.string.try_free_for) + " "+ freePeriodNumeric + " " + freePeriod +" "+ res.getString(R.string.try_free_trial);
                            premiumViewInterface.setMonthlySubsPurchaseButtonText(paymentText);
                        }
                    }

                    if( introductoryPriceAmountMicros > 0) {
                        float introductoryPrice = ((float)introductoryPriceAmountMicros)/1000000;
                        String introductoryPricePeriod = monthlyPlanModel.getIntroductoryPricePeriod();
                        int introductoryPriceCycles = monthlyPlanModel.getIntroductoryPriceCycles();
                        String presentPeriod=  getPeriodString(res,introductoryPricePeriod);//convert only letter toDAYS,MONTH…..Year with string
                        if(presentPeriod.isEmpty()){
                            presentPeriod = res.getString(R.string.text_month);
                        }
                        String introductoryPriceText = res.getString(R.string.intro_offer) + " : " + currencyCode + " " + introductoryPrice + "/" + presentPeriod + " " + res.getString(R.string.for_first) + " " + introductoryPriceCycles + " " + presentPeriod;
                        premiumViewInterface.setMonthlySubsIntroPriceText(introductoryPriceText);
                    } else {
                        premiumViewInterface.setMonthlySubsIntroPriceLayoutVisibility(View.GONE);
                    }
                } else {
                    premiumViewInterface.setMonthlySubsLayoutVisibility(View.VISIBLE);
                }
            } else {
                premiumViewInterface.setMonthlySubsLayoutVisibility(View.GONE);
            }

            if(SKU_PREMIUM_YEARLY_SUBSCRIPTION != null) {
                SkuDetailsModel yearlyPlanModel = skuDetailsDao.findBySku(SKU_PREMIUM_YEARLY_SUBSCRIPTION);
                if( yearlyPlanModel != null) {
                    premiumViewInterface.setYearlySubsLayoutVisibility(View.VISIBLE);
                    // Declared final and read again below when the savings banner is computed.
                    final float yearlyPlanPrice = yearlyPlanModel.getPrice_amount_micros()/1000000f;
                    long introductoryPriceAmountMicros = yearlyPlanModel.getIntroductoryPriceAmountMicros();
                    String currencyCode = yearlyPlanModel.getPrice_currency_code();

                    boolean isYearlyPlanPaurchased = billingDbHelper.isItemPurchased(SKU_PREMIUM_YEARLY_SUBSCRIPTION);
                    String yearlyPlanPriceText, yearlyPlanPurchaseButtonText;
                    // The yearly text starts with the "then" label and is reused below as the
                    // start of the approximate monthly text.
                    yearlyPlanPriceText = res.getString(R.string.then) + " " + currencyCode + " " + yearlyPlanPrice + "/" + res.getString(R.string.text_year);
                    yearlyPlanPurchaseButtonText = res.getString(isYearlyPlanPaurchased ? R.string.purchased : R.string.start_now);
                    int green = ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen);

                    premiumViewInterface.setYearlySubsPriceText(yearlyPlanPriceText);
                    premiumViewInterface.setYearlySubsPurchaseButtonText(yearlyPlanPurchaseButtonText);

                    if (isYearlyPlanPaurchased) {
                        premiumViewInterface.setYearlySubsPurchaseButtonTextColor(green);
                    }

                    if(!isYearlyPlanPaurchased) {
                        String freeTrialPeriod = yearlyPlanModel.getFreeTrialPeriod().trim();

                        if(!freeTrialPeriod.isEmpty()) {
                            String freePeriodNumeric = "";
                            if(freeTrialPeriod.length() > 2){
                                freePeriodNumeric = freeTrialPeriod.substring(1, freeTrialPeriod.length()-1);//get between P and (D,M,……,Y) only numbers
                            }
                            String freePeriod = getPeriodString(res,freeTrialPeriod);//convert only letter toDAYS,MONTH…..Year with string
                            // The yearly trial label has no "try free for" prefix; for example,
                            // "P1W" gives "1 <week> <try trial>".
                            freePeriod = freePeriodNumeric + " " + freePeriod + " " + res.getString(R.string.try_trial);
                            premiumViewInterface.setYearlySubsPurchaseButtonText(freePeriod);
                        }
                    }

                    if( introductoryPriceAmountMicros > 0) {
                        float introductoryPrice = ((float)introductoryPriceAmountMicros)/1000000;
                        String introductoryPricePeriod = yearlyPlanModel.getIntroductoryPricePeriod();
                        int introductoryPriceCycles = yearlyPlanModel.getIntroductoryPriceCycles();
                        String presentPeriod=  getPeriodString(res,introductoryPricePeriod);//convert only letter toDAYS,MONTH…..Year with string
                        if(presentPeriod.isEmpty()){
                            presentPeriod = res.getString(R.string.text_year);
                        }
                        String introductoryPriceText = res.getString(R.string.intro_offer) + " : " + currencyCode + " " + introductoryPrice + "/" + presentPeriod + " " + res.getString(R.string.for_first) + " " + introductoryPriceCycles + " " + presentPeriod;
                        premiumViewInterface.setYearlySubsIntroPriceText(introductoryPriceText);
                    } else {
                        premiumViewInterface.setYearlySubsIntroPriceLayoutVisibility(View.GONE);
                    }

                    // The savings banner and the monthly-equivalent text both need the monthly
                    // plan's cached details. The two flags record whether each was set, so its
                    // layout is hidden when the monthly SKU is absent, its details are missing or
                    // the calculation throws.
                    SkuDetailsModel monthlyPlanModel = null;
                    boolean isApproxPriceSet = false, isSavePremiumOfferSet = false;
                    if(SKU_PREMIUM_MONTHLY_SUBSCRIPTION != null && (monthlyPlanModel = skuDetailsDao.findBySku(SKU_PREMIUM_MONTHLY_SUBSCRIPTION)) != null) {

                        // locale-independent formatting with '.' as decimal separator
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                        DecimalFormat df = new DecimalFormat("0.00", symbols);

                        try {
                            float monthlyPlanPrice = monthlyPlanModel.getPrice_amount_micros()/1000000f;

                            float monthlyPrice = 0;
                            if( introductoryPriceAmountMicros > 0) {
                                float introductoryPrice = ((float)introductoryPriceAmountMicros)/1000000;
                                // The yearly cost per month is the intro price if there is one,
                                // else the full yearly price, divided by 12. It is rounded to two
                                // decimals by formatting and parsing back; the US symbols keep the
                                // '.' separator that Float.parseFloat expects.
                                monthlyPrice = Float.parseFloat(df.format(introductoryPrice / 12));
                            } else {
                                monthlyPrice = Float.parseFloat(df.format(yearlyPlanPrice / 12));
                            }
                            // For example, yearly 29.99 gives 2.4991…, formatted "2.50" and parsed
                            // as 2.5. Against a monthly price of 4.99, 2.5*100/4.99 is about 50.1,
                            // so 100 - 50.1 = 49.9 rounds to 50 and the banner reads "<save
                            // premium>\n50%".
                            int discountPercent = Math.round( 100 - (( monthlyPrice * 100 ) / monthlyPlanPrice) );

                            String savePremiumText = res.getString(R.string.save_premium) + "\n" +  discountPercent + "%";

                            premiumViewInterface.setYearlySubsOfferText(savePremiumText);
                            isSavePremiumOfferSet = true;
                            // The float is concatenated directly, so 2.5 prints as "2.5", giving
                            // "<then> USD 29.99/<year> (USD 2.5/<month>)".
                            String approxMonthlyPriceText = yearlyPlanPriceText + " (" + currencyCode + " " + monthlyPrice + "/" + res.getString(R.string.text_month) + ")";
                            premiumViewInterface.setYearlySubsApproxPriceText(approxMonthlyPriceText);
                            isApproxPriceSet = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(!isSavePremiumOfferSet) {
                        premiumViewInterface.setYearlyOfferBannerLayoutVisibility(View.GONE);
                    }

                    if(!isApproxPriceSet) {
                        premiumViewInterface.setYearlySubsApproxPriceLayoutVisibility(View.GONE);
                    }
                } else {
                    premiumViewInterface.setYearlySubsLayoutVisibility(View.VISIBLE);
                }
            } else {
                premiumViewInterface.setYearlySubsLayoutVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onInAppItemClicked() {
        // singleClick drops taps that come within 1.5 s of the last accepted tap on any button;
        // "inapp" and "subs" are the Play Billing product types passed to the purchase flow.
        if (singleClick()) {
            billing.launchPurchaseFlow(SKU_INAPP_ITEM, "inapp");
        }
    }

    @Override
    public void onWeeklySubsClicked() {
        if (singleClick()) {
            billing.launchPurchaseFlow(SKU_PREMIUM_WEEKLY_SUBSCRIPTION, "subs");
        }
    }

    @Override
    public void onInAppItemOfferClicked() {
        if (singleClick()) {
            // The offer type names the kind of product the offer sells.
            billing.launchPurchaseFlow(SKU_INAPP_ITEM_OFFER, "OneTime".equals(offerType) ? "inapp" : "subs");
        }
    }

    @Override
    public void onMonthlySubsClicked() {
        if (singleClick()) {
            billing.launchPurchaseFlow(SKU_PREMIUM_MONTHLY_SUBSCRIPTION, "subs");
        }
    }

    @Override
    public void onYearlySubsClicked() {
        if (singleClick()) {
            billing.launchPurchaseFlow(SKU_PREMIUM_YEARLY_SUBSCRIPTION, "subs");
        }
    }

    @Override
    public void onCloseButtonClicked() {
        // Forwards to the outer listener; does nothing if it has been collected.
        if( premiumPresenterListenerWeakReference.get() != null) {
            premiumPresenterListenerWeakReference.get().onCloseButtonClicked();
        }
    }

    @Override
    public void onRestoreButtonClicked() {
        // Queries both product types, then reads whatever getAllPurchases returns. Each purchase
        // matching a configured product gets the restored label in green, and two seconds later
        // the outer listener is told, as after a purchase. A null or empty list shows a dialog
        // that only OK dismisses. Nothing happens if the context is gone.
        if(contextWeakReference.get() != null) {
            billing.queryPurchases("inapp");
            billing.queryPurchases("subs");

            List<PurchaseModel> purchaseModelList = billing.getAllPurchases();

            if(purchaseModelList != null && purchaseModelList.size() > 0) {

                for (PurchaseModel purchaseModel : purchaseModelList) {
                    updatePurchaseStatus(purchaseModel, R.string.restored_successfuly);
                }

                // A 2000 ms timer with empty 1000 ms ticks; only onFinish matters, so the updated
                // labels stay on screen for two seconds before the listener is called.
                countDownTimer = new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (premiumPresenterListenerWeakReference.get() != null) {
                            premiumPresenterListenerWeakReference.get().onItemPurchasedSuccessfully();
                        }
                    }
                }.start();
            } else {
                AlertDialog.Builder builder = null;
                builder = new AlertDialog.Builder(contextWeakReference.get(), R.style.MyAlertDialogStyle);

                builder.setMessage(contextWeakReference.get().getResources().getString(R.string.no_purchase_found))
                        .setCancelable(false)
                        .setPositiveButton(contextWeakReference.get().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /*
        * Update the status of the purchased item
    */
    @Override
    public void onPurchase(PurchaseModel purchaseModel) {
        // Replacing countDownTimer means only the newest timer can be cancelled by onDestroy.
        updatePurchaseStatus(purchaseModel, R.string.purchased);

        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                if(premiumPresenterListenerWeakReference.get() != null) {
                    premiumPresenterListenerWeakReference.get().onItemPurchasedSuccessfully();
                }
            }
        }.start();
    }

    /**
     * Compares the purchase SKU with the in-app, weekly, monthly and yearly SKUs in that order,
     * updates the first match and returns true. messageTitle is a string resource id. The offer
     * SKU is not checked, so buying the offer changes no button here. Returns false when nothing
     * matches or the context is gone.
     */
    private boolean updatePurchaseStatus(PurchaseModel purchaseModel, int messageTitle) {
        if(contextWeakReference.get() != null) {
            final Resources res = contextWeakReference.get().getResources();
            if (SKU_INAPP_ITEM != null && SKU_INAPP_ITEM.equals(purchaseModel.getSku())) {
                premiumViewInterface.setInAppItemPurchaseButtonText(res.getString(messageTitle));
                premiumViewInterface.setInAppItemPurchaseButtonTextColor(ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen));
                return true;
            } else if (SKU_PREMIUM_WEEKLY_SUBSCRIPTION != null && SKU_PREMIUM_WEEKLY_SUBSCRIPTION.equals(purchaseModel.getSku())) {
                premiumViewInterface.setWeeklySubsPurchaseButtonText(res.getString(messageTitle));
                premiumViewInterface.setWeeklySubsPurchaseButtonTextColor(ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen));
                return true;
            } else if (SKU_PREMIUM_MONTHLY_SUBSCRIPTION != null && SKU_PREMIUM_MONTHLY_SUBSCRIPTION.equals(purchaseModel.getSku())) {
                premiumViewInterface.setMonthlySubsPurchaseButtonText(res.getString(messageTitle));
                premiumViewInterface.setMonthlySubsPurchaseButtonTextColor(ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen));
                return true;
            } else if (SKU_PREMIUM_YEARLY_SUBSCRIPTION != null && SKU_PREMIUM_YEARLY_SUBSCRIPTION.equals(purchaseModel.getSku())) {
                premiumViewInterface.setYearlySubsPurchaseButtonText(res.getString(messageTitle));
                premiumViewInterface.setYearlySubsPurchaseButtonTextColor(ContextCompat.getColor(contextWeakReference.get(), R.color.colorGreen));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPurchaseRequestResult(String result) {
        // Shows the result text in a dialog that only OK dismisses, and only while the outer
        // listener is still reachable.
        if( premiumPresenterListenerWeakReference.get() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contextWeakReference.get(), R.style.MyAlertDialogStyle);

            builder.setMessage(result)
                    .setCancelable(false)
                    .setPositiveButton(contextWeakReference.get().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Only the last character matters: "P3M" gives the month label. An unknown letter, an empty
     * string (charAt(-1) throws and is caught) or null gives "", which callers treat as a signal
     * to use a fallback label.
     */
    private String getPeriodString(Resources res, String period){
        try {
            switch (period.charAt(period.length() - 1)) {
                case 'D':
                    return res.getString(R.string.days);
                case 'W':
                    return res.getString(R.string.week);
                case 'M':
                    return res.getString(R.string.text_month);
                case 'Y':
                    return res.getString(R.string.text_year);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public View getView() {
        // The cast relies on the view implementation being an Android View; the same instance is
        // returned on every call.
        return (View) premiumViewInterface;
    }


    @Override
    public void onDestroy() {
        // The pending timer is cancelled first, so no success callback reaches the listener after
        // the view is torn down.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        premiumViewInterface.onDestroy();
    }

    /**
     * Returns false within 1500 ms of the last accepted tap. Only accepted taps update the stamp,
     * so rapid tapping does not extend the window. For example, a tap accepted at 10000 ms causes
     * one at 11000 to be rejected and one at 11600 to be accepted.
     */
    private boolean singleClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
            return false;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }




}
