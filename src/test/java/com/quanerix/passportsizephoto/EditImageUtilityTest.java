/*
 * Checks ImageUtility under Robolectric with native graphics. Decoding a JPEG must honour its EXIF
 * orientation and scale the upright picture to fill a requested box. A file that doesn't exist
 * must decode to null. Sharing a saved PNG must start a chooser whose send intent carries a
 * FileProvider content URI. Both tests write into the app's external pictures folder and create it
 * before writing.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.quanerix.passportsizephoto.utils.ImageUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The decoding, saving and sharing rules that the edit, crop and share steps rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageUtilityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

    @Test
    public void decodingTurnsByExifAndFitsTheBox() throws Exception {
        // The 60 x 40 picture is blue with its top-left 30 x 20 quadrant red, so where that
        // quadrant ends up after decoding shows which way the picture was turned.
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 30; x++) {
                bmp.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(dir, "edit_exif.jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the orientation tag changes, not the pixels, so the turn has to be applied by the
        // decoding code.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap decoded = ImageUtility.getInstance().setImageData(Uri.fromFile(file), app, 100, 100);
        // Upright it is 40 x 60, enlarged to fill the box's height.
        assertEquals(100, decoded.getHeight());
        // 40 x 60 scaled by 100 / 60 is 66.7 wide, hence 67 with a tolerance of 1.
        assertEquals(67, decoded.getWidth(), 1);
        // Turned a quarter clockwise, the top-left corner is at the top-right.
        assertTrue(Color.red(decoded.getPixel(55, 20)) > 180);
        // After scaling, the red block spans roughly x 33 to 67 and y 0 to 50, so x 10 in the same
        // row falls in blue.
        assertTrue(Color.blue(decoded.getPixel(10, 20)) > 180);

        // A missing file gives null instead of throwing.
        assertNull(ImageUtility.getInstance().setImageData(Uri.fromFile(new File(dir, "missing.png")), app, 100, 100));
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        // EditStepTest's setUp makes the same call before it builds provider URIs.
        ShareTestSupport.clearFileProviderRoots();
        File file = new File(dir, "edit_share.png");
        dir.mkdirs();
        assertTrue(ImageUtility.getInstance().saveBitmapToPath(Bitmap.CompressFormat.PNG,
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), file.getPath()));

        // The started activity is recorded by the shadow rather than launched, so the chooser
        // intent can be read back.
        ImageUtility.getInstance().shareImage(app, file.getPath());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The authority is the package name plus ".fileProvider", so the expected URI is built
        // with the same authority the shared one must use.
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileProvider", file),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
