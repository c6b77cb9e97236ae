/*
 * An offer as a Parcelable, so a whole offer can travel in an Intent or a Bundle together with its
 * list of CallForAction buttons. The list is flattened with the typed-list methods and rebuilt
 * element by element through CallForAction's CREATOR. TYPE_RESOURCE_MAP picks the icon for the
 * offer's type text.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtevex.modihyundai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One offer of the offers file, with its call-for-action buttons.
 */
public class Offers implements Parcelable {

    /**
     * Icon of each offer type.
     */
    public static Map<String, Integer> TYPE_RESOURCE_MAP = new HashMap<String, Integer>();

    static {
        // Keys are lower-case type strings; get returns null for a type not put here, such as
        // "Service" spelt with a capital letter.
        TYPE_RESOURCE_MAP.put("service", R.drawable.services);
        TYPE_RESOURCE_MAP.put("car", R.drawable.mycar);
        TYPE_RESOURCE_MAP.put("accessories", R.drawable.offers);
    }

    private int id;
    private String title;
    private String body;
    private String teaser;
    private String type;
    private String ribbon;
    private String img;
    private ArrayList<CallForAction> cfa;

    /**
     * The cfa list is kept as the same reference, not copied, so later changes to the caller's
     * list show up in this offer.
     */
    public Offers(int id, String title, String body, String teaser, String type, String ribbon,
                  String img, ArrayList<CallForAction> cfa) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.teaser = teaser;
        this.type = type;
        this.ribbon = ribbon;
        this.img = img;
        this.cfa = cfa;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Offers(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
        teaser = in.readString();
        type = in.readString();
        ribbon = in.readString();
        img = in.readString();
        // Pairs with writeTypedList in writeToParcel; each element is rebuilt by
        // CallForAction.CREATOR.
        cfa = in.createTypedArrayList(CallForAction.CREATOR);
    }

    public int getID() {
        return id;
    }

    /**
     * The offer's title.
     */
    public String getSubject() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getType() {
        return type;
    }

    public String getRibbonText() {
        return ribbon;
    }

    /**
     * File name of the offer's picture or PDF, "" when there is none.
     */
    public String getImage() {
        return img;
    }

    public ArrayList<CallForAction> getCFAList() {
        return cfa;
    }

    /**
     * The index must lie in 0 to size-1. An offer with two buttons accepts 0 and 1, and index 2
     * throws IndexOutOfBoundsException.
     */
    public CallForAction getCFAatIndex(int index) {
        return cfa.get(index);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(teaser);
        dest.writeString(type);
        dest.writeString(ribbon);
        dest.writeString(img);
        // Written last, so it must also be read last. A new field has to be written and read at
        // the same position in both methods, or every later field is read wrongly.
        dest.writeTypedList(cfa);
    }

    /**
     * Parcel finds this field by the name CREATOR to rebuild offers; newArray serves typed arrays
     * of offers.
     */
    public static final Parcelable.Creator<Offers> CREATOR = new Parcelable.Creator<Offers>() {
        @Override
        public Offers createFromParcel(Parcel in) {
            return new Offers(in);
        }

        @Override
        public Offers[] newArray(int size) {
            return new Offers[size];
        }
    };
}
