/*
 * Carries one screenshot slot from the task detail to the upload page inside an Intent, as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same six fields in the same
 * order: five strings, then guide as one byte. A new field has to be added at the same position in
 * both, or every field after it is read into the wrong member.
 */
package com.obrevel.sdk.cpl_task;

import android.os.Parcel;
import android.os.Parcelable;

/** One screenshot slot of a CPL task, or a guide-only row (no picker). */
public class UploadScreenshotBean implements Parcelable {

    public String id;
    /** Address of the screenshot already on the server; empty when none. */
    public String uploaded;
    /** Text offered for copying (e.g. an invite code); empty when none. */
    public String copyContent;
    /** HTML guide text of the row. */
    public String upload_introduce;
    /** Address of the sample screenshot. */
    public String sample;
    /** A guide row: only the text and the sample, nothing to upload. */
    public boolean guide;

    public UploadScreenshotBean() {
    }

    protected UploadScreenshotBean(Parcel in) {
        id = in.readString();
        uploaded = in.readString();
        copyContent = in.readString();
        upload_introduce = in.readString();
        sample = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 0 or 1.
        guide = in.readByte() != 0;
    }

    public boolean isGuide() {
        return guide;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uploaded);
        dest.writeString(copyContent);
        dest.writeString(upload_introduce);
        dest.writeString(sample);
        dest.writeByte((byte) (guide ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild the beans from the list extra; newArray serves array
     * unparcelling.
     */
    public static final Creator<UploadScreenshotBean> CREATOR = new Creator<UploadScreenshotBean>() {
        @Override
        public UploadScreenshotBean createFromParcel(Parcel in) {
            return new UploadScreenshotBean(in);
        }

        @Override
        public UploadScreenshotBean[] newArray(int size) {
            return new UploadScreenshotBean[size];
        }
    };
}
