package com.quanerix.passportsizephoto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quanerix.passportsizephoto.ui.activities.PrintActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Test images, clicks and look-ups for the border, share and print tests. */
final class ShareTestSupport {

    private ShareTestSupport() {
    }

    /** A blue photo of w x h px whose first row and first column are red, saved as a PNG. */
    static File makePhoto(Context context, String name, int w, int h) throws Exception {
        // The provider is reset before the file is written, so a Uri for it is resolved against
        // this test's folders.
        freshFileProvider();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red first row and column mark each copy's corner for copiesAlong. The rest is blue,
        // so only those edges count as red.
        canvas.drawRect(0, 0, w, 1, red);
        canvas.drawRect(0, 0, 1, h, red);
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CropImage");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * FileProvider keeps its roots in a static cache that outlives the test's own folders, and its
     * provider took them at start: clear the cache and register a fresh provider.
     */
    static void freshFileProvider() throws Exception {
        clearFileProviderRoots();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.quanerix.passportsizephoto.fileProvider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    /**
     * FileProvider keeps its roots in a static cache, which would still hold an earlier test's
     * folders: each test that hands out or reads a FileProvider Uri clears it first.
     */
    static void clearFileProviderRoots() throws Exception {
        // A private field reached by reflection: if FileProvider renames it, this throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Clicks and lets the main looper run, which also re-arms ButterKnife's click debounce. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        // Runs the main-looper tasks due now; it does not advance the clock, so delayed posts stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row `index` of the paper-size list in the print dialog on show. */
    static View paperRow(int index) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rvPaperSize);
        // A RecyclerView creates its rows only when it is measured and laid out. 1000 x 2000 px is
        // room enough for every paper row, so child index equals list position; a row that did not
        // fit would come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(index);
    }

    static Bitmap sheetOf(PrintActivity activity) {
        // Takes the content root's first child to be the sheet image; a different PrintActivity
        // layout breaks the casts.
        ImageView content = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((BitmapDrawable) content.getDrawable()).getBitmap();
    }

    /** Copies met along a line of the sheet: each copy's first column (or row) is red. */
    static int copiesAlong(Bitmap sheet, boolean horizontal, int at) {
        int count = 0;
        // Counts red pixels along the line, not copies. A line running along a copy's red edge
        // counts every pixel of it, so callers pick a line that crosses copies midway.
        for (int i = 0; i < (horizontal ? sheet.getWidth() : sheet.getHeight()); i++) {
            if ((horizontal ? sheet.getPixel(i, at) : sheet.getPixel(at, i)) == Color.RED) count++;
        }
        return count;
    }
}
