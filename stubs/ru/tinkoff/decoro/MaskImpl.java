// Stand-in for Decoro (ru.tinkoff.decoro, input masks), which no registry here serves: a small working
// mask formatter for the members the app calls (typed digits fill the slots of a phone mask).
package ru.tinkoff.decoro;

import ru.tinkoff.decoro.slots.Slot;

/**
 * A terminated mask: input beyond the last slot is dropped. Fixed characters are put in on the way
 * to the next digit slot; the text ends at the last filled digit slot (empty when none is filled).
 */
public class MaskImpl {
    private final Slot[] slots;
    private final StringBuilder text = new StringBuilder();

    private MaskImpl(Slot[] slots) {
        this.slots = slots;
    }

    public static MaskImpl createTerminated(Slot[] slots) {
        return new MaskImpl(slots);
    }

    /**
     * Clears the mask and types the input into it. A character equal to the fixed one at its place
     * is taken as that fixed character while the input follows the mask (so formatted text reads back
     * the same); other characters go to the next digit slot or are dropped. Returns the digits taken.
     */
    public int insertFront(CharSequence input) {
        text.setLength(0);
        StringBuilder fixed = new StringBuilder();
        int slot = 0;
        int taken = 0;
        boolean inStep = true;
        for (int i = 0; i < input.length() && slot < slots.length; i++) {
            char c = input.charAt(i);
            while (slot < slots.length && slots[slot].hardcoded() && !(inStep && slots[slot].getValue() == c)) {
                fixed.append(slots[slot++].getValue());
                inStep = false;
            }
            if (slot == slots.length) break;
            if (slots[slot].hardcoded()) {
                fixed.append(slots[slot++].getValue());
            } else if (slots[slot].canInsertHere(c)) {
                text.append(fixed).append(c);
                fixed.setLength(0);
                slot++;
                taken++;
                inStep = true;
            }
        }
        return taken;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
