/*
 * Shows a loaded photo, lets the user rotate, flip, tilt and adjust it with native filter effects,
 * then saves the result as a PNG. The PNG goes either to the crop screen through navigation or to
 * a preview activity whose result reloads the image here. Three bitmaps carry the state: editBmp
 * as decoded, modifiedBmp as the working image, and effectsBmp as the uncommitted effect preview.
 * onCreate builds the effect string and resets effect values, onCreateView binds views, reads
 * arguments and registers the launcher, and onViewCreated loads the image after layout.
 */
package com.quanerix.passportsizephoto.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.adapter.AdjustAdapter;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.utils.AdjustEffects;
import com.quanerix.passportsizephoto.utils.AdjustImageView;
import com.quanerix.passportsizephoto.utils.EffectsHelper;
import com.quanerix.passportsizephoto.utils.GuidelineImageView;
import com.quanerix.passportsizephoto.utils.ICallBack;
import com.quanerix.passportsizephoto.utils.ImageUtility;
import com.quanerix.removebg.ui.activities.PreviewActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.vashisthg.startpointseekbar.StartPointSeekBar;

import java.io.File;
import java.util.ArrayList;

import org.wysaid.nativePort.CGENativeLibrary;

public class EditFragment extends Fragment {

    @BindView(R.id.llayoutRotateLeft)
    LinearLayout llayoutRotateLeft;
    @BindView(R.id.llayoutRotateRight)
    LinearLayout llayoutRotateRight;
    @BindView(R.id.llayoutFlipHorizontal)
    LinearLayout llayoutFlipHorizontal;
    @BindView(R.id.llayoutFlipVertical)
    LinearLayout llayoutFlipVertical;
    @BindView(R.id.llayoutAlign)
    LinearLayout llayoutAlign;
    @BindView(R.id.llayoutEffect)
    LinearLayout llayoutEffect;
    @BindView(R.id.ivEditImage)
    AdjustImageView ivEditImage;
    @BindView(R.id.llayoutEditNext)
    LinearLayout llayoutEditNext;
    @BindView(R.id.tvRotateLeft)
    TextView tvRotateLeft;
    @BindView(R.id.ivRotateLeft)
    ImageView ivRotateLeft;
    @BindView(R.id.llayoutRotateOption)
    LinearLayout llayoutRotateOption;
    @BindView(R.id.llayoutAlignOption)
    LinearLayout llayoutAlignOption;
    @BindView(R.id.llayoutAdjustOption)
    LinearLayout llayoutAdjustOption;
    @BindView(R.id.ivRotateRight)
    ImageView ivRotateRight;
    @BindView(R.id.tvRotateRight)
    TextView tvRotateRight;
    @BindView(R.id.ivFlipH)
    ImageView ivFlipH;
    @BindView(R.id.tvFlipH)
    TextView tvFlipH;
    @BindView(R.id.ivFlipV)
    ImageView ivFlipV;
    @BindView(R.id.tvFlipV)
    TextView tvFlipV;
    @BindView(R.id.sbTilt)
    SeekBar sbTilt;
    @BindView(R.id.llayoutChangeBg)
    LinearLayout llayoutChangeBg;
    @BindView(R.id.llayoutRotate)
    LinearLayout llayoutRotate;
    @BindView(R.id.tvAlign)
    TextView tvAlign;
    @BindView(R.id.tvEffect)
    TextView tvEffect;
    @BindView(R.id.rLBottom)
    RelativeLayout rLBottom;
    @BindView(R.id.iv_guideLineView)
    GuidelineImageView iv_guideLineView;
    @BindView(R.id.rvAdjustOptions)
    RecyclerView rvAdjustOptions;
    @BindView(R.id.tvRotate)
    TextView tvRotate;
    @BindView(R.id.llayoutAdjustSeekbar)
    LinearLayout llayoutAdjustSeekbar;
    @BindView(R.id.sBarEffect)
    StartPointSeekBar sBarEffect;
    @BindView(R.id.spin_kit)
    SpinKitView spin_kit;
    @BindView(R.id.llayoutEffectSeek)
    LinearLayout llayoutEffectSeek;
    @BindView(R.id.rLayoutEditOptions)
    RelativeLayout rLayoutEditOptions;
    @BindView(R.id.rLMainTop)
    RelativeLayout rLMainTop;
    @BindView(R.id.rLMainSub)
    RelativeLayout rLMainSub;
    @BindView(R.id.tvChangeBG)
    TextView tvChangeBG;
    @BindView(R.id.ivRemoveEffect)
    ImageView ivRemoveEffect;
    private String cropPath = "";
    /**
     * Source of the shown image: set from the arguments, from a background-change result, or to
     * the saved file before moving to crop. Once non-null it stops getBundleData from reading the
     * arguments again.
     */
    private Uri editImageUri = null;
    private int[] screensizeArr;
    /**
     * Bitmap decoded to fit rLMainTop; recycled in onDestroy.
     */
    private Bitmap editBmp = null;
    /**
     * Working image that rotations, flips, committed tilts and committed effects replace; every
     * effect pass filters this bitmap.
     */
    private Bitmap modifiedBmp = null;
    /**
     * Latest filtered copy of modifiedBmp, or null when there is no uncommitted effect; setBmp
     * folds it into modifiedBmp.
     */
    private Bitmap effectsBmp = null;
    private int bmpHeight;
    private int bmpWidth;
    private NavController navController;
    /**
     * Registered straight on the activity's registry under the key "changeBgReg", so it needs the
     * explicit unregister in onDestroy.
     */
    private ActivityResultLauncher<Intent> changeBgResultLauncher;
    private ActivityResultRegistry mBgChangeRegistry;
    /**
     * Every effect's config joined with a trailing space after each, passed whole to the native
     * filter.
     */
    private String mAdjustEffectString = "";
    /**
     * Effect last picked in the list; null until the first pick, and the effect slider writes its
     * value here.
     */
    public AdjustEffects mCurrentAdjustEffect;
    AdjustAdapter mAdjustAdapter;

    ArrayList<Integer> toggleIconArrList;


    /**
     * adjustEffectConfigs must be assigned before the string is built, because the loop reads that
     * field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustEffectConfigs = EffectsHelper.adjustEffectConfigs;
        combineAdjustEffectsStringsInitially();
    }

    /**
     * With two configs "A" and "B" the loop yields "A " and then "A B ". The values are then reset
     * and nothing is applied, unlike combineAdjustEffectsStrings.
     */
    private void combineAdjustEffectsStringsInitially() {
        mAdjustEffectString = "";
        for (int i = 0; i < adjustEffectConfigs.length; ++i) {
            mAdjustEffectString = mAdjustEffectString.concat(adjustEffectConfigs[i].getConfig()) + " ";
        }
        EffectsHelper.resetAllAdjustEffects();
    }


    /**
     * Binding comes first because setImageData and the listeners use the bound views. The registry
     * is fetched before initLauncher registers on it. The host activity then gets import and edit
     * enabled and crop, border and finish disabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        ButterKnife.bind(this, view);
        mBgChangeRegistry = getActivity().getActivityResultRegistry();

        toggleIconArrList = ImageUtility.getInstance().getAdjustIconToggle();

        getBundleData();
        navController = NavHostFragment.findNavController(this);
        initLauncher();
        ((HomeActivity) getActivity()).setColorFilter(1);
        ((HomeActivity) getActivity()).setImportEnabled(true);
        ((HomeActivity) getActivity()).setEditEnabled(true);
        ((HomeActivity) getActivity()).setCropEnabled(false);
        ((HomeActivity) getActivity()).setBorderEnabled(false);
        ((HomeActivity) getActivity()).setFinishEnabled(false);

        return view;
    }

    /**
     * On RESULT_OK with data, the returned URI replaces editImageUri and the image is reloaded.
     * Reloading also clears the effect preview and resets effect values.
     */
    private void initLauncher() {
        changeBgResultLauncher = mBgChangeRegistry.register(
                "changeBgReg",
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri changeBgImgUri = intent.getData();
                            intent.getStringExtra("imgPath");
                            editImageUri = changeBgImgUri;
                            setImageData(editImageUri);
                        }
                    }
                });
    }

    /**
     * "camPath" holds a URI string despite its name. A missing key would give null to Uri.parse.
     * It is read only while no image is shown, so a view rebuilt on return keeps the saved file.
     */
    private void getBundleData() {
        if (getArguments() != null && editImageUri == null) {
            String cropImgPath = getArguments().getString("camPath");
            editImageUri = Uri.parse(cropImgPath);
        }
    }

    /**
     * The image is loaded before the seek bars and the list are set up. The load itself is
     * deferred until layout, so a tilt drag before it finishes finds no modifiedBmp.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screensizeArr = ImageUtility.getInstance().getScreenSize(getActivity());
        setImageData(editImageUri);
        initSeekBars();
        initAdjustRecyclerView();
    }


    /**
     * Posting to rLMainTop defers decoding until the view has been laid out, so its width and
     * height are real when the bitmap is sized to fit. The runnable reads the editImageUri field
     * rather than the parameter; both callers pass that field.
     */
    private void setImageData(Uri editImgUri) {
        if (editImgUri == null) {
            return;
        }
        rLMainTop.post(new Runnable() {
            @Override
            public void run() {
                editBmp = ImageUtility.getInstance().setImageData(editImageUri, getActivity(), rLMainTop.getWidth(), rLMainTop.getHeight());
                // A mutable copy, so rotations, tilts and effects never alter editBmp.
                modifiedBmp = editBmp.copy(editBmp.getConfig(), true);
                effectsBmp = null;
                EffectsHelper.resetAllAdjustEffects();
                // The container is sized to the bitmap's pixel dimensions before the bitmap is set
                // on the view.
                rLMainSub.post(new Runnable() {
                    @Override
                    public void run() {
                        rLMainSub.getLayoutParams().width = editBmp.getWidth();
                        rLMainSub.getLayoutParams().height = editBmp.getHeight();
                        ivEditImage.setImageBitmap(editBmp);
                    }
                });
            }
        });
    }

    /**
     * Holds the same array that EffectsHelper exposes and the adapter receives, so a clicked
     * position indexes the same effect here.
     */
    AdjustEffects[] adjustEffectConfigs;

    private void initAdjustRecyclerView() {
        // A click shows the effect slider if it is hidden, selects the effect at that position and
        // loads its range and value into the slider.
        mAdjustAdapter = new AdjustAdapter(EffectsHelper.adjustEffectConfigs, toggleIconArrList, getActivity(), new ICallBack() {
            @Override
            public void onItemClick(Object objectFirst, Object objectSecond) {
                int position = (int) objectFirst;
                if (llayoutAdjustSeekbar.getVisibility() == View.GONE) {
                    llayoutAdjustSeekbar.setVisibility(View.VISIBLE);
                }
                mCurrentAdjustEffect = adjustEffectConfigs[position];
                adjustSeekBarVal();
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvAdjustOptions.setLayoutManager(mLayoutManager);
        rvAdjustOptions.setAdapter(mAdjustAdapter);
    }

    /**
     * Bounds and default come from the selected effect, then the slider is moved to the effect's
     * stored value. Switching effects therefore shows each one's own setting.
     */
    private void adjustSeekBarVal() {
        sBarEffect.setAbsoluteMinMaxValue(mCurrentAdjustEffect.min, mCurrentAdjustEffect.max, mCurrentAdjustEffect.defaultValue);
        setSbSeekbarValue();
    }

    private void setSbSeekbarValue() {
        sBarEffect.setProgress(mCurrentAdjustEffect.value);
    }


    private void initSeekBars() {
        // 45 is the no-tilt midpoint used by the listener below.
        sbTilt.setProgress(45);

        sbTilt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar midpoint (45) means no tilt, so the angle is progress − 45. For
                // example, progress 60 gives 15, 45 gives 0 and 0 gives −45. modifiedBmp must
                // already be loaded, or this call fails.
                ivEditImage.setImageTilt(progress - 45, modifiedBmp.getWidth(), modifiedBmp.getHeight());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The guideline overlay shows only while the user is dragging.
                iv_guideLineView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                iv_guideLineView.setVisibility(View.GONE);
                // The tilted view image becomes the working image, so later rotations and effects
                // start from it.
                modifiedBmp = ivEditImage.getBitmap();
            }
        });
        sBarEffect.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar bar, float value) {
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar, float progress) {
                // Re-filtering runs only when an effect is selected and the released value differs
                // from the stored one.
                if (mCurrentAdjustEffect != null && mCurrentAdjustEffect.value != progress) {
                    mCurrentAdjustEffect.value = progress;
                    combineAdjustEffectsStrings();
                }
            }
        });
    }

    /**
     * Rebuilds the full string from every effect's current value, then filters modifiedBmp with
     * it.
     */
    private void combineAdjustEffectsStrings() {
        mAdjustEffectString = "";
        for (int i = 0; i < adjustEffectConfigs.length; ++i) {
            mAdjustEffectString = mAdjustEffectString.concat(adjustEffectConfigs[i].getConfig()) + " ";
        }
        applyEffects(mAdjustEffectString);
    }

    private void applyEffects(String adjustEffectString) {
        // The source is always modifiedBmp with every effect's current value, so changing one
        // slider re-applies all of them to the working image, once.
        effectsBmp = CGENativeLibrary.filterImage_MultipleEffects(modifiedBmp, adjustEffectString, 1.0f);
        ivEditImage.setImageBitmap(effectsBmp);
    }

    /**
     * Rotations and flips act on modifiedBmp only. Effects are committed into it by setBmp when
     * the Rotate or Align tab opens, which is where the rotate and flip buttons live.
     */
    @OnClick({R.id.ivRemoveEffect, R.id.llayoutRotateLeft, R.id.llayoutChangeBg, R.id.llayoutEffect,
            R.id.llayoutRotateRight, R.id.llayoutFlipHorizontal, R.id.llayoutFlipVertical, R.id.llayoutAlign,
            R.id.llayoutRotate, R.id.llayoutEditNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llayoutRotateLeft:
                // Left passes 90 and right passes −90; the result replaces the working image and
                // the display.
                setBitmap(modifiedBmp = ImageUtility.getInstance().rotateImage(modifiedBmp, 90));
                break;
            case R.id.llayoutRotateRight:
                setBitmap(modifiedBmp = ImageUtility.getInstance().rotateImage(modifiedBmp, -90));
                break;
            case R.id.llayoutFlipHorizontal:
                setBitmap(modifiedBmp = ImageUtility.getInstance().flipImage(modifiedBmp, ImageUtility.FLIP_HORIZONTAL));
                break;
            case R.id.llayoutFlipVertical:
                setBitmap(modifiedBmp = ImageUtility.getInstance().flipImage(modifiedBmp, ImageUtility.FLIP_VERTICAL));
                break;
            case R.id.llayoutRotate:
                setColorFilter(tvRotate);
                showHide(llayoutRotateOption);
                setBmp();
                break;
            case R.id.llayoutAlign:
                setColorFilter(tvAlign);
                showHide(llayoutAlignOption);
                setBmp();
                break;
            // No setBmp here, so the effect preview stays adjustable while the effects panel is
            // open.
            case R.id.llayoutEffect:
                setColorFilter(tvEffect);
                showHide(llayoutAdjustOption);
                break;
            // The bitmap the view currently holds is saved as a PNG and shared through the
            // FileProvider authority "<package>.fileProvider". The preview activity's result comes
            // back through the launcher callback.
            case R.id.llayoutChangeBg:
                File dest = createDestination();
                Bitmap finalBm = ivEditImage.getBitmap();
                ImageUtility.getInstance().saveBitmapToPath(Bitmap.CompressFormat.PNG, finalBm, dest.getPath());

                Uri uriFinal = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", dest);
                moveToPreviewActivity(uriFinal);
                break;
            case R.id.ivRemoveEffect:
                removeTheCurrentEffect();
                break;
            // Same save as for a background change. editImageUri then points at the saved file, so
            // a rebuilt view on return shows the edited image and not the arguments' original.
            case R.id.llayoutEditNext:
                File destFile = createDestination();
                Bitmap finalBitmap = ivEditImage.getBitmap();
                ImageUtility.getInstance().saveBitmapToPath(Bitmap.CompressFormat.PNG, finalBitmap, destFile.getPath());

                Uri finalUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", destFile);
                moveToCropFrag(finalUri);
                editImageUri = finalUri;
                break;
        }
    }

    /**
     * All three tabs are reset to gray with black text, then only the given one is highlighted.
     * Passing null leaves all three gray.
     */
    void setColorFilter(TextView textView) {
        tvRotate.setBackgroundResource(R.drawable.gray_button_gradient);
        tvAlign.setBackgroundResource(R.drawable.gray_button_gradient);
        tvEffect.setBackgroundResource(R.drawable.gray_button_gradient);

        tvRotate.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        tvAlign.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
        tvEffect.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));

        if (textView != null) {
            textView.setBackgroundResource(R.drawable.blue_button_gradient);
            textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
        }
    }

    /**
     * The file name is fixed, so every save overwrites the same PNG in the app's external pictures
     * folder under "RemoveBgImage".
     */
    private File createDestination() {
        File baseDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RemoveBgImage");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        File destinationFile = new File(baseDir, "REM_BG_" + 123 + ".png");
        return destinationFile;
    }


    /**
     * The crop screen gets the URI as a string under "imgUri".
     */
    private void moveToCropFrag(Uri editImageUri) {
        Bundle bundle = new Bundle();
        bundle.putString("imgUri", editImageUri.toString());
        navController.navigate(R.id.action_editFragment_to_cropFragment, bundle);
    }

    private void moveToPreviewActivity(Uri uri) {

        Intent in = new Intent(getActivity(), PreviewActivity.class);
        in.setData(uri);
        changeBgResultLauncher.launch(in);

    }


    /**
     * Assumes an effect has been picked; with mCurrentAdjustEffect still null the reset call
     * fails. The effect goes back to its reset value, the slider follows and the image is filtered
     * again with every effect.
     */
    private void removeTheCurrentEffect() {
        mCurrentAdjustEffect.reset();
        adjustSeekBarVal();
        combineAdjustEffectsStrings();
    }


    /**
     * Commits the effect preview as the new working image and resets the effect values, so the
     * committed effects are not applied a second time later.
     */
    private void setBmp() {
        if (effectsBmp != null) {
            modifiedBmp = effectsBmp.copy(effectsBmp.getConfig(), true);
            effectsBmp = null;
            EffectsHelper.resetAllAdjustEffects();
        }
    }

    /**
     * Opens the options area, then hides all three panels and the effect slider. Since the passed
     * panel has just been hidden, the toggle below always ends with it visible.
     */
    private void showHide(View view) {
        if (rLayoutEditOptions.getVisibility() == View.GONE) {
            rLayoutEditOptions.setVisibility(View.VISIBLE);
        }
        llayoutRotateOption.setVisibility(View.GONE);
        llayoutAlignOption.setVisibility(View.GONE);
        llayoutAdjustOption.setVisibility(View.GONE);
        llayoutAdjustSeekbar.setVisibility(View.GONE);

        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Display only; the callers assign modifiedBmp inline as they call this.
     */
    private void setBitmap(Bitmap bmpToSet) {
        ivEditImage.setImageBitmap(bmpToSet);
    }

    /**
     * Effect values live in a shared static array, so they are reset here for the next screen.
     * Each bitmap is recycled only if it is not already recycled.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The launcher is registered without a lifecycle, so it is released here. A fragment
        // restored on the back stack and never shown has none.
        if (changeBgResultLauncher != null) changeBgResultLauncher.unregister();
        EffectsHelper.resetAllAdjustEffects();
        if (editBmp != null) {
            if (!editBmp.isRecycled()) {
                editBmp.recycle();
                editBmp = null;
            }
        }
        if (modifiedBmp != null) {
            if (!modifiedBmp.isRecycled()) {
                modifiedBmp.recycle();
                modifiedBmp = null;
            }
        }
        if (effectsBmp != null) {
            if (!effectsBmp.isRecycled()) {
                effectsBmp.recycle();
                effectsBmp = null;
            }
        }
        System.gc();
        System.runFinalization();
        Runtime.getRuntime().runFinalization();
    }

    /**
     * A visible effect slider is closed first; otherwise the back action pops this screen off the
     * navigation stack.
     */
    public void onBackPressed() {
        if (llayoutAdjustSeekbar.getVisibility() == View.VISIBLE) {
            llayoutAdjustSeekbar.setVisibility(View.GONE);
        } else {
            navController.popBackStack();
        }
    }
}
