/*
 * Connects an EditFragment to the views of its inflated layout and sends their clicks back to it.
 * The constructor looks up each view by id under the given root and writes it into a field of the
 * fragment. Ten of those views also get a click listener that calls the fragment's onViewClicked
 * with the clicked view. The raw click views are also kept in this object's own fields so unbind
 * can later detach the listeners. unbind reverses the binding once: it clears the fragment's view
 * fields and listeners, and a second call throws.
 */
package com.quanerix.passportsizephoto.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.utils.AdjustImageView;
import com.quanerix.passportsizephoto.utils.GuidelineImageView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.vashisthg.startpointseekbar.StartPointSeekBar;

public class EditFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is set from the constructor until unbind runs, and null
   * afterwards marks the binding as already cleared.
   */
  private EditFragment target;

  /**
   * Each of these fields holds the raw view that got a click listener, separately from the
   * fragment's typed field, so unbind can still reach the view to remove its listener after the
   * fragment's fields have been set to null.
   */
  private View llayoutRotateView;

  private View llayoutAlignView;

  private View llayoutEffectView;

  private View llayoutChangeBgView;

  private View llayoutRotateLeftView;

  private View llayoutRotateRightView;

  private View llayoutFlipHorizontalView;

  private View llayoutFlipVerticalView;

  private View ivRemoveEffectView;

  private View llayoutEditNextView;

  /**
   * Every lookup is required: a missing id, or a view of another type, makes the constructor throw
   * partway through, so the layout under source must contain all of these ids with matching types.
   * The target is final so the anonymous listeners below can capture it.
   */
  public EditFragment_ViewBinding(final EditFragment target, View source) {
    this.target = target;

    View view;
    // Finds the view with this id and casts it to RelativeLayout in one step; the quoted text is
    // used only in the error message if the lookup or cast fails.
    target.rLMainTop = Utils.findRequiredViewAsType(source, R.id.rLMainTop, "field 'rLMainTop'", RelativeLayout.class);
    target.spin_kit = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'spin_kit'", SpinKitView.class);
    target.rLMainSub = Utils.findRequiredViewAsType(source, R.id.rLMainSub, "field 'rLMainSub'", RelativeLayout.class);
    target.ivEditImage = Utils.findRequiredViewAsType(source, R.id.ivEditImage, "field 'ivEditImage'", AdjustImageView.class);
    target.rLayoutEditOptions = Utils.findRequiredViewAsType(source, R.id.rLayoutEditOptions, "field 'rLayoutEditOptions'", RelativeLayout.class);
    target.rLBottom = Utils.findRequiredViewAsType(source, R.id.rLBottom, "field 'rLBottom'", RelativeLayout.class);
    target.iv_guideLineView = Utils.findRequiredViewAsType(source, R.id.iv_guideLineView, "field 'iv_guideLineView'", GuidelineImageView.class);
    // Clickable views are looked up and cast in two steps because the untyped view is needed
    // again, both to attach the listener and to store for unbind.
    view = Utils.findRequiredView(source, R.id.llayoutRotate, "field 'llayoutRotate' and method 'onViewClicked'");
    target.llayoutRotate = Utils.castView(view, R.id.llayoutRotate, "field 'llayoutRotate'", LinearLayout.class);
    llayoutRotateView = view;
    // DebouncingOnClickListener is ButterKnife's listener that drops further clicks until the main
    // thread has handled the current one; the gate is shared by all such listeners, so a second
    // tap on any bound view in the same moment is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All ten listeners call the same fragment method with the clicked view as its argument,
        // so that method must tell the buttons apart by the view it receives.
        target.onViewClicked(p0);
      }
    });
    target.tvRotate = Utils.findRequiredViewAsType(source, R.id.tvRotate, "field 'tvRotate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayoutAlign, "field 'llayoutAlign' and method 'onViewClicked'");
    target.llayoutAlign = Utils.castView(view, R.id.llayoutAlign, "field 'llayoutAlign'", LinearLayout.class);
    llayoutAlignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvAlign = Utils.findRequiredViewAsType(source, R.id.tvAlign, "field 'tvAlign'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayoutEffect, "field 'llayoutEffect' and method 'onViewClicked'");
    target.llayoutEffect = Utils.castView(view, R.id.llayoutEffect, "field 'llayoutEffect'", LinearLayout.class);
    llayoutEffectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvEffect = Utils.findRequiredViewAsType(source, R.id.tvEffect, "field 'tvEffect'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayoutChangeBg, "field 'llayoutChangeBg' and method 'onViewClicked'");
    target.llayoutChangeBg = Utils.castView(view, R.id.llayoutChangeBg, "field 'llayoutChangeBg'", LinearLayout.class);
    llayoutChangeBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvChangeBG = Utils.findRequiredViewAsType(source, R.id.tvChangeBG, "field 'tvChangeBG'", TextView.class);
    // The option panels such as this one are only stored and get no listener here; showing or
    // hiding them is left to the fragment.
    target.llayoutRotateOption = Utils.findRequiredViewAsType(source, R.id.llayoutRotateOption, "field 'llayoutRotateOption'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.llayoutRotateLeft, "field 'llayoutRotateLeft' and method 'onViewClicked'");
    target.llayoutRotateLeft = Utils.castView(view, R.id.llayoutRotateLeft, "field 'llayoutRotateLeft'", LinearLayout.class);
    llayoutRotateLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivRotateLeft = Utils.findRequiredViewAsType(source, R.id.ivRotateLeft, "field 'ivRotateLeft'", ImageView.class);
    target.tvRotateLeft = Utils.findRequiredViewAsType(source, R.id.tvRotateLeft, "field 'tvRotateLeft'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayoutRotateRight, "field 'llayoutRotateRight' and method 'onViewClicked'");
    target.llayoutRotateRight = Utils.castView(view, R.id.llayoutRotateRight, "field 'llayoutRotateRight'", LinearLayout.class);
    llayoutRotateRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivRotateRight = Utils.findRequiredViewAsType(source, R.id.ivRotateRight, "field 'ivRotateRight'", ImageView.class);
    target.tvRotateRight = Utils.findRequiredViewAsType(source, R.id.tvRotateRight, "field 'tvRotateRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayoutFlipHorizontal, "field 'llayoutFlipHorizontal' and method 'onViewClicked'");
    target.llayoutFlipHorizontal = Utils.castView(view, R.id.llayoutFlipHorizontal, "field 'llayoutFlipHorizontal'", LinearLayout.class);
    llayoutFlipHorizontalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivFlipH = Utils.findRequiredViewAsType(source, R.id.ivFlipH, "field 'ivFlipH'", ImageView.class);
    target.tvFlipH = Utils.findRequiredViewAsType(source, R.id.tvFlipH, "field 'tvFlipH'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llayoutFlipVertical, "field 'llayoutFlipVertical' and method 'onViewClicked'");
    target.llayoutFlipVertical = Utils.castView(view, R.id.llayoutFlipVertical, "field 'llayoutFlipVertical'", LinearLayout.class);
    llayoutFlipVerticalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivFlipV = Utils.findRequiredViewAsType(source, R.id.ivFlipV, "field 'ivFlipV'", ImageView.class);
    target.tvFlipV = Utils.findRequiredViewAsType(source, R.id.tvFlipV, "field 'tvFlipV'", TextView.class);
    target.llayoutAlignOption = Utils.findRequiredViewAsType(source, R.id.llayoutAlignOption, "field 'llayoutAlignOption'", LinearLayout.class);
    // The tilt SeekBar is bound without any listener; anything that reacts to its progress has to
    // be attached by the fragment itself.
    target.sbTilt = Utils.findRequiredViewAsType(source, R.id.sbTilt, "field 'sbTilt'", SeekBar.class);
    target.llayoutAdjustOption = Utils.findRequiredViewAsType(source, R.id.llayoutAdjustOption, "field 'llayoutAdjustOption'", LinearLayout.class);
    target.llayoutAdjustSeekbar = Utils.findRequiredViewAsType(source, R.id.llayoutAdjustSeekbar, "field 'llayoutAdjustSeekbar'", LinearLayout.class);
    target.llayoutEffectSeek = Utils.findRequiredViewAsType(source, R.id.llayoutEffectSeek, "field 'llayoutEffectSeek'", LinearLayout.class);
    // The remove-effect control is an ImageView rather than a LinearLayout, yet its clicks go to
    // the same onViewClicked as the layout buttons.
    view = Utils.findRequiredView(source, R.id.ivRemoveEffect, "field 'ivRemoveEffect' and method 'onViewClicked'");
    target.ivRemoveEffect = Utils.castView(view, R.id.ivRemoveEffect, "field 'ivRemoveEffect'", ImageView.class);
    ivRemoveEffectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view must be a StartPointSeekBar from the third-party library, not a plain SeekBar, or
    // the cast fails and the constructor throws.
    target.sBarEffect = Utils.findRequiredViewAsType(source, R.id.sBarEffect, "field 'sBarEffect'", StartPointSeekBar.class);
    target.rvAdjustOptions = Utils.findRequiredViewAsType(source, R.id.rvAdjustOptions, "field 'rvAdjustOptions'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.llayoutEditNext, "field 'llayoutEditNext' and method 'onViewClicked'");
    target.llayoutEditNext = Utils.castView(view, R.id.llayoutEditNext, "field 'llayoutEditNext'", LinearLayout.class);
    llayoutEditNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing it, so the rest of the method can still null
    // the fragment's fields.
    EditFragment target = this.target;
    // unbind may run only once per binding; a second call fails here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means that even if a later step throws, this binder no longer
    // holds the fragment.
    this.target = null;

    // Setting each bound field to null lets the fragment outlive its view hierarchy without
    // keeping the old views reachable.
    target.rLMainTop = null;
    target.spin_kit = null;
    target.rLMainSub = null;
    target.ivEditImage = null;
    target.rLayoutEditOptions = null;
    target.rLBottom = null;
    target.iv_guideLineView = null;
    target.llayoutRotate = null;
    target.tvRotate = null;
    target.llayoutAlign = null;
    target.tvAlign = null;
    target.llayoutEffect = null;
    target.tvEffect = null;
    target.llayoutChangeBg = null;
    target.tvChangeBG = null;
    target.llayoutRotateOption = null;
    target.llayoutRotateLeft = null;
    target.ivRotateLeft = null;
    target.tvRotateLeft = null;
    target.llayoutRotateRight = null;
    target.ivRotateRight = null;
    target.tvRotateRight = null;
    target.llayoutFlipHorizontal = null;
    target.ivFlipH = null;
    target.tvFlipH = null;
    target.llayoutFlipVertical = null;
    target.ivFlipV = null;
    target.tvFlipV = null;
    target.llayoutAlignOption = null;
    target.sbTilt = null;
    target.llayoutAdjustOption = null;
    target.llayoutAdjustSeekbar = null;
    target.llayoutEffectSeek = null;
    target.ivRemoveEffect = null;
    target.sBarEffect = null;
    target.rvAdjustOptions = null;
    target.llayoutEditNext = null;

    // Each listener captured the fragment, so removing it breaks the view-to-fragment link; these
    // fields are never null here, because the constructor sets all ten or throws before the binder
    // exists.
    llayoutRotateView.setOnClickListener(null);
    llayoutRotateView = null;
    llayoutAlignView.setOnClickListener(null);
    llayoutAlignView = null;
    llayoutEffectView.setOnClickListener(null);
    llayoutEffectView = null;
    llayoutChangeBgView.setOnClickListener(null);
    llayoutChangeBgView = null;
    llayoutRotateLeftView.setOnClickListener(null);
    llayoutRotateLeftView = null;
    llayoutRotateRightView.setOnClickListener(null);
    llayoutRotateRightView = null;
    llayoutFlipHorizontalView.setOnClickListener(null);
    llayoutFlipHorizontalView = null;
    llayoutFlipVerticalView.setOnClickListener(null);
    llayoutFlipVerticalView = null;
    ivRemoveEffectView.setOnClickListener(null);
    ivRemoveEffectView = null;
    llayoutEditNextView.setOnClickListener(null);
    llayoutEditNextView = null;
  }
}
