/*
 * Gson model of the config's "design" object, holding a string-to-string color map and an icon
 * pack name.
 */
package com.melranor.configModel.modelItems;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class Design implements Serializable {

    @SerializedName(value = "colors")
    private HashMap<String, String> colors;
    @SerializedName(value = "icon_pack")
    private String iconPack;
}
