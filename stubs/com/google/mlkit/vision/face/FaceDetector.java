// Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), which no registry serves:
// the detector, holding only the members this project calls.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface FaceDetector {

    Task<List<Face>> process(InputImage image);

    void close();
}
