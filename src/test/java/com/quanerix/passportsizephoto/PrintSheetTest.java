/*
 * Checks how PrintActivity turns the paper size it receives as extras into a sheet of copies, at
 * 12 px per mm, and how it refuses a photo it cannot lay out. print builds the activity from
 * "unit", "width", "height" and "printPath" extras. ShareTestSupport reads the sheet back from the
 * activity's content view and counts copies by the red first row or column that each test photo
 * carries.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.quanerix.passportsizephoto.ui.activities.PrintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** PrintActivity's rules: paper in inches at 12 px per mm, and photos that can't be laid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSheetTest {

    /**
     * The test photos and the activity both use the application context, so files land in the same
     * external folder.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private PrintActivity print(String unit, String width, String height, String path) {
        return Robolectric.buildActivity(PrintActivity.class, new Intent(context, PrintActivity.class)
                .putExtra("documentation", "Sheet").putExtra("unit", unit).putExtra("width", width)
                .putExtra("height", height).putExtra("printPath", path)).setup().get();
    }

    @Test
    public void inchPaperIsMeasuredAt12PxPerMm() throws Exception {
        // Letter 8.5 x 11 in is 2590 x 3352 px: a 50 mm (600 px) square fits 4 across, 5 down.
        Bitmap sheet = ShareTestSupport.sheetOf(print("in", "8.5", "11",
                ShareTestSupport.makePhoto(context, "square.png", 600, 600).getPath()));
        // 8.5 in is 215.9 mm, and 215.9 x 12 = 2590.8, which is cut down to 2590.
        assertEquals(2590, sheet.getWidth());
        // 11 in is 279.4 mm, and 279.4 x 12 = 3352.8, which is cut down to 3352.
        assertEquals(3352, sheet.getHeight());
        // Row 1000 crosses each copy's red first column once: 2590 / 600 gives 4 whole copies
        // across.
        assertEquals(4, ShareTestSupport.copiesAlong(sheet, true, 1000));
        // Column 1000 crosses each copy's red first row once: 3352 / 600 gives 5 whole copies
        // down.
        assertEquals(5, ShareTestSupport.copiesAlong(sheet, false, 1000));
    }

    @Test
    public void photoLargerThanPaperOrMissingClosesWithAMessage() throws Exception {
        File photo = ShareTestSupport.makePhoto(context, "big.png", 1300, 600);
        // A6 paper is 105 mm, or 1260 px, wide, so a 1300 px wide photo cannot fit and the
        // activity closes.
        assertTrue(print("mm", "105", "148", photo.getPath()).isFinishing());
        assertEquals(context.getString(R.string.photo_larger_than_paper), ShadowToast.getTextOfLatestToast());

        // A path that does not exist closes the activity with the general error toast instead of
        // the size message.
        assertTrue(print("mm", "210", "297", photo.getParent() + "/none.png").isFinishing());
        assertEquals(context.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
