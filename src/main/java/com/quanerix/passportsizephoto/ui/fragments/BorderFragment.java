package com.quanerix.passportsizephoto.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.quanerix.passportsizephoto.R;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.utils.ImageUtility;

import java.io.File;
import java.io.InputStream;

/**
 * Border step: shows the cropped photo from the "imgUri" argument and draws a border of the
 * chosen colour along its edges, or none. Next saves the PNG and opens the finish step with its
 * file path as "path".
 */
public class BorderFragment extends Fragment implements View.OnClickListener {

    /**
     * One millimetre at the crop step's 12 px per mm. The border is drawn inside the edges so the
     * photo keeps the size the crop step gave it.
     */
    static final int BORDER_WIDTH = 12;

    /**
     * The colour views of the layout and the border colour each one stands for; the first is
     * "none".
     */
    private static final int[] COLOR_VIEW_IDS = {R.id.viewBorderNone, R.id.viewBorderWhite, R.id.viewBorderBlack, R.id.viewBorderGray, R.id.viewBorderBlue, R.id.viewBorderRed};
    /**
     * Entry i is the colour for the view at COLOR_VIEW_IDS[i], so both arrays must keep the same
     * length and order. Index 0 is never read as a resource.
     */
    private static final int[] COLOR_RES_IDS = {0, R.color.border_white, R.color.border_black, R.color.border_gray, R.color.border_blue, R.color.border_red};

    ImageView ivBorderImage;
    private NavController navController;
    private Uri editImageUri;
    private Bitmap editBmp;
    private Bitmap borderBmp;
    /**
     * Index into COLOR_VIEW_IDS of the chosen border; 0 is no border.
     */
    int borderPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_border, container, false);
        ivBorderImage = view.findViewById(R.id.ivBorderImage);
        view.findViewById(R.id.llayoutBorderNext).setOnClickListener(this);
        for (int id : COLOR_VIEW_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        navController = NavHostFragment.findNavController(BorderFragment.this);
        getBundleData();

        ((HomeActivity) getActivity()).setColorFilter(3);
        ((HomeActivity) getActivity()).setImportEnabled(true);
        ((HomeActivity) getActivity()).setEditEnabled(true);
        ((HomeActivity) getActivity()).setCropEnabled(true);
        ((HomeActivity) getActivity()).setBorderEnabled(true);
        ((HomeActivity) getActivity()).setFinishEnabled(false);

        // The photo is read again whenever the view is built. It is null when no imgUri arrived,
        // and then setBorder leaves the image view empty.
        editBmp = loadBitmap(editImageUri);
        setBorder(borderPosition);
        return view;
    }

    private void getBundleData() {
        if (getArguments() != null && getArguments().getString("imgUri") != null) {
            editImageUri = Uri.parse(getArguments().getString("imgUri"));
        }
    }

    /**
     * Reads the photo at full size, since its pixels stand for millimetres at 12 px per mm.
     * Returns null when the uri is missing or cannot be read.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Try-with-resources closes the stream even when decoding fails. Any read or decode error
        // gives null instead of an exception.
        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llayoutBorderNext) {
            moveToShareFrag();
            return;
        }
        // The position in COLOR_VIEW_IDS picks the colour, so reordering that array changes which
        // view gives which border.
        for (int i = 0; i < COLOR_VIEW_IDS.length; i++) {
            if (view.getId() == COLOR_VIEW_IDS[i]) {
                setBorder(i);
            }
        }
    }

    private void setBorder(int position) {
        // The choice is stored even with no photo loaded, so it is applied once a new view loads
        // one.
        borderPosition = position;
        if (editBmp == null) {
            return;
        }
        // Position 0 reads no colour resource; transparent tells addBorder to draw nothing.
        int color = position == 0 ? Color.TRANSPARENT : ContextCompat.getColor(getActivity(), COLOR_RES_IDS[position]);
        borderBmp = addBorder(editBmp, color);
        ivBorderImage.setImageBitmap(borderBmp);
    }

    /**
     * A copy of the photo with a BORDER_WIDTH frame of the colour along its edges; a transparent
     * colour gives a plain copy.
     */
    static Bitmap addBorder(Bitmap bitmap, int color) {
        // This is always a fresh mutable copy. The loaded photo stays without a border, and
        // switching colours never stacks one border on another.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (color != Color.TRANSPARENT) {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(BORDER_WIDTH);
            // A stroke is centred on its path, so the rectangle is inset by half the width. With
            // 12 px it runs from 6 to width − 6 and covers pixels 0 to width exactly.
            float half = BORDER_WIDTH / 2f;
            canvas.drawRect(half, half, result.getWidth() - half, result.getHeight() - half, paint);
        }
        return result;
    }

    private void moveToShareFrag() {
        // Null here means no photo could be read, so there is nothing to save or pass on.
        if (borderBmp == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        File destFile = createDestination();
        // PNG is lossless, so the saved file keeps the exact pixels and size shown in the preview.
        ImageUtility.getInstance().saveBitmapToPath(Bitmap.CompressFormat.PNG, borderBmp, destFile.getPath());
        Bundle bundle = new Bundle();
        // The finish step reads a file path, which Glide, sharing and printing all take.
        bundle.putString("path", destFile.getPath());
        navController.navigate(R.id.action_borderFragment_to_shareFragment, bundle);
    }

    /**
     * The file name is fixed, so each border step overwrites the same PNG.
     */
    private File createDestination() {
        // This is app-specific external storage: it needs no storage permission and is removed
        // with the app.
        File direct = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BorderImage");
        if (!direct.exists()) {
            direct.mkdirs();
        }
        return new File(direct, "BORDER" + "_" + "123" + ".png");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the references lets the bitmaps be freed. onCreateView and setBorder rebuild
        // both fields if a view is made again.
        editBmp = null;
        borderBmp = null;
        System.gc();
    }
}
