/*
 * Holds one catalog product as a Room table row that Gson fills from JSON and that can be passed
 * around as a Parcelable. Prices arrive as the strings cost and oldCost. getDouble parses them on
 * demand into the cached doubles priceD and oldPriceD. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, after BaseItem's own fields. oldPriceD is not
 * parcelled, so it is parsed again after unparcelling.
 */
package com.melranor.screens.catalog.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.melranor.api.serializable_items.shop_item.Tag;
import com.melranor.utils.Logger;

import java.util.List;

@Entity
public class BaseProduct extends BaseItem {

    /**
     * Room assigns this id on insert when it is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    public int key;

    public Integer parentKey;

    @Nullable
    @SerializedName("price")
    public String cost;

    @Nullable
    @SerializedName("old_price")
    public String oldCost;

    @Nullable
    @SerializedName("article")
    public String article;

    public boolean isSale;
    public boolean isFavourite;

    public boolean showStepper;

    public int count;

    public double priceD;
    public double oldPriceD;
    public String modifications;

    public BaseProduct(int type, String id) {
        super(type, id);
    }

    protected BaseProduct(Parcel in) {
        super(in);
        key = in.readInt();
        // A leading byte flags whether parentKey was present, so null survives the round trip; a 0
        // byte means null.
        if (in.readByte() == 0) {
            parentKey = null;
        } else {
            parentKey = in.readInt();
        }
        cost = in.readString();
        oldCost = in.readString();
        article = in.readString();
        isSale = in.readByte() != 0;
        isFavourite = in.readByte() != 0;
        showStepper = in.readByte() != 0;
        count = in.readInt();
        priceD = in.readDouble();
        modifications = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(key);
        if (parentKey == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(parentKey);
        }
        dest.writeString(cost);
        dest.writeString(oldCost);
        dest.writeString(article);
        dest.writeByte((byte) (isSale ? 1 : 0));
        dest.writeByte((byte) (isFavourite ? 1 : 0));
        dest.writeByte((byte) (showStepper ? 1 : 0));
        dest.writeInt(count);
        dest.writeDouble(priceD);
        dest.writeString(modifications);
    }

    /**
     * Zero marks the cache as empty, so a true price of 0 or an unparseable cost is parsed again
     * on every call; for example, cost "12.50" gives 12.5 once and is then cached.
     */
    public double getPriceD() {
        if (priceD == 0) {
            priceD = getDouble(cost);
        }
        return priceD;
    }

    /**
     * False when oldCost is null, empty, unparseable or not above zero.
     */
    public boolean hasOldPrice() {
        return getOldPriceD() > 0;
    }

    public double getOldPriceD() {
        if (oldPriceD == 0) {
            oldPriceD = getDouble(oldCost);
        }
        return oldPriceD;
    }

    @Ignore
    public List<Tag> tags;

    /**
     * Returns 0 for null or empty input and for text that Double.parseDouble rejects, such as
     * "abc", and logs the parse error message in that case.
     */
    private double getDouble(String str) {
        double num = 0;

        try {
            if (str != null && !str.isEmpty()) {
                num = Double.parseDouble(str);
            }
        } catch (Exception e) {
            Logger.Companion.e(getClass().getName(), e.getMessage());
        }
        return num;
    }

    public static final Parcelable.Creator<BaseProduct> CREATOR = new Parcelable.Creator<BaseProduct>() {
        @Override
        public BaseProduct createFromParcel(Parcel in) {
            return new BaseProduct(in);
        }

        @Override
        public BaseProduct[] newArray(int size) {
            return new BaseProduct[size];
        }
    };
}
