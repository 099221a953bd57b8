package com.quanerix.passportsizephoto.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.activities.PurchasePremiumActivity;

import java.io.File;

/**
 * First step: the user picks a photo from the gallery, from files or from the camera, sees it in a
 * preview and moves on to the edit step with it. The host activity must be a HomeActivity.
 */
public class ImportPhotoFragment extends Fragment {

    /**
     * The codes must differ, because onActivityResult and onRequestPermissionsResult tell the
     * answers apart only by them.
     */
    private static final int GALLERY_REQUEST = 101;
    private static final int MY_FILES_REQUEST = 102;
    private static final int CAMERA_REQUEST = 103;
    private static final int CAMERA_PERMISSION_REQUEST = 104;

    @BindView(R.id.parentL)
    RelativeLayout parentL;
    @BindView(R.id.llayoutGallery)
    LinearLayout llayoutGallery;
    @BindView(R.id.llayoutCamera)
    LinearLayout llayoutCamera;
    @BindView(R.id.llayoutMyFiles)
    LinearLayout llayoutMyFiles;
    @BindView(R.id.chooseImageLayout)
    LinearLayout chooseImageLayout;
    @BindView(R.id.rLayoutPreview)
    RelativeLayout rLayoutPreview;
    @BindView(R.id.showImageLayout)
    LinearLayout showImageLayout;
    @BindView(R.id.llayoutImportAgain)
    LinearLayout llayoutImportAgain;
    @BindView(R.id.llayoutNext)
    LinearLayout llayoutNext;
    @BindView(R.id.ivPreviewImage)
    ImageView ivPreviewImage;
    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.tvImportPhoto)
    TextView tvImportPhoto;
    @BindView(R.id.tvStep1)
    TextView tvStep1;
    @BindView(R.id.tvPrivacyPolicy)
    TextView tvPrivacyPolicy;
    @BindView(R.id.tvPurchase)
    TextView tvPurchase;

    /**
     * The picked image. It outlives the view, so coming back to this step shows the preview again.
     */
    private Uri importImageUri = null;
    // Where the camera app writes its photo; set just before the camera starts.
    private Uri cameraImageUri = null;
    private NavController navController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import_photo, container, false);
        ButterKnife.bind(this, view);
        navController = NavHostFragment.findNavController(this);

        ((HomeActivity) getActivity()).setColorFilter(0);
        ((HomeActivity) getActivity()).setImportEnabled(true);
        ((HomeActivity) getActivity()).setEditEnabled(false);
        ((HomeActivity) getActivity()).setCropEnabled(false);
        ((HomeActivity) getActivity()).setBorderEnabled(false);
        ((HomeActivity) getActivity()).setFinishEnabled(false);

        // The uri lives on the fragment while only the view is rebuilt, so coming back from the
        // edit step shows the same photo.
        if (importImageUri != null) {
            showPreview(importImageUri);
        } else {
            showChoice();
        }
        return view;
    }

    @OnClick({R.id.llayoutGallery, R.id.llayoutCamera, R.id.llayoutMyFiles, R.id.llayoutImportAgain,
            R.id.llayoutNext, R.id.tvPrivacyPolicy, R.id.tvPurchase})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llayoutGallery:
                // The gallery returns the picked image as a content uri in data.getData().
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, GALLERY_REQUEST);
                break;
            case R.id.llayoutCamera:
                // The camera may only start once its permission is granted; the answer comes back
                // through onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    // Fragment.requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult, not to the activity's.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                }
                break;
            case R.id.llayoutMyFiles:
                // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream,
                // which the border step later needs.
                Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
                filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
                filesIntent.setType("image/*");
                startActivityForResult(filesIntent, MY_FILES_REQUEST);
                break;
            case R.id.llayoutImportAgain:
                // Clearing the uri makes a rebuilt view start from the choice again.
                importImageUri = null;
                showChoice();
                break;
            case R.id.llayoutNext:
                // importImageUri must be set here; moveToEditFrag calls toString on it.
                moveToEditFrag(importImageUri);
                break;
            case R.id.tvPrivacyPolicy:
                Intent policyIntent = new Intent(Intent.ACTION_VIEW);
                policyIntent.setData(Uri.parse(getResources().getString(R.string.privacy_policy_url)));
                startActivity(policyIntent);
                break;
            case R.id.tvPurchase:
                Intent purchaseIntent = new Intent(getActivity(), PurchasePremiumActivity.class);
                purchaseIntent.putExtra("fromActivity", "NoDialog");
                startActivity(purchaseIntent);
                break;
        }
    }

    /**
     * The photo goes to a fixed file in the app's external pictures folder, shared with the camera
     * app through the FileProvider; each new photo overwrites the last.
     */
    private void openCamera() {
        // This is app-specific external storage, so the camera file needs no storage permission.
        File baseDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CameraImage");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        File cameraFile = new File(baseDir, "CAM_IMG.jpg");
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        cameraImageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", cameraFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // Without these grants the camera app could not write the photo into the uri.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty grantResults from a cancelled request, leaves the screen as it
        // was; the camera is not asked for again.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Cancelled picks leave the screen as it was. The camera returns no data: its photo is in the
     * file handed to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA_REQUEST) {
            // The camera wrote into the file behind cameraImageUri, which openCamera set just
            // before starting it.
            importImageUri = cameraImageUri;
            showPreview(importImageUri);
        } else if ((requestCode == GALLERY_REQUEST || requestCode == MY_FILES_REQUEST)
                && data != null && data.getData() != null) {
            // Results without data or without a uri are ignored, like a cancel.
            importImageUri = data.getData();
            showPreview(importImageUri);
        }
    }

    private void showChoice() {
        rLayoutPreview.setVisibility(View.GONE);
        chooseImageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The camera file keeps its name between photos, so Glide's caches are skipped to show the
     * newest one.
     */
    private void showPreview(Uri imageUri) {
        chooseImageLayout.setVisibility(View.GONE);
        rLayoutPreview.setVisibility(View.VISIBLE);
        Glide.with(this).load(imageUri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivPreviewImage);
    }

    /**
     * The edit destination reads the key "camPath" and parses it as a URI.
     */
    private void moveToEditFrag(Uri imageUri) {
        Bundle bundle = new Bundle();
        // imageUri must not be null, since toString is called on it.
        bundle.putString("camPath", imageUri.toString());
        navController.navigate(R.id.action_importPhotoFragment_to_editFragment, bundle);
    }

    /**
     * Back from the preview returns to the choice; back from the choice leaves the app.
     */
    public void onBackPressed() {
        // The uri is cleared too, so coming back to this step later shows the choice rather than
        // the old photo.
        if (rLayoutPreview.getVisibility() == View.VISIBLE) {
            importImageUri = null;
            showChoice();
        } else {
            // Finishing the host activity ends the whole flow, not just this step.
            getActivity().finish();
        }
    }
}
