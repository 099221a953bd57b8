/*
 * Builds the link between CropFragment and its inflated layout. The constructor finds each
 * required view in source, stores it in the fragment's field and attaches click listeners to the
 * two clickable layouts. It also keeps those two views itself, so unbind can still reach them
 * after it has nulled the fragment's fields. It must run before the fragment reads any bound
 * field, and unbind may run only once.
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
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Binds the views of CropFragment's layout to its fields and routes clicks on llayoutEditNext and
 * llayoutShowPassportSize to onViewClicked.
 */
public class CropFragment_ViewBinding implements Unbinder {
  private CropFragment target;

  /**
   * Kept here because unbind nulls target.llayoutEditNext before it detaches the listener, so the
   * view must still be reachable.
   */
  private View llayoutEditNextView;

  private View llayoutShowPassportSizeView;

  public CropFragment_ViewBinding(final CropFragment target, View source) {
    this.target = target;

    View view;
    // The text argument names the field, and it is used in the error raised when the view is
    // missing or is not a CropImageView.
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    view = Utils.findRequiredView(source, R.id.llayoutEditNext, "field 'llayoutEditNext' and method 'onViewClicked'");
    target.llayoutEditNext = Utils.castView(view, R.id.llayoutEditNext, "field 'llayoutEditNext'", LinearLayout.class);
    llayoutEditNextView = view;
    // Both listeners call the same onViewClicked, so the fragment tells the two layouts apart by
    // the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPassportSize = Utils.findRequiredViewAsType(source, R.id.tvPassportSize, "field 'tvPassportSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayoutShowPassportSize, "field 'llayoutShowPassportSize' and method 'onViewClicked'");
    target.llayoutShowPassportSize = Utils.castView(view, R.id.llayoutShowPassportSize, "field 'llayoutShowPassportSize'", LinearLayout.class);
    llayoutShowPassportSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivPassportSize = Utils.findRequiredViewAsType(source, R.id.ivPassportSize, "field 'ivPassportSize'", ImageView.class);
    target.rLMainSub = Utils.findRequiredViewAsType(source, R.id.rLMainSub, "field 'rLMainSub'", RelativeLayout.class);
    target.rLMainTop = Utils.findRequiredViewAsType(source, R.id.rLMainTop, "field 'rLMainTop'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CropFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a later call hits the guard above.
    this.target = null;

    target.cropImageView = null;
    target.llayoutEditNext = null;
    target.tvPassportSize = null;
    target.llayoutShowPassportSize = null;
    target.ivPassportSize = null;
    target.rLMainSub = null;
    target.rLMainTop = null;

    // Listeners are removed through the views saved here, because the fragment's fields are
    // already null at this point.
    llayoutEditNextView.setOnClickListener(null);
    llayoutEditNextView = null;
    llayoutShowPassportSizeView.setOnClickListener(null);
    llayoutShowPassportSizeView = null;
  }
}
