/*
 * Carries one tip's subject, teaser, body and picture file names, and is Parcelable so it can
 * travel in a Bundle or Intent. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order, and the platform rebuilds instances through CREATOR.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tip: subject, teaser, body and the file names of up to three pictures.
 */
public class Tooltips implements Parcelable {

    private String subject;
    private String teaser;
    private String body;
    /**
     * The length is not checked here, and getImgNames hands out this same array reference.
     */
    private String[] imgNames;

    public Tooltips(String subject, String teaser, String body, String[] imgNames) {
        this.subject = subject;
        this.teaser = teaser;
        this.body = body;
        this.imgNames = imgNames;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Tooltips(Parcel in) {
        subject = in.readString();
        teaser = in.readString();
        body = in.readString();
        // Must stay last, matching the writeStringArray call that ends writeToParcel.
        imgNames = in.createStringArray();
    }

    public String getSubject() {
        return subject;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getBody() {
        return body;
    }

    public String[] getImgNames() {
        return imgNames;
    }

    @Override
    public int describeContents() {
        // 0: the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subject);
        dest.writeString(teaser);
        dest.writeString(body);
        dest.writeStringArray(imgNames);
    }

    /**
     * Android finds this public static field by its name CREATOR when unparcelling; newArray
     * builds typed arrays of the requested size.
     */
    public static final Parcelable.Creator<Tooltips> CREATOR = new Parcelable.Creator<Tooltips>() {
        @Override
        public Tooltips createFromParcel(Parcel in) {
            return new Tooltips(in);
        }

        @Override
        public Tooltips[] newArray(int size) {
            return new Tooltips[size];
        }
    };
}
