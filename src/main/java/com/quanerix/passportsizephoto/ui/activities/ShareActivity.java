/*
 * Shows the finished photo and offers share, print, more apps and a three-step rating flow. The
 * image comes from the "path" extra and is loaded by Glide without disk caching. Unpaid users with
 * a network connection get a banner ad and the in-house more-apps view held by SplashActivity's
 * static presenter. Tapping bad, good or excellent sets ratePosition to 0, 1 or 2. That index
 * picks texts and icons from DataListClass and the rateClick action: email a suggestion, email
 * feedback, or open the store page. Coming back from any of these saves a "helpAndFeedback" flag,
 * which setAppLayout reads to swap the feedback panel for the more-apps panel. Print shows a
 * paper-size dialog built in onCreate, and a pick starts PrintActivity.
 */
package com.quanerix.passportsizephoto.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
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
import com.quanerix.passportsizephoto.utils.AnimUtils;
import com.quanerix.passportsizephoto.utils.CountryDataDetails;
import com.quanerix.passportsizephoto.utils.DataListClass;
import com.quanerix.passportsizephoto.utils.ImageUtility;
import com.quanerix.passportsizephoto.utils.InterstitialUtil;
import com.quanerix.passportsizephoto.utils.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ShareActivity extends AppCompatActivity {


    /**
     * Used for both the email chooser and the store launch, so onActivityResult treats a return
     * from either as feedback given.
     */
    public static final int FEEDBACK_REQUEST_CODE = 9999;
    /**
     * Built by showSelectPaperSize at the end of onCreate; the print click shows it without a null
     * check.
     */
    AlertDialog selectSize = null;
    boolean isVideo = false;
    @BindView(R.id.ivMoreApp)
    ImageView ivMoreApp;
    @BindView(R.id.ivShareApp)
    ImageView ivShareApp;
    @BindView(R.id.fabDone)
    ImageView fabDone;
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.imageView1)
    ImageView imageView1;
    @BindView(R.id.rateimage)
    ImageView rateImage;
    @BindView(R.id.rateText)
    TextView rateText;
    @BindView(R.id.rateClick)
    LinearLayout rateclick;
    @BindView(R.id.information1)
    TextView information1;
    @BindView(R.id.information2)
    TextView information2;
    @BindView(R.id.badText)
    TextView badText;
    @BindView(R.id.goodText)
    TextView goodText;
    @BindView(R.id.excellentText)
    TextView excellentText;
    @BindView(R.id.badImage)
    ImageView badImage;
    @BindView(R.id.goodImage)
    ImageView goodImage;
    @BindView(R.id.excellentImage)
    ImageView excellentImage;
    LinearLayoutCompat lay_helpAndFeedback;
    SharedPreferences prefs;
    /**
     * 0 means bad, 1 good and 2 excellent; it indexes the DataListClass arrays and selects the
     * rateClick branch.
     */
    int ratePosition = 0;
    @BindView(R.id.more_apps)
    RelativeLayout more_apps;
    @BindView(R.id.share)
    RelativeLayout share;
    @BindView(R.id.print)
    RelativeLayout print;
    PaperSizeDetailsAdapter paperSizeDetailsAdapter;
    String path;
    Uri uriimage;
    LinearLayoutCompat moreApps;
    AnimUtils animUtils;
    InterstitialUtil interstitialUtil;
    ArrayList<PaperSizeModel> paperSizeModelArrayList;
    AdView adView;
    /**
     * Path from the "path" extra, used for the preview, for sharing and as "printPath" for
     * printing.
     */
    private String url;
    private ImageUtility appUtilityMethods;
    /**
     * Editor taken once from prefs and reused each time the feedback flag is written.
     */
    SharedPreferences.Editor edit;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share1);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("path");
        adView = findViewById(R.id.adView);
        // The banner is requested only for unpaid users; showAdView also requires a network before
        // making it visible.
        if (!Utility.isPaid(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            showAdView(true);
        } else {
            showAdView(false);
        }
        paperSizeModelArrayList = CountryDataDetails.getInstance().getAllPaperSize();
        appUtilityMethods = ImageUtility.getInstance();
        animUtils = AnimUtils.getInstance();
        interstitialUtil = InterstitialUtil.getInstance(this);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        edit = prefs.edit();
        lay_helpAndFeedback = findViewById(R.id.lay_helpAndFeedback);
        moreApps = findViewById(R.id.moreApps);

            // Empties the container before the shared in-house view may be added.
            moreApps.removeAllViews();

        if (!Utility.isPaid(this)) {
            if (SplashActivity.inHousePresenterInterface != null) {
                if (moreApps.getChildCount() > 0) {
                    moreApps.removeAllViews();
                }
                // This view object belongs to the static presenter, and a view can have only one
                // parent, so onDestroy detaches it again.
                moreApps.addView(SplashActivity.inHousePresenterInterface.getView());
            }
        }
        // The rating message and button stay hidden until a face is tapped.
        setVisibilityButtons(false);
        // Starts the three pulse animations 90 ms later through the view's message queue, not
        // during onCreate itself.
        badImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                animUtils.pulseAnimation(badImage, null);
                animUtils.pulseAnimation(goodImage, null);
                animUtils.pulseAnimation(excellentImage, null);
            }
        }, 90);
        // Disk caching is off, so the file at url is decoded again instead of being served from
        // Glide's disk cache.
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_loading)
                .error(R.drawable.ic_loaderror)
                .into(imageView1);
        // Builds the print dialog now so the print click only has to show it.
        showSelectPaperSize();
    }

    public void showAdView(boolean check) {
        // Visible only when check is true and a network is available; a paid user passes false and
        // gets GONE.
        if (Utility.isNetworkAvailable(ShareActivity.this) && check) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * ButterKnife routes clicks on all listed ids here, and the switch picks the action by view
     * id.
     */
    @OnClick({R.id.share, R.id.bad, R.id.good, R.id.excellent, R.id.print, R.id.fabDone, R.id.fabBack, R.id.rateClick, R.id.more_apps})
    protected void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabBack:
                onBackPressed();
                break;
            case R.id.fabDone:
                goToHome();
                break;
            case R.id.share:
                appUtilityMethods.shareImage(ShareActivity.this, url);
                // The interstitial is requested right after the share intent is started.
                interstitialUtil.showInterstitial(this);
                break;
            case R.id.bad:
                // ratePosition must be set before setImageAndText, which reads it to choose the
                // highlighted face.
                ratePosition = 0;
                setImageAndText();
                setVisibilityButtons(true);
                information1.setText(DataListClass.rateText[ratePosition]);
                information2.setText(DataListClass.detailRateText[ratePosition]);
                rateImage.setImageResource(DataListClass.rateIcons[ratePosition]);
                rateText.setText(DataListClass.rateTextButton[ratePosition]);
                rateclick.setBackgroundResource(DataListClass.rateButtons[ratePosition]);
                break;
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
            case R.id.print:
                // Shows the dialog prepared by showSelectPaperSize.
                selectSize.show();
                break;
            case R.id.rateClick:
                // Bad and good send an email with different body and chooser title, and excellent
                // opens the store page; all three return through onActivityResult.
                switch (ratePosition) {
                    case 0:
                        // The subject is the app name followed by " 1.1".
                        shareUsingEmail(ShareActivity.this, getString(R.string.app_name) + " 1.1", getString(R.string.suggestion_str), getString(R.string.admin_email),
                                getString(R.string.help));
                        break;
                    case 1:
                        shareUsingEmail(ShareActivity.this, getString(R.string.app_name) + " 1.1", getString(R.string.feedback_str), getString(R.string.admin_email),
                                getString(R.string.suggestion));
                        break;
                    case 2:
                        showAppInPlayStore(ShareActivity.this);
                        break;
                }
                break;
            case R.id.more_apps:
                moreApps();
                break;
        }
    }

    /**
     * Builds the print dialog once, with a vertical list of every paper size from
     * CountryDataDetails. The click lambda reads selectSize only when tapped, after it has been
     * assigned below.
     */
    private void showSelectPaperSize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
        builder.setCancelable(true);

        View viewLayout = View.inflate(ShareActivity.this, R.layout.dialog_select_print_size, null);
        builder.setView(viewLayout);
        RecyclerView rvPaperSize = viewLayout.findViewById(R.id.rvPaperSize);
        paperSizeDetailsAdapter = new PaperSizeDetailsAdapter(ShareActivity.this, paperSizeModelArrayList, (view, object) -> {
            selectSize.dismiss();
            // The adapter hands back the picked row as an Object, which is cast back to its model
            // before its fields are copied into the PrintActivity extras.
            PaperSizeModel model = (PaperSizeModel) object;
            Intent intent = new Intent(ShareActivity.this, PrintActivity.class);
            intent.putExtra("documentation", model.documentation);
            intent.putExtra("unit", model.unit);
            intent.putExtra("width", model.width);
            intent.putExtra("height", model.height);
            intent.putExtra("printPath", url);
            startActivity(intent);
        });
        rvPaperSize.setLayoutManager(new LinearLayoutManager(ShareActivity.this, LinearLayoutManager.VERTICAL, false));
        rvPaperSize.setAdapter(paperSizeDetailsAdapter);
        selectSize = builder.create();
    }

    /**
     * Builds a mailto URI for the recipient so ACTION_SENDTO targets email apps and wraps it in a
     * chooser titled dialogTitle. It starts the chooser for a result so that the return marks
     * feedback as given.
     */
    public void shareUsingEmail(Context context,
                                String emailSubject,
                                String emailBody,
                                String emailTo,
                                String dialogTitle) {

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", emailTo, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

            startActivityForResult(Intent.createChooser(emailIntent, dialogTitle), FEEDBACK_REQUEST_CODE);


        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the store details page for this app's own package name; any exception is printed and
     * ignored.
     */
    public void showAppInPlayStore(Context context) {
        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent myappsIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivityForResult(myappsIntent, FEEDBACK_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled email or a plain return from the store still
        // sets the flag.
        if (requestCode == FEEDBACK_REQUEST_CODE) {
            putPreferenceAndHideLayouts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the shared presenter exists but its more-apps network call has not succeeded, both ad
        // loads are requested again on each resume.
        if (SplashActivity.inHousePresenterInterface != null) {
            if (!SplashActivity.inHousePresenterInterface.getMoreNewtorkCallStatus()) {
                SplashActivity.inHousePresenterInterface.loadMoreAppAds();
                SplashActivity.inHousePresenterInterface.loadInterstitialAds();
            }
        }
        setAppLayout();
    }

    /**
     * Before feedback, the feedback panel is shown and more apps is hidden. After feedback, the
     * feedback panel is always hidden. More apps is then shown only for an unpaid user online
     * whose presenter exists and reports a successful network call. Any other case hides both.
     */
    private void setAppLayout() {
        if (prefs.getBoolean("helpAndFeedback", false)) {
            if (!Utility.isPaid(this)) {
                if (Utility.isNetworkAvailable(ShareActivity.this)) {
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

    private void putPreferenceAndHideLayouts() {
        // apply writes in the background but updates the in-memory preferences at once, so
        // setAppLayout below already reads true.
        edit.putBoolean("helpAndFeedback", true);
        edit.apply();
        setAppLayout();
    }

    private void moreApps() {
        // The developer id in the URL comes from the moreApp string resource.
        String play_store_url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.moreApp);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(play_store_url));
        startActivity(intent);
    }

    public void goToHome() {
        Intent intent = new Intent(ShareActivity.this, HomeActivity.class);
        // CLEAR_TOP finishes every activity above an existing HomeActivity in the task, this one
        // included, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Resets all three faces to their default image and black text, then highlights only the one
     * ratePosition selects; a value outside 0 to 2 leaves all three at default.
     */
    private void setImageAndText() {
        badImage.setImageResource(R.drawable.badsmile);
        goodImage.setImageResource(R.drawable.good);
        excellentImage.setImageResource(R.drawable.excellent);
        badText.setTextColor(ContextCompat.getColor(this, R.color.black));
        goodText.setTextColor(ContextCompat.getColor(this, R.color.black));
        excellentText.setTextColor(ContextCompat.getColor(this, R.color.black));
        if (ratePosition == 0) {
            badImage.setImageResource(R.drawable.badsmile1);
            badText.setTextColor(ContextCompat.getColor(this, R.color.box1));
        } else if (ratePosition == 1) {
            goodImage.setImageResource(R.drawable.good1);
            goodText.setTextColor(ContextCompat.getColor(this, R.color.box2));
        } else if (ratePosition == 2) {
            excellentImage.setImageResource(R.drawable.excellent1);
            excellentText.setTextColor(ContextCompat.getColor(this, R.color.box3));
        }
    }

    /**
     * Shows or hides the two rating texts and the rate button together.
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
        // Asks the runtime for garbage collection and pending finalizers when the system reports
        // low memory.
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().runFinalization();
    }

    @Override
    public void onDestroy() {

            // Detaches the shared in-house view so it no longer has this screen's container as its
            // parent.
            moreApps.removeAllViews();

        System.gc();
        System.runFinalization();
        Runtime.getRuntime().runFinalization();
        super.onDestroy();
    }
}
