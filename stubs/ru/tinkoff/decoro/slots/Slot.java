// Stand-in for Decoro (ru.tinkoff.decoro, input masks), which no registry here serves: a small working
// mask formatter for the members the app calls (typed digits fill the slots of a phone mask).
package ru.tinkoff.decoro.slots;

/** One position of a mask: a fixed character, or a place for one digit. */
public class Slot {
    private final Character hardcoded;

    public Slot(Character hardcoded) {
        this.hardcoded = hardcoded;
    }

    public boolean hardcoded() {
        return hardcoded != null;
    }

    public Character getValue() {
        return hardcoded;
    }

    public boolean canInsertHere(char c) {
        return hardcoded == null && Character.isDigit(c);
    }
}
