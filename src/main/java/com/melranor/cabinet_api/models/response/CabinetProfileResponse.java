package com.melranor.cabinet_api.models.response;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's profile: {"name", "barcodeUrl", "bonus": {"amount", "availableProportion"},
 * "discount": {"value"}, "cabinetFields": [SignUpField]}. Also the single row of Room table
 * "CabinetProfileResponse"; the columns follow AppDatabase_Impl (error from the superclass first).
 */
@Entity
public class CabinetProfileResponse extends CabinetResponseData {
    @PrimaryKey(autoGenerate = true)
    public int key;
    @SerializedName("name")
    public String name;
    @SerializedName("barcodeUrl")
    private String barcodeUrl;
    @SerializedName("bonus")
    @Embedded
    public Bonus bonus;
    @SerializedName("discount")
    @Embedded
    public Discount discount;
    /** Not stored: a profile read back from Room has none. */
    @SerializedName("cabinetFields")
    @Ignore
    private List<SignUpField> cabinetFields;
    /** The user's photo URL (profile screen); not stored. */
    @SerializedName("photo")
    @Ignore
    private String photo;

    public String getBarcodeUrl() {
        return barcodeUrl;
    }

    public void setBarcodeUrl(String barcodeUrl) {
        this.barcodeUrl = barcodeUrl;
    }

    public String getPhoto() {
        return photo;
    }

    public List<SignUpField> getCabinetFields() {
        return cabinetFields != null ? cabinetFields : new ArrayList<>();
    }

    /**
     * Bonus balance; availableProportion is the largest share of the cart total bonuses may pay.
     */
    public static class Bonus {
        @SerializedName("amount")
        public double amount;
        @SerializedName("availableProportion")
        public Double availableProportion;
    }
}
