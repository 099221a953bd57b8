// Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), which no registry serves.
// There is no detection model here, so the detector it hands out finds no face: every image gives
// a completed task with an empty list.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetection {

    /**
     * The options are ignored here, unlike ML Kit, which applies them to its detector.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            @Override
            public Task<List<Face>> process(InputImage image) {
                return Tasks.forResult(new ArrayList<Face>());
            }

            @Override
            public void close() {
                // No model is held, so there is nothing to release.
            }
        };
    }
}
