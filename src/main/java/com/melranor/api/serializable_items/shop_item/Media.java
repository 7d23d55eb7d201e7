/*
 * Describes a media attachment; video is the only type the enum holds.
 */
package com.melranor.api.serializable_items.shop_item;

import java.io.Serializable;

/**
 * {"type": "video", "url": "..."}.
 */
public class Media implements Serializable {
    public Type type;
    public String url;

    public enum Type {
        video
    }
}
