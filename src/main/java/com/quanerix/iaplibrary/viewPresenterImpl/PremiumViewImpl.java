/*
 * Builds the premium purchase screen as a full-size FrameLayout. The constructor inflates the
 * layout, finds every card, price text and button, and wires each button to the presenter's
 * matching click method. After that the presenter drives the screen only through the setters,
 * which change text, colour, visibility, fonts, logo, video and the yearly button's pulse, and no
 * setter reads state back. onDestroy stops the pulse and any visible video.
 */
package com.quanerix.iaplibrary.viewPresenterImpl;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.quanerix.iaplibrary.R;

/**
 * The premium view that PremiumPresenterImpl creates: one card per product, filled by the
 * presenter's setters; its buttons call the presenter's click methods.
 */
public class PremiumViewImpl extends FrameLayout implements PremiumViewInterface {

    /**
     * Target of every button click; set once in the constructor.
     */
    private final PremiumPresenterInterface premiumPresenterInterface;

    private ImageView logoImageView;
    private VideoView videoView;
    private TextView titleTextView;
    private View weeklySubsLayout, monthlySubsLayout, yearlySubsLayout, inAppItemLayout, offerLayout;
    private TextView weeklySubsPriceText, monthlySubsPriceText, yearlySubsPriceText, inAppItemPriceText;
    private TextView weeklySubsIntroPriceText, monthlySubsIntroPriceText, yearlySubsIntroPriceText, yearlySubsApproxPriceText;
    private TextView monthlySubsOfferText, yearlySubsOfferText, offerPriceText, offerOneTimePriceText;
    private Button weeklySubsButton, monthlySubsButton, yearlySubsButton, inAppItemButton, offerButton, closeButton, restoreButton;

    public PremiumViewImpl(Context context, PremiumPresenterInterface premiumPresenterInterface) {
        super(context);
        this.premiumPresenterInterface = premiumPresenterInterface;
        // Fills its parent in both directions, set before the content is inflated into it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs during construction so every view field is set before any setter is called; a
        // setter reached with a null field would throw.
        prepareView();
    }

    @Override
    public void prepareView() {
        // attachToRoot true makes the layout's views children of this FrameLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.iap_premium_view, this, true);
        logoImageView = findViewById(R.id.iap_logo);
        videoView = findViewById(R.id.iap_video);
        titleTextView = findViewById(R.id.iap_title);

        weeklySubsLayout = findViewById(R.id.iap_weekly_layout);
        monthlySubsLayout = findViewById(R.id.iap_monthly_layout);
        yearlySubsLayout = findViewById(R.id.iap_yearly_layout);
        inAppItemLayout = findViewById(R.id.iap_inapp_layout);
        offerLayout = findViewById(R.id.iap_offer_layout);

        weeklySubsPriceText = findViewById(R.id.iap_weekly_price);
        monthlySubsPriceText = findViewById(R.id.iap_monthly_price);
        yearlySubsPriceText = findViewById(R.id.iap_yearly_price);
        inAppItemPriceText = findViewById(R.id.iap_inapp_price);
        weeklySubsIntroPriceText = findViewById(R.id.iap_weekly_intro_price);
        monthlySubsIntroPriceText = findViewById(R.id.iap_monthly_intro_price);
        yearlySubsIntroPriceText = findViewById(R.id.iap_yearly_intro_price);
        yearlySubsApproxPriceText = findViewById(R.id.iap_yearly_approx_price);
        monthlySubsOfferText = findViewById(R.id.iap_monthly_offer);
        yearlySubsOfferText = findViewById(R.id.iap_yearly_offer);
        offerPriceText = findViewById(R.id.iap_offer_price);
        offerOneTimePriceText = findViewById(R.id.iap_offer_onetime_price);

        weeklySubsButton = findViewById(R.id.iap_weekly_button);
        monthlySubsButton = findViewById(R.id.iap_monthly_button);
        yearlySubsButton = findViewById(R.id.iap_yearly_button);
        inAppItemButton = findViewById(R.id.iap_inapp_button);
        offerButton = findViewById(R.id.iap_offer_button);
        closeButton = findViewById(R.id.iap_close);
        restoreButton = findViewById(R.id.iap_restore);

        // The lambdas ignore the clicked view and only forward, so the presenter decides what each
        // tap does.
        weeklySubsButton.setOnClickListener(v -> premiumPresenterInterface.onWeeklySubsClicked());
        monthlySubsButton.setOnClickListener(v -> premiumPresenterInterface.onMonthlySubsClicked());
        yearlySubsButton.setOnClickListener(v -> premiumPresenterInterface.onYearlySubsClicked());
        inAppItemButton.setOnClickListener(v -> premiumPresenterInterface.onInAppItemClicked());
        // The offer card's button reports an in-app offer click, not a plain in-app click.
        offerButton.setOnClickListener(v -> premiumPresenterInterface.onInAppItemOfferClicked());
        closeButton.setOnClickListener(v -> premiumPresenterInterface.onCloseButtonClicked());
        restoreButton.setOnClickListener(v -> premiumPresenterInterface.onRestoreButtonClicked());
    }

    @Override
    public void setInAppItemPurchaseButtonText(String inAppButtonText) {
        inAppItemButton.setText(inAppButtonText);
    }

    @Override
    public void setInAppItemPurchaseButtonTextColor(int color) {
        inAppItemButton.setTextColor(color);
    }

    @Override
    public void setInAppItemPriceText(String inAppItemPriceText) {
        this.inAppItemPriceText.setText(inAppItemPriceText);
    }

    @Override
    public void setInAppItemPurchaseLayoutVisibility(int visibility) {
        // Shows or hides the whole in-app card, button and price together; takes View.VISIBLE,
        // INVISIBLE or GONE.
        inAppItemLayout.setVisibility(visibility);
    }

    @Override
    public void setMonthlySubsPurchaseButtonText(String monthlySubsButtonText) {
        monthlySubsButton.setText(monthlySubsButtonText);
    }

    @Override
    public void setMonthlySubsPurchaseButtonTextColor(int color) {
        monthlySubsButton.setTextColor(color);
    }

    @Override
    public void setMonthlySubsPriceText(String monthlySubsPrice) {
        monthlySubsPriceText.setText(monthlySubsPrice);
    }

    @Override
    public void setMonthlySubsLayoutVisibility(int visibility) {
        monthlySubsLayout.setVisibility(visibility);
    }

    @Override
    public void setWeeklySubsPurchaseButtonText(String weeklySubsButtonText) {
        weeklySubsButton.setText(weeklySubsButtonText);
    }

    @Override
    public void setWeeklySubsPurchaseButtonTextColor(int color) {
        weeklySubsButton.setTextColor(color);
    }

    @Override
    public void setWeeklySubsPriceText(String weeklySubsPrice) {
        weeklySubsPriceText.setText(weeklySubsPrice);
    }

    @Override
    public void setWeeklySubsLayoutVisibility(int visibility) {
        weeklySubsLayout.setVisibility(visibility);
    }

    @Override
    public void setYearlySubsPurchaseButtonText(String yearlySubButtonText) {
        yearlySubsButton.setText(yearlySubButtonText);
    }

    @Override
    public void setYearlySubsPurchaseButtonTextColor(int color) {
        yearlySubsButton.setTextColor(color);
    }

    @Override
    public void setYearlySubsPriceText(String yearlySubsPriceText) {
        this.yearlySubsPriceText.setText(yearlySubsPriceText);
    }

    @Override
    public void setYearlySubsLayoutVisibility(int visibility) {
        yearlySubsLayout.setVisibility(visibility);
    }

    @Override
    public void setMonthlySubsIntroPriceText(String monthlySubsIntroPriceText) {
        this.monthlySubsIntroPriceText.setText(monthlySubsIntroPriceText);
    }

    @Override
    public void setMonthlySubsIntroPriceLayoutVisibility(int visibility) {
        // This and the other intro-price visibility setters toggle only their text line; the card
        // around it stays as it is.
        monthlySubsIntroPriceText.setVisibility(visibility);
    }

    @Override
    public void setWeeklySubsIntroPriceText(String weeklySubsIntroPriceText) {
        this.weeklySubsIntroPriceText.setText(weeklySubsIntroPriceText);
    }

    @Override
    public void setWeeklySubsIntroPriceLayoutVisibility(int visibility) {
        weeklySubsIntroPriceText.setVisibility(visibility);
    }

    @Override
    public void setYearlySubsIntroPriceText(String yearlySubsIntroPriceText) {
        this.yearlySubsIntroPriceText.setText(yearlySubsIntroPriceText);
    }

    @Override
    public void setYearlySubsIntroPriceLayoutVisibility(int visibility) {
        yearlySubsIntroPriceText.setVisibility(visibility);
    }

    @Override
    public void setYearlySubsApproxPriceText(String yearlySubsApproxPriceText) {
        this.yearlySubsApproxPriceText.setText(yearlySubsApproxPriceText);
    }

    @Override
    public void setYearlySubsApproxPriceLayoutVisibility(int visibility) {
        // The approximate yearly price line toggles apart from the yearly intro price.
        yearlySubsApproxPriceText.setVisibility(visibility);
    }

    @Override
    public void setLimitedTimeOfferPriceText(String offerPriceText) {
        // Only the offer price; the struck-through regular price is set through
        // setOneTimePriceInOfferView.
        this.offerPriceText.setText(offerPriceText);
    }

    @Override
    public void setYearlySubsOfferText(String yearlySubOfferText) {
        yearlySubsOfferText.setText(yearlySubOfferText);
    }

    /**
     * Shows the regular one-time price struck through beside the offer price.
     */
    @Override
    public void setOneTimePriceInOfferView(float oneTimePrice) {
        // The float goes through String.valueOf, so 4.99f shows as "4.99" with no currency sign
        // and 5f as "5.0".
        offerOneTimePriceText.setText(String.valueOf(oneTimePrice));
        // OR keeps the flags already on the paint and adds the strike-through.
        offerOneTimePriceText.setPaintFlags(offerOneTimePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void setMonthlySubsOfferText(String monthlySubOfferText) {
        monthlySubsOfferText.setText(monthlySubOfferText);
    }

    @Override
    public void setYearlyOfferBannerLayoutVisibility(int visibility) {
        // The yearly banner is the offer text view itself, so hiding it hides only that text; the
        // yearly card stays.
        yearlySubsOfferText.setVisibility(visibility);
    }

    @Override
    public void setMonthlyOfferBannerLayoutVisibility(int visibility) {
        monthlySubsOfferText.setVisibility(visibility);
    }

    @Override
    public void setOfferLayoutVisibility(boolean isVisible) {
        // The boolean maps to VISIBLE or GONE, so a hidden offer card takes no space.
        offerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOfferLayoutParams(int hPercentage, int vPercentage) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = offerLayout.getLayoutParams();
        // Sizes are fractions of the whole display, not of the parent: 80 on a 1080-pixel-wide
        // screen gives 1080 * 80 / 100 = 864. Multiplying before the integer division keeps the
        // result exact to the pixel.
        params.width = displayMetrics.widthPixels * hPercentage / 100;
        params.height = displayMetrics.heightPixels * vPercentage / 100;
        // Setting the params again makes the layout remeasure with the new size.
        offerLayout.setLayoutParams(params);
    }

    @Override
    public void setLogo(int imageResource) {
        // Forces the logo on, so a logo hidden earlier through setLogoVisibility shows again.
        logoImageView.setVisibility(View.VISIBLE);
        logoImageView.setImageResource(imageResource);
    }

    @Override
    public void setLogoAsGIF(int gifImageResource) {
        logoImageView.setVisibility(View.VISIBLE);
        // Glide loads and animates the GIF resource asynchronously, tied to this view's context.
        Glide.with(getContext()).asGif().load(gifImageResource).into(logoImageView);
    }

    @Override
    public void setLogoVisibility(int visibility) {
        logoImageView.setVisibility(visibility);
    }

    @Override
    public void setPlayVideoInVideoView(String videoFileName) {
        videoView.setVisibility(View.VISIBLE);
        // The string is parsed as a URI without changes, so it has to carry its own scheme and
        // path.
        videoView.setVideoURI(Uri.parse(videoFileName));
        // Looping can only be set on the MediaPlayer that is handed over once preparation is done.
        videoView.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
        // May run before preparation ends; VideoView keeps the request and plays once prepared.
        videoView.start();
    }

    @Override
    public void hideVideoView() {
        // Playback stops before hiding so no player stays active behind the gone view.
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
    }

    /**
     * The primary font is used for the title and prices, the secondary one for the buttons.
     */
    @Override
    public void setPrimaryFont(Typeface primaryFontType) {
        // Button extends TextView, so setSecondaryFont can use the same array type for its
        // buttons.
        for (TextView textView : new TextView[]{titleTextView, weeklySubsPriceText, monthlySubsPriceText, yearlySubsPriceText,
                inAppItemPriceText, offerPriceText}) {
            textView.setTypeface(primaryFontType);
        }
    }

    @Override
    public void setSecondaryFont(Typeface secondaryFontType) {
        for (TextView textView : new TextView[]{weeklySubsButton, monthlySubsButton, yearlySubsButton, inAppItemButton,
                offerButton, closeButton, restoreButton}) {
            textView.setTypeface(secondaryFontType);
        }
    }

    @Override
    public void onDestroy() {
        // Ends the pulse started by setEffectCondition, which would otherwise repeat forever.
        yearlySubsButton.clearAnimation();
        // Stops only a shown video; hideVideoView has already stopped and hidden one that was
        // dismissed.
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }
    }

    /**
     * The effect: the yearly plan's button keeps pulsing.
     */
    @Override
    public void setEffectCondition() {
        // Scales from 100% to 105% on both axes around the button's centre (pivot 0.5, 0.5 of
        // itself).
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.05f, 1f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        // REVERSE with INFINITE grows for 600 ms then shrinks for 600 ms, a 1.2-second pulse
        // repeated until clearAnimation in onDestroy.
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        yearlySubsButton.startAnimation(pulse);
    }
}
