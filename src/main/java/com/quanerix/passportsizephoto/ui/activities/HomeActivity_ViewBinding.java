/*
 * Connects HomeActivity's view fields to the views in its layout and sends clicks on the five step
 * containers to onViewClicked, then undoes all of this in unbind. The constructor looks up each
 * view by id and casts it when the field has a specific widget type; a missing view or a wrong
 * type makes the lookup throw. The five clickable views are also kept in their own fields so
 * unbind can remove their listeners after the activity's fields have been cleared.
 */
package com.quanerix.passportsizephoto.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanerix.passportsizephoto.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * Kept so unbind can detach the click listeners even after target's fields are set to null.
   */
  private View importClickView;
  private View adjustClickView;
  private View cropClickView;
  private View borderClickView;
  private View finishClickView;

  public HomeActivity_ViewBinding(HomeActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the handler method and is used in the
    // exception message if the view is missing.
    view = Utils.findRequiredView(source, R.id.llayoutImport, "field 'llayoutImport' and method 'onViewClicked'");
    target.llayoutImport = Utils.castView(view, R.id.llayoutImport, "field 'llayoutImport'", LinearLayout.class);
    importClickView = view;
    // The debouncing listener ignores further clicks until its posted reset runs, so a quick
    // double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Combines the required lookup with a checked cast to ImageView.
    target.ivImport = Utils.findRequiredViewAsType(source, R.id.ivImport, "field 'ivImport'", ImageView.class);
    target.tvImport = Utils.findRequiredViewAsType(source, R.id.tvImport, "field 'tvImport'", TextView.class);
    // Underline views are bound as plain View, so no cast is needed.
    target.viewImport = Utils.findRequiredView(source, R.id.viewImport, "field 'viewImport'");
    view = Utils.findRequiredView(source, R.id.llayoutAdjust, "field 'llayoutAdjust' and method 'onViewClicked'");
    target.llayoutAdjust = Utils.castView(view, R.id.llayoutAdjust, "field 'llayoutAdjust'", LinearLayout.class);
    adjustClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivAdjust = Utils.findRequiredViewAsType(source, R.id.ivAdjust, "field 'ivAdjust'", ImageView.class);
    target.tvAdjust = Utils.findRequiredViewAsType(source, R.id.tvAdjust, "field 'tvAdjust'", TextView.class);
    target.viewAdjust = Utils.findRequiredView(source, R.id.viewAdjust, "field 'viewAdjust'");
    view = Utils.findRequiredView(source, R.id.llayoutCrop, "field 'llayoutCrop' and method 'onViewClicked'");
    target.llayoutCrop = Utils.castView(view, R.id.llayoutCrop, "field 'llayoutCrop'", LinearLayout.class);
    cropClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivCrop = Utils.findRequiredViewAsType(source, R.id.ivCrop, "field 'ivCrop'", ImageView.class);
    target.tvCrop = Utils.findRequiredViewAsType(source, R.id.tvCrop, "field 'tvCrop'", TextView.class);
    target.viewCrop = Utils.findRequiredView(source, R.id.viewCrop, "field 'viewCrop'");
    view = Utils.findRequiredView(source, R.id.llayoutBorder, "field 'llayoutBorder' and method 'onViewClicked'");
    target.llayoutBorder = Utils.castView(view, R.id.llayoutBorder, "field 'llayoutBorder'", LinearLayout.class);
    borderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivBorder = Utils.findRequiredViewAsType(source, R.id.ivBorder, "field 'ivBorder'", ImageView.class);
    target.tvBorder = Utils.findRequiredViewAsType(source, R.id.tvBorder, "field 'tvBorder'", TextView.class);
    target.viewBorder = Utils.findRequiredView(source, R.id.viewBorder, "field 'viewBorder'");
    view = Utils.findRequiredView(source, R.id.llayoutFinish, "field 'llayoutFinish' and method 'onViewClicked'");
    target.llayoutFinish = Utils.castView(view, R.id.llayoutFinish, "field 'llayoutFinish'", LinearLayout.class);
    finishClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivFinish = Utils.findRequiredViewAsType(source, R.id.ivFinish, "field 'ivFinish'", ImageView.class);
    target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tvFinish, "field 'tvFinish'", TextView.class);
    target.viewFinish = Utils.findRequiredView(source, R.id.viewFinish, "field 'viewFinish'");
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // Unbinding can happen only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so a repeated call fails at the guard above.
    this.target = null;

    target.llayoutImport = null;
    target.ivImport = null;
    target.tvImport = null;
    target.viewImport = null;
    target.llayoutAdjust = null;
    target.ivAdjust = null;
    target.tvAdjust = null;
    target.viewAdjust = null;
    target.llayoutCrop = null;
    target.ivCrop = null;
    target.tvCrop = null;
    target.viewCrop = null;
    target.llayoutBorder = null;
    target.ivBorder = null;
    target.tvBorder = null;
    target.viewBorder = null;
    target.llayoutFinish = null;
    target.ivFinish = null;
    target.tvFinish = null;
    target.viewFinish = null;

    // The anonymous listeners capture target, so removing them drops the last references to the
    // activity that this binding holds.
    importClickView.setOnClickListener(null);
    importClickView = null;
    adjustClickView.setOnClickListener(null);
    adjustClickView = null;
    cropClickView.setOnClickListener(null);
    cropClickView = null;
    borderClickView.setOnClickListener(null);
    borderClickView = null;
    finishClickView.setOnClickListener(null);
    finishClickView = null;
  }
}
