/*
 * A process-wide model object that turns a small bitmap into a person mask. initialize copies the
 * model asset into a direct buffer, builds the interpreter once, and releases the latch whether it
 * succeeds or fails. segment waits on that latch for up to INIT_WAIT_SECONDS, then holds the
 * object lock while it packs normalized RGB floats, runs the model and keeps the highest-scoring
 * class for each pixel. Both methods lock the instance, so segment never uses an interpreter that
 * is still being built.
 */
package com.quanerix.removebg.ai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import org.tensorflow.lite.Interpreter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DeepLab v3 (PASCAL VOC labels) run with TensorFlow Lite. The image is centred in the square
 * model input, so the mask it gives back has the input size with the image's area in its middle.
 */
public class DeeplabModel implements DeeplabInterface {
    private static final String TAG = "DeeplabModel";
    private static final String MODEL_PATH = "deeplabv3_257_mv_gpu.tflite";
    private static final int INPUT_SIZE = 257;
    private static final int NUM_CLASSES = 21;
    private static final int PERSON_CLASS = 15;
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;
    /**
     * After this many seconds segment stops waiting and goes on; the null interpreter check below
     * then decides the result.
     */
    private static final long INIT_WAIT_SECONDS = 30;

    private static DeeplabModel instance;

    private Interpreter interpreter;
    /**
     * Counted down by every initialize call, whether it succeeds or fails. After the first call it
     * stays at zero, so later segment calls do not wait.
     */
    private final CountDownLatch initLatch = new CountDownLatch(1);

    private DeeplabModel() {
    }

    public static synchronized DeeplabModel getInstance() {
        if (instance == null) {
            instance = new DeeplabModel();
        }
        return instance;
    }

    @Override
    public synchronized boolean initialize(Context context) {
        try {
            // A repeated initialize call reuses the existing interpreter and still returns true.
            if (interpreter == null) {
                interpreter = new Interpreter(loadModelFile(context));
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "model not loaded", e);
            return false;
        } finally {
            // Placed in finally so that a failed load also releases waiting segment calls; they
            // then find no interpreter and return null.
            initLatch.countDown();
        }
    }

    private ByteBuffer loadModelFile(Context context) throws IOException {
        try (InputStream inputStream = context.getAssets().open(MODEL_PATH)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            byte[] bytes = outputStream.toByteArray();
            // Holds the whole model in memory as a direct buffer in native byte order, a form the
            // Interpreter accepts.
            ByteBuffer model = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            model.put(bytes);
            // Rewinds the buffer so the interpreter reads it from its first byte.
            model.rewind();
            return model;
        }
    }

    @Override
    public int getInputSize() {
        return INPUT_SIZE;
    }

    /**
     * Gives an INPUT_SIZE square mask, opaque where the model finds a person, or null when the
     * model is not loaded or the bitmap is larger than the input.
     */
    @Override
    public Bitmap segment(Bitmap bitmap) {
        // The model is loaded on another thread, which may not have finished yet.
        try {
            // The result of await is not checked. After a timeout, the synchronized block still
            // waits for an initialize call that holds the lock.
            initLatch.await(INIT_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so callers can still see it.
            Thread.currentThread().interrupt();
            return null;
        }
        // The image must already fit in the 257 square; a larger side would make the padding
        // negative.
        if (bitmap == null || bitmap.getWidth() > INPUT_SIZE || bitmap.getHeight() > INPUT_SIZE) {
            return null;
        }
        synchronized (this) {
            if (interpreter == null) {
                return null;
            }

            // 257·257 pixels × 3 channels × 4 bytes = 792,588 bytes in; the output holds 21 scores
            // per pixel, 5,548,116 bytes.
            ByteBuffer input = ByteBuffer.allocateDirect(INPUT_SIZE * INPUT_SIZE * 3 * Float.BYTES).order(ByteOrder.nativeOrder());
            ByteBuffer output = ByteBuffer.allocateDirect(INPUT_SIZE * INPUT_SIZE * NUM_CLASSES * Float.BYTES).order(ByteOrder.nativeOrder());

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // For example, width 200 gives padX = 57/2 = 28, so the image fills x 28..227 and the
            // odd leftover column falls on the right.
            int padX = (INPUT_SIZE - width) / 2;
            int padY = (INPUT_SIZE - height) / 2;

            // The border around the centred image repeats the image's edge pixels.
            for (int y = 0; y < INPUT_SIZE; y++) {
                // Clamping maps rows above the image to row 0 and rows below it to the last row;
                // with padY 28, y 0..28 all read row 0.
                int srcY = Math.min(Math.max(y - padY, 0), height - 1);
                for (int x = 0; x < INPUT_SIZE; x++) {
                    int srcX = Math.min(Math.max(x - padX, 0), width - 1);
                    int pixel = pixels[srcY * width + srcX];
                    // Maps 0..255 to −1..1, so 0 becomes −1 and 255 becomes 1.
                    input.putFloat((Color.red(pixel) - IMAGE_MEAN) / IMAGE_STD);
                    input.putFloat((Color.green(pixel) - IMAGE_MEAN) / IMAGE_STD);
                    input.putFloat((Color.blue(pixel) - IMAGE_MEAN) / IMAGE_STD);
                }
            }
            input.rewind();

            interpreter.run(input, output);
            // The output holds 21 consecutive scores per pixel in row order, so sequential reads
            // follow mask index i.
            output.rewind();

            int[] maskPixels = new int[INPUT_SIZE * INPUT_SIZE];
            for (int i = 0; i < maskPixels.length; i++) {
                int bestClass = 0;
                float bestScore = output.getFloat();
                for (int c = 1; c < NUM_CLASSES; c++) {
                    float score = output.getFloat();
                    // The test is strictly greater, so on a tie the lower class index wins.
                    if (score > bestScore) {
                        bestScore = score;
                        bestClass = c;
                    }
                }
                // Only class 15, the person label in PASCAL VOC order, becomes opaque white; every
                // other class becomes transparent.
                maskPixels[i] = bestClass == PERSON_CLASS ? Color.WHITE : Color.TRANSPARENT;
            }

            Bitmap mask = Bitmap.createBitmap(INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
            mask.setPixels(maskPixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE);
            return mask;
        }
    }
}
