package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quanerix.passportsizephoto.ui.activities.PrintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** PrintActivity: the sheet of copies at 12 px per mm, and its hand-over to the print service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSheetTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static Intent printIntent(Context context, String unit, String width, String height, String path) {
        return new Intent(context, PrintActivity.class).putExtra("documentation", "Sheet")
                .putExtra("unit", unit).putExtra("width", width).putExtra("height", height)
                .putExtra("printPath", path);
    }

    static Bitmap sheetOf(PrintActivity activity) {
        ImageView content = (ImageView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((BitmapDrawable) content.getDrawable()).getBitmap();
    }

    /** Copies met along a line: each copy's first column (or row) is red. */
    static int copiesAlong(Bitmap sheet, boolean horizontal, int at) {
        int count = 0;
        int length = horizontal ? sheet.getWidth() : sheet.getHeight();
        for (int i = 0; i < length; i++) {
            if ((horizontal ? sheet.getPixel(i, at) : sheet.getPixel(at, i)) == Color.RED) count++;
        }
        return count;
    }

    @Test
    public void a4SheetHoldsEveryCopyThatFitsAndGoesToThePrintService() throws Exception {
        // 35 x 45 mm at 12 px/mm on A4 (2520 x 3564 px): 6 across, 6 down, the grid centred.
        File photo = ShareTestSupport.makePhoto(context, "print.png", 420, 540);
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class,
                printIntent(context, "mm", "210", "297", photo.getPath())).setup().get();

        Bitmap sheet = sheetOf(activity);
        assertEquals(2520, sheet.getWidth());
        assertEquals(3564, sheet.getHeight());
        assertEquals(6, copiesAlong(sheet, true, 162 + 270));
        assertEquals(6, copiesAlong(sheet, false, 210));
        assertEquals(Color.WHITE, sheet.getPixel(5, 161));
        assertEquals(Color.RED, sheet.getPixel(5, 162));
        assertEquals(Color.BLUE, sheet.getPixel(5 + 420, 162 + 5));
        // The host has no print feature, so PrintManager logs that it got the job and stops.
        assertFalse(ShadowLog.getLogsForTag("PrintManager").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inchPaperIsMeasuredIn12PxPerMm() throws Exception {
        // Letter 8.5 x 11 in is 2590 x 3352 px: a 50 mm (600 px) square fits 4 across, 5 down.
        File photo = ShareTestSupport.makePhoto(context, "square.png", 600, 600);
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class,
                printIntent(context, "in", "8.5", "11", photo.getPath())).setup().get();

        Bitmap sheet = sheetOf(activity);
        assertEquals(2590, sheet.getWidth());
        assertEquals(3352, sheet.getHeight());
        assertEquals(4, copiesAlong(sheet, true, 1000));
        assertEquals(5, copiesAlong(sheet, false, 1000));
    }

    @Test
    public void photoLargerThanPaperOrMissingClosesWithAMessage() throws Exception {
        File photo = ShareTestSupport.makePhoto(context, "big.png", 1300, 600);
        PrintActivity tooBig = Robolectric.buildActivity(PrintActivity.class,
                printIntent(context, "mm", "105", "148", photo.getPath())).setup().get();
        assertTrue(tooBig.isFinishing());
        assertEquals(context.getString(R.string.photo_larger_than_paper), ShadowToast.getTextOfLatestToast());

        PrintActivity missing = Robolectric.buildActivity(PrintActivity.class,
                printIntent(context, "mm", "210", "297", new File(photo.getParent(), "none.png").getPath())).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(context.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
