/*
 * Connects ShareActivity's view fields to the views of its layout, and sends clicks on nine views
 * to the activity's single onClick through debouncing listeners. The constructor finds each view
 * by id and throws if one is missing or of the wrong type. It keeps the clickable views so that
 * unbind can detach their listeners later. unbind must be called once, when the activity's views
 * go away: it nulls the activity's fields and listeners, and a second call throws.
 */
package com.quanerix.passportsizephoto.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanerix.passportsizephoto.R;

/**
 * Binding code for ShareActivity: fills its view fields from the content view and sends clicks on
 * the listed ids to its onClick.
 */
public class ShareActivity_ViewBinding implements Unbinder {
    /**
     * Set until unbind; null marks that the bindings have been cleared.
     */
    private ShareActivity target;

    /**
     * The clickable views are kept only so that unbind can remove their listeners.
     */
    private View fabDoneView;
    private View fabBackView;
    private View rateClickView;
    private View moreAppsView;
    private View shareView;
    private View printView;
    private View badView;
    private View goodView;
    private View excellentView;

    public ShareActivity_ViewBinding(ShareActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must be set
        // before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ShareActivity_ViewBinding(final ShareActivity target, View source) {
        this.target = target;

        // Throws with this description when the id is absent or the view is not an ImageView.
        target.ivMoreApp = Utils.findRequiredViewAsType(source, R.id.ivMoreApp, "field 'ivMoreApp'", ImageView.class);
        target.ivShareApp = Utils.findRequiredViewAsType(source, R.id.ivShareApp, "field 'ivShareApp'", ImageView.class);
        // Found once and then cast, because the same view is both a field and a click source.
        View view = Utils.findRequiredView(source, R.id.fabDone, "field 'fabDone' and method 'onClick'");
        target.fabDone = Utils.castView(view, R.id.fabDone, "field 'fabDone'", ImageView.class);
        fabDoneView = view;
        // The debouncing listener drops a click that arrives while another is still being handled,
        // so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // All nine views share one onClick, which has to tell them apart by view id.
                target.onClick(p0);
            }
        });
        View view1 = Utils.findRequiredView(source, R.id.fabBack, "field 'fabBack' and method 'onClick'");
        target.fabBack = Utils.castView(view1, R.id.fabBack, "field 'fabBack'", ImageView.class);
        fabBackView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Plain lookups for views the activity only reads or changes; no listeners are attached to
        // these.
        target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
        target.rateImage = Utils.findRequiredViewAsType(source, R.id.rateimage, "field 'rateImage'", ImageView.class);
        target.rateText = Utils.findRequiredViewAsType(source, R.id.rateText, "field 'rateText'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.rateClick, "field 'rateclick' and method 'onClick'");
        target.rateclick = Utils.castView(view2, R.id.rateClick, "field 'rateclick'", LinearLayout.class);
        rateClickView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.information1 = Utils.findRequiredViewAsType(source, R.id.information1, "field 'information1'", TextView.class);
        target.information2 = Utils.findRequiredViewAsType(source, R.id.information2, "field 'information2'", TextView.class);
        target.badText = Utils.findRequiredViewAsType(source, R.id.badText, "field 'badText'", TextView.class);
        target.goodText = Utils.findRequiredViewAsType(source, R.id.goodText, "field 'goodText'", TextView.class);
        target.excellentText = Utils.findRequiredViewAsType(source, R.id.excellentText, "field 'excellentText'", TextView.class);
        target.badImage = Utils.findRequiredViewAsType(source, R.id.badImage, "field 'badImage'", ImageView.class);
        target.goodImage = Utils.findRequiredViewAsType(source, R.id.goodImage, "field 'goodImage'", ImageView.class);
        target.excellentImage = Utils.findRequiredViewAsType(source, R.id.excellentImage, "field 'excellentImage'", ImageView.class);
        View view3 = Utils.findRequiredView(source, R.id.more_apps, "field 'more_apps' and method 'onClick'");
        target.more_apps = Utils.castView(view3, R.id.more_apps, "field 'more_apps'", RelativeLayout.class);
        moreAppsView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClick'");
        target.share = Utils.castView(view4, R.id.share, "field 'share'", RelativeLayout.class);
        shareView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.print, "field 'print' and method 'onClick'");
        target.print = Utils.castView(view5, R.id.print, "field 'print'", RelativeLayout.class);
        printView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // bad, good and excellent are click-only targets with no field in the activity.
        View bad = Utils.findRequiredView(source, R.id.bad, "method 'onClick'");
        badView = bad;
        bad.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        View good = Utils.findRequiredView(source, R.id.good, "method 'onClick'");
        goodView = good;
        good.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        View excellent = Utils.findRequiredView(source, R.id.excellent, "method 'onClick'");
        excellentView = excellent;
        excellent.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    public void unbind() {
        ShareActivity target = this.target;
        // A second unbind, or one after the bindings were cleared, ends here with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared first, so a later call fails the check above.
        this.target = null;

        // Nulling the fields lets the activity stop holding views that belong to a destroyed
        // layout.
        target.ivMoreApp = null;
        target.ivShareApp = null;
        target.fabDone = null;
        target.fabBack = null;
        target.imageView1 = null;
        target.rateImage = null;
        target.rateText = null;
        target.rateclick = null;
        target.information1 = null;
        target.information2 = null;
        target.badText = null;
        target.goodText = null;
        target.excellentText = null;
        target.badImage = null;
        target.goodImage = null;
        target.excellentImage = null;
        target.more_apps = null;
        target.share = null;
        target.print = null;

        // Removing each listener drops the views' reference to the activity, which the anonymous
        // listeners hold through target.
        fabDoneView.setOnClickListener(null);
        fabDoneView = null;
        fabBackView.setOnClickListener(null);
        fabBackView = null;
        rateClickView.setOnClickListener(null);
        rateClickView = null;
        moreAppsView.setOnClickListener(null);
        moreAppsView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        printView.setOnClickListener(null);
        printView = null;

        // The three click-only rating views have no activity fields, so only their listeners and
        // kept references are cleared.
        badView.setOnClickListener(null);
        badView = null;
        goodView.setOnClickListener(null);
        goodView = null;
        excellentView.setOnClickListener(null);
        excellentView = null;
    }
}
