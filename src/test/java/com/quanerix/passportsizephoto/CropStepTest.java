/*
 * Drives the crop step of HomeActivity under Robolectric with native graphics. Each visit rebuilds
 * the activity, so a visit reads whatever the visit before it stored in the database. setUp routes
 * AsyncTask and the Rx io and single schedulers through JOINED, so each background job has
 * finished before the call that started it returns. tearDown resets Rx and closes and drops the
 * DatabaseClient singleton. The tests drive the size dialog, then call next(), which clicks Next
 * and decodes the PNG it wrote, to check the pixel size against the chosen size.
 */
package com.quanerix.passportsizephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.quanerix.passportsizephoto.db.DatabaseClient;
import com.quanerix.passportsizephoto.db.DocumentDetailModel;
import com.quanerix.passportsizephoto.model.CountryDetailsModel;
import com.quanerix.passportsizephoto.model.DocumentModel;
import com.quanerix.passportsizephoto.ui.activities.HomeActivity;
import com.quanerix.passportsizephoto.ui.fragments.BorderFragment;
import com.quanerix.passportsizephoto.ui.fragments.CropFragment;
import com.quanerix.passportsizephoto.utils.CountryDataDetails;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The crop step in HomeActivity on a photo the test makes (top half red, bottom half blue): the
 * first visit's US default, a country template, a custom size and a social size, each saved and
 * restored on the next visit, next's PNG size, and the back question.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropStepTest {

    /**
     * Replaced on each visit; image is kept, so every visit within a test passes the same uri.
     */
    private HomeActivity home;
    private Uri image;

    /**
     * Background work (AsyncTask, Rx io and single) runs on a thread of its own, as Room requires,
     * but to its end before the call that started it returns, so the order is fixed.
     */
    private static final Executor JOINED = r -> {
        // The caller blocks on join, so the job is complete when execute returns. An interrupt is
        // rethrown unchecked because Executor.execute cannot throw checked exceptions.
        Thread thread = new Thread(r);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    };

    /** Background work that starts late, as on a busy device, while the caller goes on. */
    private static final Executor LATE = r -> new Thread(() -> {
        try {
            // A 300 ms sleep lets the visit's main-thread steps run first, so the stored value
            // arrives after the step is already on screen.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        r.run();
    }).start();

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.clearFileProviderRoots();
        // Only AsyncTask work is routed here; a test can swap in LATE later to delay it.
        ShadowPausedAsyncTask.overrideExecutor(JOINED);
        // Whatever io or single scheduler the code asks for, it gets one backed by JOINED.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(JOINED));
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.from(JOINED));
        // A device's ML Kit init provider does this as the app starts; Robolectric starts
        // providers only when they are asked for.
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Also undoes the newest-first io handler that one test installs.
        RxJavaPlugins.reset();
        // Each test starts with an empty database, as on a fresh install.
        Field field = DatabaseClient.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        DatabaseClient client = (DatabaseClient) field.get(null);
        // The Room database is closed before the singleton field is cleared, so the next
        // getInstance opens a fresh one.
        if (client != null) client.getAppDatabase().close();
        field.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NavController nav() {
        return ((NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    private Fragment current() {
        return ((NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getFragments().get(0);
    }

    /** A visit: HomeActivity starts and goes to the crop step with the photo, as edit's next does. */
    private void visitCrop() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Made once, using the first visit's activity only to find the external pictures
        // directory.
        if (image == null) image = makeImage();
        Bundle bundle = new Bundle();
        bundle.putString("imgUri", image.toString());
        // Goes straight to the crop destination with the image, skipping the earlier steps.
        nav().navigate(R.id.cropFragment, bundle);
        idle();
        assertTrue(current() instanceof CropFragment);
    }

    private Uri makeImage() throws Exception {
        // 60 x 80 px: rows 0 to 39 stay red and rows 40 to 79 are painted blue.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(0, 40, 60, 80, paint);
        File file = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "crop_test.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Same provider authority as the app uses, so the step can open the uri.
        return FileProvider.getUriForFile(home, home.getPackageName() + ".fileProvider", file);
    }

    /** The newest dialog on screen that holds the view id. */
    private static Dialog dialogWith(int id) {
        // The shown-dialogs list can include dialogs already dismissed, hence the isShowing check.
        // The walk goes newest first, so the latest matching dialog wins.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        // Null means no showing dialog has that view; tests use this to check that no dialog
        // opened.
        return null;
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(home.findViewById(id));
    }

    private static void clickRow(Dialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        // Scrolling and idling bind the row; findViewHolderForAdapterPosition returns null for a
        // row that is not laid out.
        list.scrollToPosition(position);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String passportSize() {
        return ((TextView) home.findViewById(R.id.tvPassportSize)).getText().toString();
    }

    /** Next: returns the PNG it wrote after checking that the border step got it as "imgUri". */
    private Bitmap next() {
        // The border step must be current after the click, and its "imgUri" must be the
        // FileProvider uri of CropImage/CROP_123.png.
        click(R.id.llayoutEditNext);
        assertTrue(current() instanceof BorderFragment);
        File png = new File(new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CropImage"), "CROP_123.png");
        assertEquals(FileProvider.getUriForFile(home, home.getPackageName() + ".fileProvider", png).toString(),
                current().getArguments().getString("imgUri"));
        Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
        assertNotNull(bitmap);
        return bitmap;
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        // Compared as one "WxH" string, so a failure shows both sizes together.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void firstVisitStoresUsDefaultAndNextGives612Square() throws Exception {
        // The first visit opens the size dialog by itself, with the United States default already
        // chosen and shown in the size label.
        visitCrop();
        Dialog sizes = dialogWith(R.id.tvChoose);
        assertNotNull(sizes);
        assertEquals("United States", text(sizes, R.id.tvSelectType));
        assertEquals("US Passport 2x2 inch (51х51 mm)", passportSize());
        // The seeded position 157 picks the United States' documents.
        click(sizes.findViewById(R.id.llayoutSelectCountry));
        Dialog documents = dialogWith(R.id.rvDocumentList);
        RecyclerView list = documents.findViewById(R.id.rvDocumentList);
        assertEquals("US Passport 2x2 inch (51х51 mm)",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvName)).getText().toString());
        // The document list is dismissed without a pick, and Close keeps the default.
        documents.dismiss();
        click(sizes.findViewById(R.id.tvClose));
        assertFalse(sizes.isShowing());

        Bitmap png = next();
        // 51 mm at 12 px per mm gives 51 × 12 = 612 px on each side.
        assertSize(612, 612, png);
        // The square window sits on the middle of the photo: red above, blue below.
        assertEquals(Color.RED, png.getPixel(306, 20));
        // Rows 20 and 590 lie near the top and bottom of the 612 px square.
        assertEquals(Color.BLUE, png.getPixel(306, 590));
    }

    @Test
    public void countryTemplateIsSearchedChosenAndRestored() throws Exception {
        visitCrop();
        Dialog sizes = dialogWith(R.id.tvChoose);
        click(sizes.findViewById(R.id.llayoutSelectType));
        Dialog countries = dialogWith(R.id.rvCountryName);
        ((SearchView) countries.findViewById(R.id.searchView)).setQuery("GERM", false);
        idle();
        RecyclerView list = countries.findViewById(R.id.rvCountryName);
        // Only Germany matches, so row 0 is Germany.
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(countries, R.id.rvCountryName, 0);
        assertFalse(countries.isShowing());
        assertEquals("Germany", text(sizes, R.id.tvSelectType));
        // Picking a new country resets the document label to the select_document prompt.
        assertEquals(home.getString(R.string.select_document), text(sizes, R.id.tvSelectCountry));

        click(sizes.findViewById(R.id.llayoutSelectCountry));
        clickRow(dialogWith(R.id.rvDocumentList), R.id.rvDocumentList, 1);
        assertEquals("Germany ID card 35х45 mm", text(sizes, R.id.tvSelectCountry));
        click(sizes.findViewById(R.id.tvChoose));
        assertFalse(sizes.isShowing());
        assertEquals("Germany ID card 35х45 mm", passportSize());
        // 35 x 45 mm at 12 px per mm gives 420 x 540 px.
        assertSize(420, 540, next());

        // Next visit: no dialog of its own, the template is back and so is the country position.
        visitCrop();
        assertEquals("Germany ID card 35х45 mm", passportSize());
        // A visit that finds a stored size opens no size dialog.
        assertEquals(null, dialogWith(R.id.tvChoose));
        click(R.id.llayoutShowPassportSize);
        sizes = dialogWith(R.id.tvChoose);
        assertEquals("Germany", text(sizes, R.id.tvSelectType));
        click(sizes.findViewById(R.id.llayoutSelectCountry));
        RecyclerView documents = dialogWith(R.id.rvDocumentList).findViewById(R.id.rvDocumentList);
        // The restored country position brings back Germany's document list, which has 3 entries.
        assertEquals(3, documents.getAdapter().getItemCount());
        dialogWith(R.id.rvDocumentList).dismiss();
        click(sizes.findViewById(R.id.tvClose));
        assertSize(420, 540, next());
    }

    @Test
    public void customSizeRefusesEmptyAndSmallFieldsThenIsSavedInPixels() throws Exception {
        visitCrop();
        Dialog sizes = dialogWith(R.id.tvChoose);
        click(sizes.findViewById(R.id.tvCustom));
        EditText width = sizes.findViewById(R.id.etWidth);
        EditText height = sizes.findViewById(R.id.etHeight);
        click(sizes.findViewById(R.id.tvChoose));
        // Choose with both fields empty warns about the width and keeps the dialog open.
        assertEquals(home.getString(R.string.enter_width_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(sizes.isShowing());
        // 0.5 in each field is under the minimum, so both fields are cleared, with the
        // enter_width_warning_1 toast.
        width.setText("0.5");
        height.setText("0.5");
        click(sizes.findViewById(R.id.tvChoose));
        assertEquals(home.getString(R.string.enter_width_warning_1), ShadowToast.getTextOfLatestToast());
        assertEquals("", width.getText().toString());
        assertEquals("", height.getText().toString());
        // A lone "." is no size either.
        width.setText(".");
        height.setText(".");
        click(sizes.findViewById(R.id.tvChoose));
        assertEquals(home.getString(R.string.enter_width_warning_1), ShadowToast.getTextOfLatestToast());
        assertEquals("", height.getText().toString());
        // With a valid width but an empty height, the warning moves to the height.
        width.setText("20");
        click(sizes.findViewById(R.id.tvChoose));
        assertEquals(home.getString(R.string.enter_height_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(sizes.isShowing());

        ((Spinner) sizes.findViewById(R.id.spinnerDimensionUnit)).setSelection(3);
        idle();
        width.setText("300");
        height.setText("200");
        click(sizes.findViewById(R.id.tvChoose));
        assertFalse(sizes.isShowing());
        assertEquals("Custom size: 300*200 px", passportSize());
        // A size given in px is written at exactly that pixel size, with no mm conversion.
        assertSize(300, 200, next());

        // The stored size is read late this time: the step waits for it, so it neither asks
        // again nor writes the default over it.
        ShadowPausedAsyncTask.overrideExecutor(LATE);
        visitCrop();
        assertEquals("Custom size:  300*200 px", passportSize());
        assertEquals(null, dialogWith(R.id.tvChoose));
        click(R.id.llayoutShowPassportSize);
        sizes = dialogWith(R.id.tvChoose);
        // The reopened dialog is filled from the stored custom size, including the unit position.
        assertEquals("300", ((EditText) sizes.findViewById(R.id.etWidth)).getText().toString());
        assertEquals("200", ((EditText) sizes.findViewById(R.id.etHeight)).getText().toString());
        assertEquals(3, ((Spinner) sizes.findViewById(R.id.spinnerDimensionUnit)).getSelectedItemPosition());
        click(sizes.findViewById(R.id.tvClose));
        assertSize(300, 200, next());
    }

    @Test
    public void eachChooseLeavesOnlyTheChosenRowWhateverOrderThePoolRunsIn() throws Exception {
        visitCrop();
        Dialog sizes = dialogWith(R.id.tvChoose);
        click(sizes.findViewById(R.id.tvSocial));
        // From here the io pool runs its work newest first, one order that a pool may take.
        Deque<Runnable> pool = new ArrayDeque<>();
        // push puts each job at the head of the deque and pop takes from the head, so the jobs
        // queued by one Choose run newest first.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(pool::push));
        for (int row : new int[]{5, 6}) {
            // After the first Choose the dialog is closed, so the second pass reopens it from the
            // step.
            if (!sizes.isShowing()) click(R.id.llayoutShowPassportSize);
            click(sizes.findViewById(R.id.llayoutSelectSocial));
            clickRow(dialogWith(R.id.rvDocumentList), R.id.rvDocumentList, row);
            click(sizes.findViewById(R.id.tvChoose));
            while (!pool.isEmpty()) JOINED.execute(pool.pop());
            List<List<DocumentDetailModel>> stored = new ArrayList<>();
            // The read goes through JOINED so that Room is queried off the main thread.
            JOINED.execute(() -> stored.add(DatabaseClient.getInstance(home).getAppDatabase().documentModelDao().getAll()));
            // Exactly one stored row remains, and it is the last social size chosen.
            assertEquals(1, stored.get(0).size());
            assertEquals(text(sizes, R.id.tvSelectSocial), stored.get(0).get(0).documentation);
        }
    }

    @Test
    public void customSizeLimitsFollowScreenAndUnit() throws Exception {
        visitCrop();
        Dialog sizes = dialogWith(R.id.tvChoose);
        click(sizes.findViewById(R.id.tvCustom));
        EditText width = sizes.findViewById(R.id.etWidth);
        EditText height = sizes.findViewById(R.id.etHeight);
        // The limits come from the display's pixel size, so the numbers differ from one device
        // configuration to another.
        int[] screen = {home.getResources().getDisplayMetrics().widthPixels, home.getResources().getDisplayMetrics().heightPixels};
        // mm: 12 pixels a millimetre of screen.
        width.setText(String.valueOf(screen[0] / 12 + 1));
        // A value past the limit is cleared, and the field's error names the limit.
        assertEquals("", width.getText().toString());
        assertEquals(home.getString(R.string.size_warn) + " " + screen[0] / 12, width.getError().toString());
        // A value exactly at the limit is accepted.
        height.setText(String.valueOf(screen[1] / 12));
        assertEquals(String.valueOf(screen[1] / 12), height.getText().toString());
        // A typed "-" is dropped and a second "." removed.
        height.getText().append("-");
        assertEquals(String.valueOf(screen[1] / 12), height.getText().toString());
        width.setText("1.2.5");
        // The second "." of "1.2.5" is removed, leaving "1.25".
        assertEquals("1.25", width.getText().toString());
        // Switching to inches checks the typed sizes again against the inch limits.
        height.setText(String.valueOf((int) (screen[1] / 304.8) + 1));
        ((Spinner) sizes.findViewById(R.id.spinnerDimensionUnit)).setSelection(2);
        idle();
        // 1.25 in stays within the width limit, while the height, one over its inch limit, is
        // cleared with an error.
        assertEquals("1.25", width.getText().toString());
        assertEquals("", height.getText().toString());
        assertEquals(home.getString(R.string.size_warn) + " " + (int) (screen[1] / 304.8), height.getError().toString());
    }

    @Test
    public void socialSizesAreChosenSavedAndScaled() throws Exception {
        visitCrop();
        Dialog sizes = dialogWith(R.id.tvChoose);
        click(sizes.findViewById(R.id.tvSocial));
        // Choose with no social size picked shows a warning toast instead of closing.
        click(sizes.findViewById(R.id.tvChoose));
        assertEquals(home.getString(R.string.select_social_size_warning), ShadowToast.getTextOfLatestToast());
        click(sizes.findViewById(R.id.llayoutSelectSocial));
        // Row 5 of the social list is "Facebook Profile 180x180 px".
        clickRow(dialogWith(R.id.rvDocumentList), R.id.rvDocumentList, 5);
        assertEquals("Facebook Profile 180x180 px", text(sizes, R.id.tvSelectSocial));
        click(sizes.findViewById(R.id.tvChoose));
        assertEquals("Facebook Profile 180x180 px", passportSize());
        // A social size in px is written at exactly 180 x 180.
        assertSize(180, 180, next());

        visitCrop();
        assertEquals("Facebook Profile 180x180 px", passportSize());
        click(R.id.llayoutShowPassportSize);
        sizes = dialogWith(R.id.tvChoose);
        assertEquals("Facebook Profile 180x180 px", text(sizes, R.id.tvSelectSocial));
        // The restored dialog opens on the social section with the stored size already picked.
        assertEquals(View.VISIBLE, sizes.findViewById(R.id.llayoutSocial).getVisibility());
        // Choose with the restored size unchanged keeps it.
        click(sizes.findViewById(R.id.tvChoose));
        assertFalse(sizes.isShowing());
        assertSize(180, 180, next());

        // A ratio ("16:9", kept in cm) is cut to the ratio and sized to the crop container.
        visitCrop();
        assertEquals("Facebook Profile 180x180 px", passportSize());
        View container = home.findViewById(R.id.rLMainSub);
        click(R.id.llayoutShowPassportSize);
        sizes = dialogWith(R.id.tvChoose);
        click(sizes.findViewById(R.id.llayoutSelectSocial));
        // Row 4 of the social list is the 16:9 ratio.
        clickRow(dialogWith(R.id.rvDocumentList), R.id.rvDocumentList, 4);
        click(sizes.findViewById(R.id.tvChoose));
        assertEquals("Custom size: 16:9", passportSize());
        // The container's size is read before next(), because the PNG is sized to fit it.
        int boxWidth = container.getWidth();
        int boxHeight = container.getHeight();
        Bitmap png = next();
        // One side fills the container and neither exceeds it; the aspect ratio is within 0.05 of
        // 16/9.
        assertTrue(png.getWidth() == boxWidth || png.getHeight() == boxHeight);
        assertTrue(png.getWidth() <= boxWidth && png.getHeight() <= boxHeight);
        assertEquals(16 / 9f, (float) png.getWidth() / png.getHeight(), 0.05f);

        visitCrop();
        // The restored label reads "16*9", while the label right after choosing read "16:9".
        assertEquals("Custom size: 16*9", passportSize());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        visitCrop();
        // The size dialog opened by the first visit is dismissed before pressing back.
        dialogWith(R.id.tvChoose).dismiss();
        home.onBackPressed();
        idle();
        Dialog ask = dialogWith(R.id.tvYes);
        assertEquals(home.getString(R.string.are_u_sure_exit), text(ask, R.id.tvBackDilaogTitle));
        // No closes the question and leaves the crop step current.
        click(ask.findViewById(R.id.tvNo));
        assertFalse(ask.isShowing());
        assertTrue(current() instanceof CropFragment);

        home.onBackPressed();
        idle();
        // Yes leaves the crop step.
        click(dialogWith(R.id.tvYes).findViewById(R.id.tvYes));
        assertFalse(current() instanceof CropFragment);
    }

    @Test
    public void sizeListsKeepTheLabelsTheRestoreTellsApart() {
        // getParticularCountryData needs only a context here, so the activity is built without
        // running its lifecycle.
        List<CountryDetailsModel> countries = CountryDataDetails.getInstance()
                .getParticularCountryData(Robolectric.buildActivity(Activity.class).get());
        // The position that the first visit seeds.
        assertEquals("United States", countries.get(157).countryName);
        DocumentModel us = countries.get(157).documentModelArrayList.get(0);
        // Joins label, unit, width and height, so a single assertion checks the whole United
        // States entry.
        assertEquals("US Passport 2x2 inch (51х51 mm) mm 51 51", us.documentation + " " + us.unit + " " + us.width + " " + us.height);
        for (CountryDetailsModel country : countries) {
            // Each country must have at least one document, so a restored country position always
            // has a list to show.
            assertFalse(country.countryName, country.documentModelArrayList.isEmpty());
            for (DocumentModel document : country.documentModelArrayList) {
                // A template whose label reads as custom or social would come back as one.
                assertFalse(document.documentation, document.documentation.matches(".*(Custom size|:|Facebook|Instagram|Youtube|Twitter).*"));
                // Each template must use mm, cm or in, with a width and height above zero.
                assertTrue(document.documentation, Arrays.asList("mm", "cm", "in").contains(document.unit));
                assertTrue(Float.parseFloat(document.width) > 0 && Float.parseFloat(document.height) > 0);
            }
        }
        // Each social label must carry one of the markers that the template labels are barred
        // from.
        for (DocumentModel social : CountryDataDetails.getInstance().getAllSocialSize()) {
            assertTrue(social.documentation, social.documentation.matches(".*(:|Facebook|Instagram|Youtube|Twitter).*"));
        }
    }
}
