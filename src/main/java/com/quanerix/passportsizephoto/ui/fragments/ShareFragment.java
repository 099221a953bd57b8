/*
 * Shows the photo at the path passed in the "path" argument, and offers sharing, printing, a
 * three-level rating with a follow-up action, and a more-apps area. onCreateView binds the views,
 * enables the host HomeActivity's controls, loads the image and builds the paper-size dialog ahead
 * of time so the print button only has to show it. Every tap goes through onClick. A rating tap
 * stores ratePosition and restyles the row, and the rate button reads ratePosition to choose
 * between an email and the store page. Either launch returns through onActivityResult, which
 * stores the "helpAndFeedback" flag that setAppLayout reads on each resume to swap the feedback
 * layout for the more-apps area.
 */
package com.quanerix.passportsizephoto.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.adapter.PaperSizeDetailsAdapter;
import com.quanerix.passportsizephoto.model.PaperSizeModel;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.activities.PrintActivity;
import com.quanerix.passportsizephoto.ui.activities.SplashActivity;
import com.quanerix.passportsizephoto.utils.AnimUtils;
import com.quanerix.passportsizephoto.utils.CountryDataDetails;
import com.quanerix.passportsizephoto.utils.DataListClass;
import com.quanerix.passportsizephoto.utils.ImageUtility;
import com.quanerix.passportsizephoto.utils.InterstitialUtil;
import com.quanerix.passportsizephoto.utils.Utility;

import java.util.ArrayList;

/**
 * The host must be a HomeActivity, because onCreateView casts getActivity() to that type.
 */
public class ShareFragment extends Fragment {

    @BindView(R.id.ivShareApp)
    ImageView ivShareApp;
    @BindView(R.id.ivMoreApp)
    ImageView ivMoreApp;
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.fabDone)
    ImageView fabDone;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.more_apps)
    RelativeLayout more_apps;
    @BindView(R.id.share)
    RelativeLayout share;
    @BindView(R.id.print)
    RelativeLayout print;
    @BindView(R.id.ivPrint)
    ImageView ivPrint;
    @BindView(R.id.badImage)
    ImageView badImage;
    @BindView(R.id.goodImage)
    ImageView goodImage;
    @BindView(R.id.excellentImage)
    ImageView excellentImage;
    @BindView(R.id.badText)
    TextView badText;
    @BindView(R.id.goodText)
    TextView goodText;
    @BindView(R.id.excellentText)
    TextView excellentText;
    @BindView(R.id.information1)
    TextView information1;
    @BindView(R.id.information2)
    TextView information2;
    @BindView(R.id.rateimage)
    ImageView rateImage;
    @BindView(R.id.rateText)
    TextView rateText;
    @BindView(R.id.rateClick)
    LinearLayout rateclick;
    /**
     * These are looked up with findViewById rather than bound. moreApps receives the shared
     * in-house view, and setAppLayout switches the visibility of both.
     */
    LinearLayoutCompat lay_helpAndFeedback, moreApps;
    AnimUtils animUtils;
    private ImageUtility appUtilityMethods;
    /**
     * It is built once in onCreateView by showSelectPaperSize, and the print tap calls show() on
     * it, so it must be set by then.
     */
    AlertDialog selectSize = null;
    /**
     * Both feedback launches use this request code, and onActivityResult treats any result
     * carrying it, whatever the result code, as feedback given.
     */
    public static final int FEEDBACK_REQUEST_CODE = 9999;
    /**
     * These are the default shared preferences holding the helpAndFeedback flag, and edit is the
     * editor used to write it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor edit;
    ArrayList<PaperSizeModel> paperSizeModelArrayList;
    PaperSizeDetailsAdapter paperSizeDetailsAdapter;
    boolean isVideo = false;
    /**
     * This is index 0, 1 or 2 into the DataListClass rate arrays; the three rating taps set it and
     * the rate button reads it. It starts at 0, but the rate button stays hidden until a rating is
     * tapped.
     */
    int ratePosition = 0;
    String path;
    InterstitialUtil interstitialUtil;


    /**
     * This is the image path from the "path" argument, used for display, sharing and printing; it
     * stays null when the fragment has no arguments.
     */
    private String url;
    Uri uriimage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_share, container, false);
        // Binding must come before every use of the annotated fields below.
        ButterKnife.bind(this, view);
        ((HomeActivity) getActivity()).setColorFilter(4);
        ((HomeActivity) getActivity()).setImportEnabled(true);
        ((HomeActivity) getActivity()).setEditEnabled(true);
        ((HomeActivity) getActivity()).setCropEnabled(true);
        ((HomeActivity) getActivity()).setBorderEnabled(true);
        ((HomeActivity) getActivity()).setFinishEnabled(true);
        if (getArguments() != null) {
            url = getArguments().getString("path");

        }
        // These are the paper sizes listed in the print dialog; the fields of the chosen
        // PaperSizeModel become PrintActivity extras.
        paperSizeModelArrayList = CountryDataDetails.getInstance().getAllPaperSize();
        appUtilityMethods = ImageUtility.getInstance();
        animUtils = AnimUtils.getInstance();
        interstitialUtil = InterstitialUtil.getInstance(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        edit = prefs.edit();

        lay_helpAndFeedback = view.findViewById(R.id.lay_helpAndFeedback);
        moreApps = view.findViewById(R.id.moreApps);
        // A view can have only one parent, so the shared in-house view is added only after the
        // container is emptied, and onDestroyView removes it again.
        moreApps.removeAllViews();
        if (!Utility.isPaid(getActivity())) {
            if (SplashActivity.inHousePresenterInterface != null) {
                if (moreApps.getChildCount() > 0) {
                    moreApps.removeAllViews();
                }
                moreApps.addView(SplashActivity.inHousePresenterInterface.getView());
            }
        }

        // The rating texts and the rate button stay hidden until one of the three ratings is
        // tapped.
        setVisibilityButtons(false);
        // The pulses start 90 ms later through badImage's message queue, after this method has
        // returned the view.
        badImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                animUtils.pulseAnimation(badImage, null);
                animUtils.pulseAnimation(goodImage, null);
                animUtils.pulseAnimation(excellentImage, null);
            }
        }, 90);
        // DiskCacheStrategy.NONE skips Glide's disk cache, so a file rewritten at the same path is
        // decoded afresh; the placeholder shows while loading and the error drawable shows on
        // failure.
        Glide.with(getActivity()).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_loading).error(R.drawable.ic_loaderror).into(imageView1);
        // The print dialog is built here but not shown.
        showSelectPaperSize();
        return view;
    }

    /**
     * This single handler serves every clickable id and is wired by the binding class. The three
     * rating cases differ only in the index they store.
     */
    @OnClick({R.id.bad, R.id.good, R.id.excellent, R.id.share, R.id.more_apps, R.id.rateClick, R.id.print, R.id.fabDone, R.id.fabBack})
    protected void onClick(View view) {
        switch (view.getId()) {
            // ratePosition is set first because setImageAndText reads it.
            case R.id.bad:
                ratePosition = 0;
                setImageAndText();
                setVisibilityButtons(true);
                information1.setText(DataListClass.rateText[ratePosition]);
                information2.setText(DataListClass.detailRateText[ratePosition]);
                rateImage.setImageResource(DataListClass.rateIcons[ratePosition]);
                rateText.setText(DataListClass.rateTextButton[ratePosition]);
                rateclick.setBackgroundResource(DataListClass.rateButtons[ratePosition]);
                break;

            // Example: tapping good sets ratePosition to 1, highlights goodImage, and fills both
            // texts, the icon and the button background from entry 1 of each DataListClass array.
            case R.id.good:
                ratePosition = 1;
                setImageAndText();
                setVisibilityButtons(true);
                information1.setText(DataListClass.rateText[ratePosition]);
                information2.setText(DataListClass.detailRateText[ratePosition]);
                rateImage.setImageResource(DataListClass.rateIcons[ratePosition]);
                rateText.setText(DataListClass.rateTextButton[ratePosition]);
                rateclick.setBackgroundResource(DataListClass.rateButtons[ratePosition]);
                break;

            case R.id.excellent:
                ratePosition = 2;
                setImageAndText();
                setVisibilityButtons(true);
                information1.setText(DataListClass.rateText[ratePosition]);
                information2.setText(DataListClass.detailRateText[ratePosition]);
                rateImage.setImageResource(DataListClass.rateIcons[ratePosition]);
                rateText.setText(DataListClass.rateTextButton[ratePosition]);
                rateclick.setBackgroundResource(DataListClass.rateButtons[ratePosition]);
                break;

            case R.id.rateClick:
                // Ratings 0 and 1 open email choosers that differ only in body and title strings,
                // and rating 2 opens this app's store page; any other value does nothing.
                switch (ratePosition) {
                    case 0:
                        shareUsingEmail(getActivity(), getString(R.string.app_name) + " 1.1", getString(R.string.suggestion_str), getString(R.string.admin_email), getString(R.string.help));
                        break;
                    case 1:
                        shareUsingEmail(getActivity(), getString(R.string.app_name) + " 1.1", getString(R.string.feedback_str), getString(R.string.admin_email), getString(R.string.suggestion));
                        break;
                    case 2:
                        showAppInPlayStore(getActivity());
                        break;
                }
                break;

            case R.id.more_apps:
                moreApps();
                break;
            case R.id.share:
                // The interstitial is requested as soon as shareImage returns.
                appUtilityMethods.shareImage(getActivity(), url);
                interstitialUtil.showInterstitial(getActivity());
                break;

            case R.id.print:
                // selectSize was created in onCreateView, so this only displays it.
                selectSize.show();
                break;

            case R.id.fabDone:
                goToHome();
                break;

            case R.id.fabBack:
                // Going back is left to the host activity's own back handling.
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Creates the print-size dialog without showing it. The dialog holds a vertical list of the
     * paper sizes, and a tap on one dismisses the dialog and starts PrintActivity with that size
     * and the image path.
     */
    private void showSelectPaperSize() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(true);
        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_select_print_size, null);
        dialog.setView(dialogLayout);
        RecyclerView rvPaperSize = dialogLayout.findViewById(R.id.rvPaperSize);

        // The lambda runs on a later tap, and selectSize is assigned at the end of this method, so
        // dismiss() finds it set.
        paperSizeDetailsAdapter = new PaperSizeDetailsAdapter(getActivity(), paperSizeModelArrayList, (position, item) -> {
            selectSize.dismiss();
            // The adapter hands the item back untyped, so it is cast to PaperSizeModel, the type
            // of the list given to the adapter.
            PaperSizeModel paperSizeModel = (PaperSizeModel) item;
            Intent intent = new Intent(getActivity(), PrintActivity.class);
            intent.putExtra("documentation", paperSizeModel.documentation);
            intent.putExtra("unit", paperSizeModel.unit);
            intent.putExtra("width", paperSizeModel.width);
            intent.putExtra("height", paperSizeModel.height);
            intent.putExtra("printPath", url);
            startActivity(intent);
        });
        rvPaperSize.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvPaperSize.setAdapter(paperSizeDetailsAdapter);
        selectSize = dialog.create();
    }


    /**
     * ACTION_SENDTO with a mailto URI limits the choice to email apps, and sendTo becomes the
     * recipient. When no activity can take the chooser, the exception is printed and the tap has
     * no other effect.
     */
    public void shareUsingEmail(Context context, String subject, String message, String sendTo, String dialogTitle) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sendTo, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // Starting it for a result makes the return arrive in onActivityResult with
            // FEEDBACK_REQUEST_CODE.
            startActivityForResult(Intent.createChooser(intent, dialogTitle), FEEDBACK_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showAppInPlayStore(Context context) {
        // The package name comes from the caller's context, so the page opened belongs to this
        // app.
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivityForResult(goToMarket, FEEDBACK_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FEEDBACK_REQUEST_CODE:
                putPreferenceAndHideLayouts();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the presenter exists but its network call status is false, both ad kinds are
        // requested again. setAppLayout then reads the same status to decide whether the more-apps
        // area shows.
        if (SplashActivity.inHousePresenterInterface != null) {
            if (!SplashActivity.inHousePresenterInterface.getMoreNewtorkCallStatus()) {
                SplashActivity.inHousePresenterInterface.loadMoreAppAds();
                SplashActivity.inHousePresenterInterface.loadInterstitialAds();
            }
        }
        setAppLayout();

    }

    /**
     * Decides which of the two areas shows. Until helpAndFeedback is true, the feedback layout
     * shows and more-apps is hidden. Once it is true, the feedback layout is always hidden, and
     * more-apps shows only when Utility.isPaid is false, the network is available, the presenter
     * exists and its network call status is true. For example, with the flag true and no network,
     * both areas are hidden.
     */
    private void setAppLayout() {
        if (prefs.getBoolean("helpAndFeedback", false)) {
            if (!Utility.isPaid(getActivity())) {
                if (Utility.isNetworkAvailable(getActivity())) {
                    if (SplashActivity.inHousePresenterInterface == null) {
                        moreApps.setVisibility(View.GONE);
                        lay_helpAndFeedback.setVisibility(View.GONE);
                    } else {
                        if (SplashActivity.inHousePresenterInterface.getMoreNewtorkCallStatus()) {
                            moreApps.setVisibility(View.VISIBLE);
                            lay_helpAndFeedback.setVisibility(View.GONE);
                        } else {
                            moreApps.setVisibility(View.GONE);
                            lay_helpAndFeedback.setVisibility(View.GONE);
                        }

                    }
                } else {
                    lay_helpAndFeedback.setVisibility(View.GONE);
                    moreApps.setVisibility(View.GONE);
                }
            } else {
                lay_helpAndFeedback.setVisibility(View.GONE);
                moreApps.setVisibility(View.GONE);
            }

        } else {
            moreApps.setVisibility(View.GONE);
            lay_helpAndFeedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * the setAppLayout call right after it already reads true.
     */
    private void putPreferenceAndHideLayouts() {
        edit.putBoolean("helpAndFeedback", true);
        edit.apply();
        setAppLayout();
    }


    private void moreApps() {
        // The developer id in the link comes from the moreApp string resource.
        String url = "https://play.google.com/store/apps/developer?id=" + this.getResources().getString(R.string.moreApp);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /*
     * Returns to the home screen, clearing the activities above it.
     * */
    public void goToHome() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Resets all three ratings to their plain icons and black text, then highlights only the one
     * at ratePosition, so exactly one rating is highlighted after a tap. A value outside 0 to 2
     * leaves all three plain.
     */
    private void setImageAndText() {
        badImage.setImageResource(R.drawable.badsmile);
        goodImage.setImageResource(R.drawable.good);
        excellentImage.setImageResource(R.drawable.excellent);
        badText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        goodText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        excellentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        switch (ratePosition) {
            case 0:
                badImage.setImageResource(R.drawable.badsmile1);
                badText.setTextColor(ContextCompat.getColor(getActivity(), R.color.box1));
                break;

            case 1:
                goodImage.setImageResource(R.drawable.good1);
                goodText.setTextColor(ContextCompat.getColor(getActivity(), R.color.box2));
                break;

            case 2:
                excellentImage.setImageResource(R.drawable.excellent1);
                excellentText.setTextColor(ContextCompat.getColor(getActivity(), R.color.box3));
        }
    }

    /**
     * Shows or hides the two rating texts and the rate button together, so the button never
     * appears without its explanation.
     */
    private void setVisibilityButtons(boolean check) {
        if (check) {
            information1.setVisibility(View.VISIBLE);
            information2.setVisibility(View.VISIBLE);
            rateclick.setVisibility(View.VISIBLE);
        } else {
            information1.setVisibility(View.GONE);
            information2.setVisibility(View.GONE);
            rateclick.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        Runtime.getRuntime().runFinalization();
        System.runFinalization();
    }


    @Override
    public void onDestroyView() {
        // Detaches the shared in-house view with the view that holds it, so it can be added to
        // the next view's container or another screen's.
        moreApps.removeAllViews();
        // These are the same collection requests as in onLowMemory, made before the base class
        // finishes tearing the view down.
        System.gc();
        Runtime.getRuntime().runFinalization();
        System.runFinalization();
        super.onDestroyView();
    }
}
