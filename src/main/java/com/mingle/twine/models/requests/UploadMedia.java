/*
 * Upload request that describes a media file by size, type, name and sample photo URL, on top of
 * the base device fields.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class UploadMedia extends Base {

    /**
     * A long, so sizes above the int range can be stored; it is written as filesize.
     */
    @SerializedName("filesize")
    private long fileSize;
    @SerializedName("filetype")
    private String fileType;
    @SerializedName("name")
    private String name;
    @SerializedName("gender")
    private String gender;
    @SerializedName("sample_photo_url")
    private String samplePhotoUrl;

    @SerializedName("text_detected")
    private boolean textDetected;
    @SerializedName("num_of_faces")
    private int numOfFaces;
    @SerializedName("face_detected")
    private boolean faceDetected;

    public UploadMedia(Context context) {
        super(context);
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This is written under sample_photo_url.
     */
    public void setSamplePhotoUrl(String samplePhotoUrl) {
        this.samplePhotoUrl = samplePhotoUrl;
    }
}
