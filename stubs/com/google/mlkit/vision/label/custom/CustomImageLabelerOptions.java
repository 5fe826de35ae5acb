// Stand-in for ML Kit's com.google.mlkit.vision.label.custom.CustomImageLabelerOptions (ML Kit custom image labeling is not served; no model is had).
package com.google.mlkit.vision.label.custom;

import com.google.mlkit.common.model.LocalModel;

/**
 * Unlike ML Kit, whose labeler uses its options, this stub only stores them: its ImageLabeling
 * client ignores them and returns no labels.
 */
public class CustomImageLabelerOptions {
    private final LocalModel localModel;
    private final float confidenceThreshold;

    private CustomImageLabelerOptions(LocalModel localModel, float confidenceThreshold) {
        this.localModel = localModel;
        this.confidenceThreshold = confidenceThreshold;
    }

    public static class Builder {
        private final LocalModel localModel;
        private float confidenceThreshold;

        public Builder(LocalModel localModel) {
            this.localModel = localModel;
        }

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return this;
        }

        public CustomImageLabelerOptions build() {
            return new CustomImageLabelerOptions(localModel, confidenceThreshold);
        }
    }
}
