/*
 * onCreate binds the views, fills a five-column colour grid whose adapter reports picks through
 * onItemClick, and decodes the cut-out from the path it was given. showWithColor paints a solid
 * colour and then the cut-out onto a new bitmap of the same size. It keeps that composite in
 * colorBitmap and recycles the previous one. The done button saves the current composite as a PNG
 * under the app's pictures folder in RemoveBgImage.
 */
package com.quanerix.removebg.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.removebg.R;
import com.quanerix.removebg.adapters.ColorAdapter;
import com.quanerix.removebg.utils.ICallBack;
import com.quanerix.removebg.utils.ImageUtility;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

/**
 * Shows the cut-out from "tempPath" over the colour picked in the grid; done saves that picture
 * and returns its path as "imgPath".
 */
public class ChangeColorActivity extends AppCompatActivity implements View.OnClickListener, ICallBack {
    private ImageView ivColorBack, ivColorDone, ivColorImage;
    private RecyclerView rvColors;
    private Bitmap cutBitmap;
    /**
     * The composite on screen, owned by this activity. It is recycled once a newer composite
     * replaces it.
     */
    private Bitmap colorBitmap;
    /**
     * White is the first background shown, before any pick.
     */
    private int selectedColor = Color.WHITE;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump can act on the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_color);

        ivColorBack = findViewById(R.id.ivColorBack);
        ivColorDone = findViewById(R.id.ivColorDone);
        ivColorImage = findViewById(R.id.ivColorImage);
        rvColors = findViewById(R.id.rvColors);
        ivColorBack.setOnClickListener(this);
        ivColorDone.setOnClickListener(this);

        rvColors.setLayoutManager(new GridLayoutManager(this, 5));
        // The activity is the adapter's ICallBack; onItemClick expects its first argument to be an
        // Integer colour.
        rvColors.setAdapter(new ColorAdapter(this, this));

        cutBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("tempPath"));
        if (cutBitmap == null) {
            // If the file cannot be decoded, the activity finishes without a result, so the caller
            // gets RESULT_CANCELED.
            finish();
            return;
        }
        showWithColor(selectedColor);
    }

    @Override
    public void onItemClick(Object object, Object object1) {
        // Any first argument other than an Integer throws a ClassCastException here.
        selectedColor = (Integer) object;
        showWithColor(selectedColor);
    }

    private void showWithColor(int color) {
        Bitmap bitmap = Bitmap.createBitmap(cutBitmap.getWidth(), cutBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The colour is drawn first and the cut-out on top, so the colour shows through the
        // cut-out's transparent areas.
        canvas.drawColor(color);
        canvas.drawBitmap(cutBitmap, 0, 0, null);
        ivColorImage.setImageBitmap(bitmap);
        // The old composite is recycled only after the ImageView holds the new one, so the view
        // never draws a recycled bitmap.
        if (colorBitmap != null && !colorBitmap.isRecycled()) {
            colorBitmap.recycle();
        }
        colorBitmap = bitmap;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivColorBack) {
            onBackPressed();
        } else if (view.getId() == R.id.ivColorDone) {
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "RemoveBgImage");
            // The timestamp keeps each save under its own file name.
            String fileName = "bg_color_" + System.currentTimeMillis() + ".png";
            // PNG is lossless, so the quality value has no effect.
            String imgPath = ImageUtility.getInstance().saveBitmapToFile(dir, fileName, colorBitmap, Bitmap.CompressFormat.PNG, 100);
            // If saving fails, no result is set and the caller gets RESULT_CANCELED.
            if (imgPath != null) {
                Intent intent = new Intent();
                intent.putExtra("imgPath", imgPath);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }
}
