// Stand-in for ML Kit's com.google.mlkit.vision.label.ImageLabel (ML Kit custom image labeling is not served; no model is had): a label and its confidence.
package com.google.mlkit.vision.label;

public class ImageLabel {
    private final String text;
    private final float confidence;

    public ImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}
