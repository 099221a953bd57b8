// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite), whose runtime is
// Android-native code that a JVM cannot load, running the DeepLab v3 model, which cannot be had.
// It does not read the model: for a float RGB input it writes PASCAL VOC class scores that mark
// as person (class 15) every pixel whose colour differs clearly from the input's top-left corner
// colour and as background (class 0) the rest, so a photo on a plain backdrop loses the backdrop.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter {
    private static final int PERSON_CLASS = 15;
    private static final int BACKGROUND_CLASS = 0;
    // Euclidean distance in the model's input units (-1..1 per channel): about 38 of 255 levels.
    private static final float CLEAR_DIFFERENCE = 0.3f;

    public Interpreter(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException("Model ByteBuffer should be a non-null buffer");
        }
    }

    public void run(Object input, Object output) {
        // Only a ByteBuffer input and output work here, unlike the real Interpreter, which also
        // takes arrays.
        ByteBuffer source = (ByteBuffer) input;
        ByteBuffer target = (ByteBuffer) output;
        ByteBuffer in = source.duplicate().order(source.order());
        ByteBuffer out = target.duplicate().order(target.order());

        int pixels = in.remaining() / (3 * 4);
        if (pixels == 0) {
            throw new IllegalArgumentException("Empty input");
        }
        int classes = out.remaining() / (pixels * 4);
        if (classes <= PERSON_CLASS) {
            throw new IllegalArgumentException("Output holds " + classes + " classes per pixel");
        }

        int start = in.position();
        float cornerR = in.getFloat(start);
        float cornerG = in.getFloat(start + 4);
        float cornerB = in.getFloat(start + 8);

        for (int i = 0; i < pixels; i++) {
            float dr = in.getFloat() - cornerR;
            float dg = in.getFloat() - cornerG;
            float db = in.getFloat() - cornerB;
            boolean person = Math.sqrt(dr * dr + dg * dg + db * db) > CLEAR_DIFFERENCE;
            int best = person ? PERSON_CLASS : BACKGROUND_CLASS;
            for (int c = 0; c < classes; c++) {
                out.putFloat(c == best ? 1f : 0f);
            }
        }
    }
}
