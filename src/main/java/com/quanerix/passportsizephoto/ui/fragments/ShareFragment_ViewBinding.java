/*
 * Connects ShareFragment's annotated fields and its click handler to the views of its layout, and
 * undoes that connection on demand. The constructor finds each view by id in source, checks its
 * type and stores it in the fragment. Views with a click binding also get a debouncing listener
 * that forwards to onClick, and this class keeps those views in its own fields. unbind clears the
 * fragment's view fields, removes those listeners and drops the target, after which a second call
 * fails.
 */
package com.quanerix.passportsizephoto.ui.fragments;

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
 * Each bind call creates one instance, and a null target marks an instance that has already been
 * unbound.
 */
public class ShareFragment_ViewBinding implements Unbinder {
    private ShareFragment target;

    /**
     * These views hold click listeners and are kept so unbind can detach them. bad, good and
     * excellent have no fragment field, so these fields are the only references to them.
     */
    private View fabBackView;
    private View fabDoneView;
    private View moreAppsView;
    private View shareView;
    private View printView;
    private View rateClickView;
    private View badView;
    private View goodView;
    private View excellentView;

    public ShareFragment_ViewBinding(final ShareFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing from source or the view has another type; the quoted text only feeds that
        // message.
        target.ivShareApp = Utils.findRequiredViewAsType(source, R.id.ivShareApp, "field 'ivShareApp'", ImageView.class);
        target.ivMoreApp = Utils.findRequiredViewAsType(source, R.id.ivMoreApp, "field 'ivMoreApp'", ImageView.class);
        // A view that has both a field and a click binding is found untyped first and then cast,
        // so one lookup serves both the field and the listener.
        View view = Utils.findRequiredView(source, R.id.fabBack, "field 'fabBack' and method 'onClick'");
        target.fabBack = Utils.castView(view, R.id.fabBack, "field 'fabBack'", ImageView.class);
        fabBackView = view;
        // DebouncingOnClickListener drops a click that arrives before the previous debounced click
        // has been handled, so a double tap reaches onClick once. p0 is the tapped view, and
        // onClick switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view1 = Utils.findRequiredView(source, R.id.fabDone, "field 'fabDone' and method 'onClick'");
        target.fabDone = Utils.castView(view1, R.id.fabDone, "field 'fabDone'", ImageView.class);
        fabDoneView = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.imageView1 = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imageView1'", ImageView.class);
        View view2 = Utils.findRequiredView(source, R.id.more_apps, "field 'more_apps' and method 'onClick'");
        target.more_apps = Utils.castView(view2, R.id.more_apps, "field 'more_apps'", RelativeLayout.class);
        moreAppsView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClick'");
        target.share = Utils.castView(view3, R.id.share, "field 'share'", RelativeLayout.class);
        shareView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.print, "field 'print' and method 'onClick'");
        target.print = Utils.castView(view4, R.id.print, "field 'print'", RelativeLayout.class);
        printView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivPrint = Utils.findRequiredViewAsType(source, R.id.ivPrint, "field 'ivPrint'", ImageView.class);
        target.badImage = Utils.findRequiredViewAsType(source, R.id.badImage, "field 'badImage'", ImageView.class);
        target.goodImage = Utils.findRequiredViewAsType(source, R.id.goodImage, "field 'goodImage'", ImageView.class);
        target.excellentImage = Utils.findRequiredViewAsType(source, R.id.excellentImage, "field 'excellentImage'", ImageView.class);
        target.badText = Utils.findRequiredViewAsType(source, R.id.badText, "field 'badText'", TextView.class);
        target.goodText = Utils.findRequiredViewAsType(source, R.id.goodText, "field 'goodText'", TextView.class);
        target.excellentText = Utils.findRequiredViewAsType(source, R.id.excellentText, "field 'excellentText'", TextView.class);
        target.information1 = Utils.findRequiredViewAsType(source, R.id.information1, "field 'information1'", TextView.class);
        target.information2 = Utils.findRequiredViewAsType(source, R.id.information2, "field 'information2'", TextView.class);
        // The layout id is rateimage while the field is rateImage, and the message names the
        // field.
        target.rateImage = Utils.findRequiredViewAsType(source, R.id.rateimage, "field 'rateImage'", ImageView.class);
        target.rateText = Utils.findRequiredViewAsType(source, R.id.rateText, "field 'rateText'", TextView.class);
        // The rateClick view is stored in the lowercase field rateclick, which onClick makes
        // visible and restyles.
        View view5 = Utils.findRequiredView(source, R.id.rateClick, "field 'rateclick' and method 'onClick'");
        target.rateclick = Utils.castView(view5, R.id.rateClick, "field 'rateclick'", LinearLayout.class);
        rateClickView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // These three ratings exist only as click targets, so the lookup message names just the
        // method.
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

    /**
     * Removes every binding made by the constructor. It may run only once per instance.
     */
    public void unbind() {
        ShareFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared first, so that any later call hits the check above and throws.
        this.target = null;

        // Nulling the fields lets the fragment drop its references to the destroyed view
        // hierarchy.
        target.ivShareApp = null;
        target.ivMoreApp = null;
        target.fabBack = null;
        target.fabDone = null;
        target.imageView1 = null;
        target.more_apps = null;
        target.share = null;
        target.print = null;
        target.ivPrint = null;
        target.badImage = null;
        target.goodImage = null;
        target.excellentImage = null;
        target.badText = null;
        target.goodText = null;
        target.excellentText = null;
        target.information1 = null;
        target.information2 = null;
        target.rateImage = null;
        target.rateText = null;
        target.rateclick = null;

        // Each listener captures the target fragment, so removing the listeners breaks the views'
        // references back to it.
        fabBackView.setOnClickListener(null);
        fabBackView = null;
        fabDoneView.setOnClickListener(null);
        fabDoneView = null;
        moreAppsView.setOnClickListener(null);
        moreAppsView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        printView.setOnClickListener(null);
        printView = null;
        rateClickView.setOnClickListener(null);
        rateClickView = null;

        // The three rating views are detached the same way, though the fragment never had fields
        // for them.
        badView.setOnClickListener(null);
        badView = null;
        goodView.setOnClickListener(null);
        goodView = null;
        excellentView.setOnClickListener(null);
        excellentView = null;
    }
}
