/*
 * Hosts a five-step photo workflow (import, adjust, crop, border, finish) inside a navigation host
 * fragment, with a row of step buttons above it. Public setters let other code enable each step's
 * button, and setColorFilter highlights one step and resets the rest. Clicking an earlier step's
 * button pops the navigation back stack to that step's destination and disables the buttons of
 * every later step, so the user has to move forward through the steps again. Back presses and
 * permission results go to whichever fragment is first in the host's child fragment manager.
 */
package com.quanerix.passportsizephoto.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.ui.fragments.BorderFragment;
import com.quanerix.passportsizephoto.ui.fragments.CropFragment;
import com.quanerix.passportsizephoto.ui.fragments.EditFragment;
import com.quanerix.passportsizephoto.ui.fragments.ImportPhotoFragment;
import com.quanerix.passportsizephoto.ui.fragments.ShareFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HomeActivity extends AppCompatActivity {


    /**
     * Each step has four bound views: a clickable LinearLayout container, an icon, a label and an
     * underline View. The container's enabled flag decides whether the step can be clicked, and
     * setColorFilter restyles the other three.
     */
    @BindView(R.id.llayoutImport)
    LinearLayout llayoutImport;
    @BindView(R.id.ivImport)
    ImageView ivImport;
    @BindView(R.id.tvImport)
    TextView tvImport;
    @BindView(R.id.viewImport)
    View viewImport;
    @BindView(R.id.llayoutAdjust)
    LinearLayout llayoutAdjust;
    @BindView(R.id.ivAdjust)
    ImageView ivAdjust;
    @BindView(R.id.tvAdjust)
    TextView tvAdjust;
    @BindView(R.id.viewAdjust)
    View viewAdjust;
    @BindView(R.id.llayoutCrop)
    LinearLayout llayoutCrop;
    @BindView(R.id.ivCrop)
    ImageView ivCrop;
    @BindView(R.id.tvCrop)
    TextView tvCrop;
    @BindView(R.id.viewCrop)
    View viewCrop;
    @BindView(R.id.llayoutBorder)
    LinearLayout llayoutBorder;
    @BindView(R.id.ivBorder)
    ImageView ivBorder;
    @BindView(R.id.tvBorder)
    TextView tvBorder;
    @BindView(R.id.viewBorder)
    View viewBorder;
    @BindView(R.id.llayoutFinish)
    LinearLayout llayoutFinish;
    @BindView(R.id.ivFinish)
    ImageView ivFinish;
    @BindView(R.id.tvFinish)
    TextView tvFinish;
    @BindView(R.id.viewFinish)
    View viewFinish;


    /**
     * Looked up once in onCreate and read by the click and back handlers.
     * onRequestPermissionsResult looks the host up again by the same id instead of using this
     * field.
     */
    private NavHostFragment navHostFragment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes view inflation in this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Only the container's enabled state changes. A disabled LinearLayout does not run its click
     * listener, so the step stops navigating, but its icon and colors stay as they are.
     */
    public void setImportEnabled(boolean check) {
        llayoutImport.setEnabled(check);
    }

    public void setEditEnabled(boolean check) {
        llayoutAdjust.setEnabled(check);
    }

    public void setCropEnabled(boolean check) {
        llayoutCrop.setEnabled(check);
    }

    public void setBorderEnabled(boolean check){
        llayoutBorder.setEnabled(check);
    }

    public void setFinishEnabled(boolean check) {
        llayoutFinish.setEnabled(check);
    }

    /**
     * Restyles all five steps on every call, so the caller does not need to know which step was
     * highlighted before. Positions 0 to 4 map to import, adjust, crop, border and finish; any
     * other value leaves every step in the normal style.
     */
    public void setColorFilter(int position) {
        ivImport.setImageResource(R.mipmap.ic_import);
        ivAdjust.setImageResource(R.mipmap.ic_adjust);
        ivCrop.setImageResource(R.mipmap.ic_crop);
        ivBorder.setImageResource(R.mipmap.ic_border);
        ivFinish.setImageResource(R.mipmap.ic_finish);

        // The reset must come before the highlight below, otherwise the previously active step
        // would keep its toggle color.
        tvImport.setTextColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        tvAdjust.setTextColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        tvCrop.setTextColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        tvBorder.setTextColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        tvFinish.setTextColor(ContextCompat.getColor(this, R.color.top_button_color_code));

        viewImport.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        viewAdjust.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        viewCrop.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        viewBorder.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_color_code));
        viewFinish.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_color_code));


        // For example, position 2 sets the ic_crop1 icon and applies the toggle color to the crop
        // label and underline, while the other four keep the icons and colors just set above.
        if (position == 0) {
            ivImport.setImageResource(R.mipmap.ic_import1);
            viewImport.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
            tvImport.setTextColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
        }
        else if (position == 1) {
            ivAdjust.setImageResource(R.mipmap.ic_adjust1);
            viewAdjust.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
            tvAdjust.setTextColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
        }
        else if (position == 2) {
            ivCrop.setImageResource(R.mipmap.ic_crop1);
            viewCrop.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
            tvCrop.setTextColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
        }
        else if (position == 3) {
            ivBorder.setImageResource(R.mipmap.ic_border1);
            viewBorder.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
            tvBorder.setTextColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
        }
        else if (position == 4) {
            ivFinish.setImageResource(R.mipmap.ic_finish1);
            viewFinish.setBackgroundColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
            tvFinish.setTextColor(ContextCompat.getColor(this, R.color.top_button_toggle_color_code));
        }

    }




    /**
     * Overwritten by each button click in onViewClicked; onBackPressed and
     * onRequestPermissionsResult declare locals with the same name and do not touch it.
     */
    private Fragment currentVisibleFrag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding has to follow setContentView, because the views are searched in the window's
        // decor view and each one is required.
        ButterKnife.bind(this);
        // The activity_home layout must contain a NavHostFragment with this id, otherwise the cast
        // fails or the field is null and every handler below fails on first use.
        navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);

    }

    /**
     * One handler serves all five step containers. Each case only moves backwards, never forwards,
     * and does nothing if the current screen is already that step or is an earlier one.
     */
    @OnClick({R.id.llayoutImport, R.id.llayoutAdjust, R.id.llayoutCrop, R.id.llayoutBorder, R.id.llayoutFinish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llayoutImport:

                // Treats the first child fragment of the nav host as the current screen; if the
                // host has no child fragments, get(0) throws.
                currentVisibleFrag = navHostFragment
                        .getChildFragmentManager().getFragments().get(0);

                // Every branch also requires isVisible, so a click does nothing when that fragment
                // is hidden or is of a type this chain does not list.
                if (currentVisibleFrag instanceof ImportPhotoFragment
                        && currentVisibleFrag.isVisible()) {
                    // Already on this step
                } else if (currentVisibleFrag instanceof EditFragment
                        && currentVisibleFrag.isVisible()) {
                    // With inclusive set to false, destinations above importPhotoFragment are
                    // popped and importPhotoFragment itself stays on top. If it is not on the back
                    // stack, the call changes nothing.
                    navHostFragment.getNavController().popBackStack(
                            R.id.importPhotoFragment, false);

                    // Buttons for the steps that were just popped are disabled so they cannot be
                    // reached again until they are re-enabled. For example, going from crop back
                    // to import disables both Adjust and Crop.
                    llayoutAdjust.setEnabled(false);


                } else if (currentVisibleFrag instanceof CropFragment
                        && currentVisibleFrag.isVisible()) {
                    navHostFragment.getNavController().popBackStack(
                            R.id.importPhotoFragment, false);

                    llayoutAdjust.setEnabled(false);
                    llayoutCrop.setEnabled(false);


                } else if (currentVisibleFrag instanceof BorderFragment && currentVisibleFrag.isVisible()) {
                    navHostFragment.getNavController().popBackStack(
                            R.id.importPhotoFragment, false);

                    llayoutAdjust.setEnabled(false);
                    llayoutCrop.setEnabled(false);
                    llayoutBorder.setEnabled(false);



                } else if (currentVisibleFrag instanceof ShareFragment
                        && currentVisibleFrag.isVisible()) {
                    navHostFragment.getNavController().popBackStack(
                            R.id.importPhotoFragment, false);

                    llayoutAdjust.setEnabled(false);
                    llayoutCrop.setEnabled(false);
                    llayoutBorder.setEnabled(false);
                    llayoutFinish.setEnabled(false);

                }
                break;
            case R.id.llayoutAdjust:

                // Same pattern as the import case, but pops back to editFragment and disables only
                // the steps after Adjust; Import keeps its current state.
                currentVisibleFrag = navHostFragment
                        .getChildFragmentManager().getFragments().get(0);

                if (currentVisibleFrag instanceof EditFragment
                        && currentVisibleFrag.isVisible()) {
                    // Already on this step
                } else if (currentVisibleFrag instanceof CropFragment
                        && currentVisibleFrag.isVisible()) {
                    navHostFragment.getNavController().popBackStack(
                            R.id.editFragment, false);

                    llayoutCrop.setEnabled(false);


                } else if (currentVisibleFrag instanceof BorderFragment && currentVisibleFrag.isVisible()) {
                    navHostFragment.getNavController().popBackStack(
                            R.id.editFragment, false);

                    llayoutCrop.setEnabled(false);
                    llayoutBorder.setEnabled(false);


                } else if (currentVisibleFrag instanceof ShareFragment
                        && currentVisibleFrag.isVisible()) {
                    navHostFragment.getNavController().popBackStack(
                            R.id.editFragment, false);

                    llayoutCrop.setEnabled(false);
                    llayoutBorder.setEnabled(false);
                    llayoutFinish.setEnabled(false);

                }
                break;
            case R.id.llayoutCrop:

                currentVisibleFrag = navHostFragment
                        .getChildFragmentManager().getFragments().get(0);

                if (currentVisibleFrag instanceof CropFragment
                        && currentVisibleFrag.isVisible()) {
                    // Already on this step
                } else if (currentVisibleFrag instanceof BorderFragment && currentVisibleFrag.isVisible()) {
                    // Pops back to cropFragment, so only the Border button, and Finish when coming
                    // from the share screen, are disabled.
                    navHostFragment.getNavController().popBackStack(
                            R.id.cropFragment, false);

                    llayoutBorder.setEnabled(false);

                } else if (currentVisibleFrag instanceof ShareFragment
                        && currentVisibleFrag.isVisible()) {
                    navHostFragment.getNavController().popBackStack(
                            R.id.cropFragment, false);

                    llayoutBorder.setEnabled(false);
                    llayoutFinish.setEnabled(false);

                }
                break;
            case R.id.llayoutBorder:

                currentVisibleFrag = navHostFragment
                        .getChildFragmentManager().getFragments().get(0);

                if (currentVisibleFrag instanceof BorderFragment
                        && currentVisibleFrag.isVisible()) {
                    // Already on this step
                } else if (currentVisibleFrag instanceof ShareFragment
                        && currentVisibleFrag.isVisible()) {
                    // Going back to borderFragment leaves only Finish to disable.
                    navHostFragment.getNavController().popBackStack(
                            R.id.borderFragment, false);

                    llayoutFinish.setEnabled(false);

                }
                break;
            case R.id.llayoutFinish:
                // No branch in this case navigates or changes any button.
                currentVisibleFrag = navHostFragment
                        .getChildFragmentManager().getFragments().get(0);

                if (currentVisibleFrag instanceof ShareFragment
                        && currentVisibleFrag.isVisible()) {

                }
                break;
        }
    }



    @Override
    public void onBackPressed() {
        // This local shadows the field and looks up the current screen in the same way as the
        // click handler.
        Fragment currentVisibleFrag = navHostFragment
                .getChildFragmentManager().getFragments().get(0);
        // Crop, import and edit screens take over back handling completely through their own
        // onBackPressed. Any other screen, or a screen that is not visible, falls back to the
        // default activity behavior.
        if (currentVisibleFrag instanceof CropFragment
                && currentVisibleFrag.isVisible()) {
            ((CropFragment) currentVisibleFrag).onBackPressed();
        } else if (currentVisibleFrag instanceof ImportPhotoFragment
                && currentVisibleFrag.isVisible()) {
            ((ImportPhotoFragment) currentVisibleFrag).onBackPressed();
        } else if (currentVisibleFrag instanceof EditFragment
                && currentVisibleFrag.isVisible()) {
            ((EditFragment) currentVisibleFrag).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The host is fetched again by id here rather than read from the navHostFragment field.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);

        Fragment currentVisibleFrag = navHostFragment
                .getChildFragmentManager().getFragments().get(0);

        if (currentVisibleFrag instanceof ImportPhotoFragment) {
            currentVisibleFrag.isVisible();
        }
    }
}
