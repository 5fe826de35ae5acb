// Stand-in for ML Kit's com.google.mlkit.vision.label.ImageLabeler (ML Kit custom image labeling is not served; no model is had).
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface ImageLabeler {
    Task<List<ImageLabel>> process(InputImage image);
}
