/*
 * Declares the setters through which a premium purchase screen receives its content: texts, colors
 * and visibility for a one-time item and for weekly, monthly and yearly subscriptions, plus intro,
 * approximate and offer prices, logo, video and fonts. Implementations hold the widgets, and
 * callers supply every value, so the interface fixes only what can be set, not when.
 */
package com.quanerix.iaplibrary.viewPresenterImpl;

import android.graphics.Typeface;

public interface PremiumViewInterface {

    /**
     * The one-time item gets four setters: button text, button color, price text and layout
     * visibility.
     */
    void setInAppItemPurchaseButtonText(String inAppButtonText);
    void setInAppItemPurchaseButtonTextColor(int color);
    void setInAppItemPriceText(String inAppItemPriceText);
    void setInAppItemPurchaseLayoutVisibility(int visibility);


    /**
     * Weekly, monthly and yearly subscriptions each repeat those same four setters.
     */
    void setMonthlySubsPurchaseButtonText(String monthlySubsButtonText);
    void setMonthlySubsPurchaseButtonTextColor(int color);
    void setMonthlySubsPriceText(String monthlySubsPrice);
    void setMonthlySubsLayoutVisibility(int visibility);
    void setWeeklySubsPurchaseButtonText(String weeklySubsButtonText);
    void setWeeklySubsPurchaseButtonTextColor(int color);
    void setWeeklySubsPriceText(String weeklySubsPrice);
    void setWeeklySubsLayoutVisibility(int visibility);
    void setYearlySubsPurchaseButtonText(String yearlySubButtonText);
    void setYearlySubsPurchaseButtonTextColor(int color);
    void setYearlySubsPriceText(String yearlySubsPriceText);
    void setYearlySubsLayoutVisibility(int visibility);

    /**
     * Intro prices have only text and visibility setters, with no button or color.
     */
    void setMonthlySubsIntroPriceText(String monthlySubsIntroPriceText);
    void setMonthlySubsIntroPriceLayoutVisibility(int visibility);
    void setWeeklySubsIntroPriceText(String weeklySubsIntroPriceText);
    void setWeeklySubsIntroPriceLayoutVisibility(int visibility);
    void setYearlySubsIntroPriceText(String yearlySubsIntroPriceText);
    void setYearlySubsIntroPriceLayoutVisibility(int visibility);

    /**
     * Only the yearly plan has an approximate price.
     */
    void setYearlySubsApproxPriceText(String yearlySubsApproxPriceText);
    void setYearlySubsApproxPriceLayoutVisibility(int visibility);



    void setLimitedTimeOfferPriceText(String offerPriceText);


    void setYearlySubsOfferText(String yearlySubOfferText);
    /**
     * Unlike the other price setters, this one takes a float rather than text.
     */
    void setOneTimePriceInOfferView(float oneTimePrice);
    void setMonthlySubsOfferText(String monthlySubOfferText);
    void setYearlyOfferBannerLayoutVisibility(int visibility);
    void setMonthlyOfferBannerLayoutVisibility(int visibility);



    /**
     * Offer layout visibility takes a boolean, whereas the other visibility setters take an int.
     */
    void setOfferLayoutVisibility(boolean isVisible);
    void setOfferLayoutParams(int hPercentage, int vPercentage);


    void setLogo(int imageResource);
    void setLogoAsGIF(int gifImageResource);
    void setLogoVisibility(int visibility);


    void setPlayVideoInVideoView(String videoFileName);
    void hideVideoView();

    void setPrimaryFont(Typeface primaryFontType);
    void setSecondaryFont(Typeface secondaryFontType);
    void prepareView();
    void onDestroy();
    void setEffectCondition();

}
