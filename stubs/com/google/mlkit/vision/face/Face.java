// Stand-in for ML Kit's face detection (com.google.mlkit:face-detection), which no registry serves:
// a detected face, holding only the member this project calls.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;

    public Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
