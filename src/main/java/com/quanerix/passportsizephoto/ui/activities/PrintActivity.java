package com.quanerix.passportsizephoto.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import com.quanerix.passportsizephoto.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Lays as many copies of the photo at "printPath" as fit on the paper given by "documentation",
 * "unit", "width" and "height", at the photo's own size, and hands the sheet to the print
 * service. Photo pixels count as millimetres at the crop step's 12 px per mm.
 */
public class PrintActivity extends AppCompatActivity {

    /**
     * If this differs from the scale the photo was cut at, the printed copies come out the wrong
     * size.
     */
    static final int PIXELS_PER_MM = 12;

    Bitmap sheetBitmap;
    /**
     * The number of photos on the sheet, columns times rows. It stays 0 when the activity finishes
     * before drawing.
     */
    int copies = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String documentation = getIntent().getStringExtra("documentation");
        String unit = getIntent().getStringExtra("unit");
        String width = getIntent().getStringExtra("width");
        String height = getIntent().getStringExtra("height");
        String printPath = getIntent().getStringExtra("printPath");

        Bitmap photo = printPath == null ? null : BitmapFactory.decodeFile(printPath);
        if (photo == null) {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Float.parseFloat throws on a null or non-numeric size, and a null unit makes the switch
        // in toPixels throw.
        int sheetWidth = toPixels(Float.parseFloat(width), unit);
        int sheetHeight = toPixels(Float.parseFloat(height), unit);
        // Integer division drops the leftover strip. For example, A4's 297 mm height is 3564 px
        // and a 45 mm photo is 540 px, so 6 rows fit and 324 px is left over.
        int columns = sheetWidth / photo.getWidth();
        int rows = sheetHeight / photo.getHeight();
        // A count of 0 means not even one copy fits, and makeSheet would then draw an empty white
        // page.
        if (columns == 0 || rows == 0) {
            Toast.makeText(this, getString(R.string.photo_larger_than_paper), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        copies = columns * rows;
        // The photo is drawn at its own pixel size; only the fit-to-page step of the print service
        // scales the sheet.
        sheetBitmap = makeSheet(photo, sheetWidth, sheetHeight, columns, rows);

        ImageView ivSheet = new ImageView(this);
        ivSheet.setImageBitmap(sheetBitmap);
        setContentView(ivSheet);

        // Fitting the sheet to the page keeps each copy at its size when the page is this paper.
        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        // The activity closes once the print flow is done, so the sheet is shown only while the
        // print dialog is open.
        printHelper.printBitmap(documentation, sheetBitmap, new PrintHelper.OnPrintFinishCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    /**
     * Paper size in sheet pixels at PIXELS_PER_MM; a "px" size is taken as it is.
     */
    static int toPixels(float value, String unit) {
        // The cast truncates. 3.5 cm gives 3.5 × 10 × 12 = 420 px, and 2 in gives 609.6, cut to
        // 609 px. "mm" and every unknown unit fall to default.
        switch (unit) {
            case "cm":
                return (int) (value * 10 * PIXELS_PER_MM);
            case "in":
                return (int) (value * 25.4f * PIXELS_PER_MM);
            case "px":
                return (int) value;
            default:
                return (int) (value * PIXELS_PER_MM);
        }
    }

    /**
     * A white sheet with the photo repeated in a grid of columns by rows, the grid centred on the
     * sheet.
     */
    static Bitmap makeSheet(Bitmap photo, int sheetWidth, int sheetHeight, int columns, int rows) {
        // ARGB_8888 uses 4 bytes per pixel, so an A4 sheet of 2520 × 3564 px takes about 36 MB.
        Bitmap sheet = Bitmap.createBitmap(sheetWidth, sheetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        // The leftover space is split in half. An odd leftover puts the extra pixel on the right
        // or bottom; for example, a 324 px leftover gives top 162.
        int left = (sheetWidth - columns * photo.getWidth()) / 2;
        int top = (sheetHeight - rows * photo.getHeight()) / 2;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // A null paint draws the photo 1:1 with no filtering, so copies keep the exact
                // pixel size the millimetre count relies on.
                canvas.drawBitmap(photo, left + column * photo.getWidth(), top + row * photo.getHeight(), null);
            }
        }
        return sheet;
    }
}
