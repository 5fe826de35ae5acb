// Stand-in for ML Kit's com.google.mlkit.common.model.LocalModel (ML Kit custom image labeling is not served; no model is had).
package com.google.mlkit.common.model;

public class LocalModel {
    private final String assetFilePath;

    private LocalModel(String assetFilePath) {
        this.assetFilePath = assetFilePath;
    }

    public static class Builder {
        private String assetFilePath;

        public Builder setAssetFilePath(String assetFilePath) {
            this.assetFilePath = assetFilePath;
            return this;
        }

        public LocalModel build() {
            return new LocalModel(assetFilePath);
        }
    }
}
