/*
 * Connects an ImportPhotoFragment to the views of its layout and routes clicks on seven of them to
 * the fragment's onViewClicked. The constructor looks up each view by id, stores it in the
 * fragment, and keeps the clickable ones in its own fields; unbind clears both sets once and
 * throws if called again.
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

public class ImportPhotoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; null afterwards marks the binding as cleared.
   */
  private ImportPhotoFragment target;

  /**
   * Raw views that carry a click listener, kept so unbind can detach them after the fragment's
   * fields are cleared.
   */
  private View llayoutGalleryView;

  private View llayoutCameraView;

  private View llayoutMyFilesView;

  private View llayoutImportAgainView;

  private View llayoutNextView;

  private View tvPrivacyPolicyView;

  private View tvPurchaseView;

  /**
   * Each lookup throws if the id is missing under source or the view has another type, so the
   * layout must supply every id below; target is final because the listeners capture it.
   */
  public ImportPhotoFragment_ViewBinding(final ImportPhotoFragment target, View source) {
    this.target = target;

    View view;
    target.parentL = Utils.findRequiredViewAsType(source, R.id.parentL, "field 'parentL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.llayoutGallery, "field 'llayoutGallery' and method 'onViewClicked'");
    target.llayoutGallery = Utils.castView(view, R.id.llayoutGallery, "field 'llayoutGallery'", LinearLayout.class);
    llayoutGalleryView = view;
    // ButterKnife's debouncing listener ignores further clicks on any bound view until the main
    // thread has handled the current one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every click view here, from gallery to purchase, calls this one method with the clicked
        // view, which is how the fragment tells them apart.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llayoutCamera, "field 'llayoutCamera' and method 'onViewClicked'");
    target.llayoutCamera = Utils.castView(view, R.id.llayoutCamera, "field 'llayoutCamera'", LinearLayout.class);
    llayoutCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llayoutMyFiles, "field 'llayoutMyFiles' and method 'onViewClicked'");
    target.llayoutMyFiles = Utils.castView(view, R.id.llayoutMyFiles, "field 'llayoutMyFiles'", LinearLayout.class);
    llayoutMyFilesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The choose, preview and show containers are bound for the fragment to use but get no
    // listener.
    target.chooseImageLayout = Utils.findRequiredViewAsType(source, R.id.chooseImageLayout, "field 'chooseImageLayout'", LinearLayout.class);
    target.rLayoutPreview = Utils.findRequiredViewAsType(source, R.id.rLayoutPreview, "field 'rLayoutPreview'", RelativeLayout.class);
    target.showImageLayout = Utils.findRequiredViewAsType(source, R.id.showImageLayout, "field 'showImageLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llayoutImportAgain, "field 'llayoutImportAgain' and method 'onViewClicked'");
    target.llayoutImportAgain = Utils.castView(view, R.id.llayoutImportAgain, "field 'llayoutImportAgain'", LinearLayout.class);
    llayoutImportAgainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llayoutNext, "field 'llayoutNext' and method 'onViewClicked'");
    target.llayoutNext = Utils.castView(view, R.id.llayoutNext, "field 'llayoutNext'", LinearLayout.class);
    llayoutNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivPreviewImage = Utils.findRequiredViewAsType(source, R.id.ivPreviewImage, "field 'ivPreviewImage'", ImageView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.tvImportPhoto = Utils.findRequiredViewAsType(source, R.id.tvImportPhoto, "field 'tvImportPhoto'", TextView.class);
    target.tvStep1 = Utils.findRequiredViewAsType(source, R.id.tvStep1, "field 'tvStep1'", TextView.class);
    // TextViews can be bound as click targets too; the privacy and purchase texts are clickable
    // just like the layout buttons.
    view = Utils.findRequiredView(source, R.id.tvPrivacyPolicy, "field 'tvPrivacyPolicy' and method 'onViewClicked'");
    target.tvPrivacyPolicy = Utils.castView(view, R.id.tvPrivacyPolicy, "field 'tvPrivacyPolicy'", TextView.class);
    tvPrivacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPurchase, "field 'tvPurchase' and method 'onViewClicked'");
    target.tvPurchase = Utils.castView(view, R.id.tvPurchase, "field 'tvPurchase'", TextView.class);
    tvPurchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target to a local so its fields can be cleared after the shared reference is set
    // to null.
    ImportPhotoFragment target = this.target;
    // A second unbind call throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentL = null;
    target.llayoutGallery = null;
    target.llayoutCamera = null;
    target.llayoutMyFiles = null;
    target.chooseImageLayout = null;
    target.rLayoutPreview = null;
    target.showImageLayout = null;
    target.llayoutImportAgain = null;
    target.llayoutNext = null;
    target.ivPreviewImage = null;
    target.bottomLayout = null;
    target.tvImportPhoto = null;
    target.tvStep1 = null;
    target.tvPrivacyPolicy = null;
    target.tvPurchase = null;

    // Removing each listener drops the reference from the view to the fragment; these fields are
    // always set here, since the constructor assigns all seven or throws.
    llayoutGalleryView.setOnClickListener(null);
    llayoutGalleryView = null;
    llayoutCameraView.setOnClickListener(null);
    llayoutCameraView = null;
    llayoutMyFilesView.setOnClickListener(null);
    llayoutMyFilesView = null;
    llayoutImportAgainView.setOnClickListener(null);
    llayoutImportAgainView = null;
    llayoutNextView.setOnClickListener(null);
    llayoutNextView = null;
    tvPrivacyPolicyView.setOnClickListener(null);
    tvPrivacyPolicyView = null;
    tvPurchaseView.setOnClickListener(null);
    tvPurchaseView = null;
  }
}
