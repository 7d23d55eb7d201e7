// Stand-in for Decoro (ru.tinkoff.decoro, input masks), which no registry here serves: a small working
// mask formatter for the members the app calls (typed digits fill the slots of a phone mask).
package ru.tinkoff.decoro.slots;

public final class PredefinedSlots {
    /** +7 (___) ___-__-__ */
    public static final Slot[] RUS_PHONE_NUMBER = parse("+7 (___) ___-__-__");

    private PredefinedSlots() {
    }

    public static Slot hardcodedSlot(char value) {
        return new Slot(value);
    }

    public static Slot digit() {
        return new Slot(null);
    }

    private static Slot[] parse(String pattern) {
        Slot[] slots = new Slot[pattern.length()];
        for (int i = 0; i < slots.length; i++) {
            char c = pattern.charAt(i);
            slots[i] = c == '_' ? digit() : hardcodedSlot(c);
        }
        return slots;
    }
}
