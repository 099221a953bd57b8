package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.inhouseads.InHousePresenterImpl;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.activities.PrintActivity;
import com.quanerix.passportsizephoto.ui.activities.ShareActivity;
import com.quanerix.passportsizephoto.ui.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** ShareActivity, the finish screen started with "path". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @After
    public void clearPresenter() {
        SplashActivity.inHousePresenterInterface = null;
    }

    static ShareActivity open(File photo) {
        return Robolectric.buildActivity(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("path", photo.getPath())).setup().get();
    }

    @Test
    public void bannerShareAndPrintForAnUnpaidUser() throws Exception {
        File photo = ShareTestSupport.makePhoto(RuntimeEnvironment.getApplication(), "final.png", 420, 540);
        ShareActivity activity = open(photo);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        ShareTestSupport.click(activity.findViewById(R.id.share));
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("final.png"));

        ShareTestSupport.click(activity.findViewById(R.id.print));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvPaperSize);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        ShareTestSupport.click(list.getChildAt(3));
        Intent print = shadow.getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("Letter (8.5x11 inch)", print.getStringExtra("documentation"));
        assertEquals("in", print.getStringExtra("unit"));
        assertEquals(photo.getPath(), print.getStringExtra("printPath"));
    }

    @Test
    public void ratingMoreAppsDoneAndBack() throws Exception {
        SplashActivity.inHousePresenterInterface = new InHousePresenterImpl(RuntimeEnvironment.getApplication());
        ShareActivity activity = open(ShareTestSupport.makePhoto(RuntimeEnvironment.getApplication(), "final.png", 420, 540));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.moreApps)).getChildCount());

        ShareTestSupport.click(activity.findViewById(R.id.good));
        assertEquals(activity.getString(R.string.rate_good_title), ((TextView) activity.findViewById(R.id.information1)).getText().toString());
        assertEquals(activity.getString(R.string.rate_good_button), ((TextView) activity.findViewById(R.id.rateText)).getText().toString());
        ShareTestSupport.click(activity.findViewById(R.id.rateClick));
        ShadowActivity.IntentForResult mail = shadow.getNextStartedActivityForResult();
        Intent sendTo = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromParts("mailto", activity.getString(R.string.admin_email), null), sendTo.getData());
        assertEquals(activity.getString(R.string.feedback_str), sendTo.getStringExtra(Intent.EXTRA_TEXT));
        shadow.receiveResult(mail.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_helpAndFeedback).getVisibility());

        ShareTestSupport.click(activity.findViewById(R.id.more_apps));
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        ShareTestSupport.click(activity.findViewById(R.id.fabDone));
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        ShareTestSupport.click(activity.findViewById(R.id.fabBack));
        assertTrue(activity.isFinishing());
    }
}
