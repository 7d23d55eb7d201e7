/*
 * Describes one server-defined form field as Gson reads it and carries it between screens as a
 * Parcelable. Each Boolean flag may be null, and its getter treats null as false. type falls back
 * to TEXT and codeType to NUMBER. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, or every later read shifts. type, cabinetFieldType and codeType are
 * not written, so a copy rebuilt from a parcel reports TEXT, NUMBER and a null cabinetFieldType.
 */
package com.melranor.cabinet_api.models.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melranor.actions.Action;
import com.melranor.screens.account.items.Type;

public class SignUpField extends CabinetResponseData implements Parcelable  {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private RegFieldType type;

    @SerializedName("cabinet_field_type")
    private Type cabinetFieldType;

    @SerializedName("title")
    private String title;

    @SerializedName("image")
    private String image;

    @SerializedName("action")
    private Action action;

    @SerializedName("required")
    private Boolean required;

    @SerializedName("need_verification")
    private Boolean needVerification;

    @SerializedName("verified")
    private Boolean verified;

    @SerializedName("time")
    private Integer time;

    @SerializedName("text")
    private String text;

    @SerializedName("editable")
    private Boolean editable;

    @SerializedName("code_input_type")
    private RegFieldType codeType;

    @SerializedName("value")
    private String value;

    @SerializedName("options")
    private IdValueClass[] options;

    public SignUpField(String id, RegFieldType type, String title, boolean isRequired) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.required = isRequired;
    }

    public SignUpField(String id, RegFieldType type, String title, boolean isRequired, IdValueClass[] options) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.required = isRequired;
        this.options = options;
    }

    /**
     * Only cabinetFieldType is set, so every flag getter returns false and getType returns TEXT.
     */
    public SignUpField(Type cabinetFieldType) {
        this.cabinetFieldType = cabinetFieldType;
    }

    protected SignUpField(Parcel in) {
        id = in.readString();
        title = in.readString();
        byte tmpRequired = in.readByte();
        // Decodes the one-byte tri-state: 0 gives null, 1 gives true, and any other value gives
        // false. For example, 2 is written for false and decodes back to false since 2 is not 1.
        required = tmpRequired == 0 ? null : tmpRequired == 1;
        byte tmpNeedVerification = in.readByte();
        needVerification = tmpNeedVerification == 0 ? null : tmpNeedVerification == 1;
        byte tmpVerified = in.readByte();
        verified = tmpVerified == 0 ? null : tmpVerified == 1;
        // A zero presence byte means time was null and no int follows; reading an int anyway would
        // misalign text and every field after it.
        if (in.readByte() == 0) {
            time = null;
        } else {
            time = in.readInt();
        }
        text = in.readString();
        byte tmpEditable = in.readByte();
        editable = tmpEditable == 0 ? null : tmpEditable == 1;
        value = in.readString();
        image = in.readString();
        // The class loader lets the parcel locate and instantiate the stored Action class.
        action = in.readParcelable(Action.class.getClassLoader());
        // createTypedArray reverses writeTypedArray, and a null options array comes back as null.
        options = in.createTypedArray(IdValueClass.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public IdValueClass[] getOptions() {
        return options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A field whose JSON lacks "type" or has an unrecognised value is treated as TEXT.
     */
    public RegFieldType getType() {
        return type == null ? RegFieldType.TEXT : type;
    }

    public boolean isRequired() {
        return required != null && required.booleanValue();
    }

    public boolean getNeedVerification() {
        return needVerification != null && needVerification.booleanValue();
    }

    public Integer getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public boolean getEditable() {
        return editable != null && editable.booleanValue();
    }

    /**
     * Falls back to NUMBER when the server sends no code_input_type.
     */
    public RegFieldType getCodeType() {
        return codeType == null ? RegFieldType.NUMBER : codeType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getVerified() {
        return verified != null && verified.booleanValue();
    }

    public Type getCabinetFieldType() {
        return cabinetFieldType;
    }

    public void setCabinetFieldType(Type cabinetFieldType) {
        this.cabinetFieldType = cabinetFieldType;
    }

    public String getImage() {
        return image;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(RegFieldType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        // Tri-state encoding matching the Parcel constructor, for example required=true writes 1
        // and required=null writes 0.
        dest.writeByte((byte) (required == null ? 0 : required.booleanValue() ? 1 : 2));
        dest.writeByte((byte) (needVerification == null ? 0 : needVerification.booleanValue() ? 1 : 2));
        dest.writeByte((byte) (verified == null ? 0 : verified.booleanValue() ? 1 : 2));
        // A presence byte precedes the int because a parcel has no null int.
        if (time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(time);
        }
        dest.writeString(text);
        dest.writeByte((byte) (editable == null ? 0 : editable ? 1 : 2));
        dest.writeString(value);
        dest.writeString(image);
        dest.writeParcelable(action, flags);
        dest.writeTypedArray(options, flags);
    }

    public static final Creator<SignUpField> CREATOR = new Creator<SignUpField>() {
        @Override
        public SignUpField createFromParcel(Parcel in) {
            return new SignUpField(in);
        }

        @Override
        public SignUpField[] newArray(int size) {
            return new SignUpField[size];
        }
    };

    /**
     * Gson maps each JSON string to its constant. An unrecognised string yields null, which
     * getType and getCodeType replace with their defaults.
     */
    public enum RegFieldType {
        @SerializedName("text")
        TEXT,
        @SerializedName("email")
        EMAIL,
        @SerializedName("phone")
        PHONE,
        @SerializedName("password")
        PASSWORD,
        @SerializedName("number")
        NUMBER,
        @SerializedName("date_picker")
        DATE_PICKER,
        @SerializedName("select_box")
        SELECT_BOX
    }
}
