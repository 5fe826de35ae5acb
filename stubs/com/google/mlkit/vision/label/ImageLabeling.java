// Stand-in for ML Kit's com.google.mlkit.vision.label.ImageLabeling (ML Kit custom image labeling is not served; no model is
// had): the labeler it gives finds no labels, so every image counts as not flagged.
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.custom.CustomImageLabelerOptions;

import java.util.ArrayList;
import java.util.List;

public final class ImageLabeling {
    private ImageLabeling() {
    }

    public static ImageLabeler getClient(CustomImageLabelerOptions options) {
        return new ImageLabeler() {
            @Override
            public Task<List<ImageLabel>> process(InputImage image) {
                return Tasks.forResult(new ArrayList<>());
            }
        };
    }
}
