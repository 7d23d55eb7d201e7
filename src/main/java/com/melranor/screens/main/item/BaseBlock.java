package com.melranor.screens.main.item;

import com.google.gson.annotations.SerializedName;
import com.melranor.actions.Action;

import java.io.Serializable;

/**
 * One block of the config's "screens.main" list: a picture and/or a title; a tap runs the action.
 */
public class BaseBlock implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("image")
    public String imageUrl;
    @SerializedName("action")
    public Action action;
}
