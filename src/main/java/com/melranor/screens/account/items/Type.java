package com.melranor.screens.account.items;

import com.google.gson.annotations.SerializedName;

/**
 * What a cabinet field of the profile holds (SignUpField "cabinet_field_type"). A value the app
 * does not know reads as null.
 */
public enum Type {
    @SerializedName(value = "name", alternate = {"NAME"})
    NAME
}
