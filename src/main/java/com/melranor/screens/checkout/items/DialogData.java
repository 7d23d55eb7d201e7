/*
 * Holds the titles of a single-choice list with the chosen index. setPosition stores any value,
 * but hasItem guards the read in getTitle. getTitle therefore returns null for -1, for an index
 * past the end and for a null titles array.
 */
package com.melranor.screens.checkout.items;

/**
 * Titles of a single-choice list and the chosen position; -1 means nothing is chosen.
 */
public class DialogData {

    private final CharSequence[] titles;
    private int position;

    public DialogData(CharSequence[] titles) {
        this(titles, -1);
    }

    public DialogData(CharSequence[] titles, int position) {
        this.titles = titles;
        this.position = position;
    }

    public CharSequence[] getTitles() {
        return titles;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean hasItem() {
        return titles != null && position >= 0 && position < titles.length;
    }

    public CharSequence getTitle() {
        return hasItem() ? titles[position] : null;
    }
}
