// Stand-in for Decoro (ru.tinkoff.decoro, input masks), which no registry here serves: a small working
// mask formatter for the members the app calls (typed digits fill the slots of a phone mask).
package ru.tinkoff.decoro.watchers;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.tinkoff.decoro.MaskImpl;

/** Keeps the text of a TextView formatted by the mask after every change. */
public class MaskFormatWatcher implements TextWatcher {
    private final MaskImpl mask;
    private boolean formatting;

    public MaskFormatWatcher(MaskImpl mask) {
        this.mask = mask;
    }

    public void installOn(TextView textView) {
        textView.addTextChangedListener(this);
        if (textView.getText() instanceof Editable) afterTextChanged((Editable) textView.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        mask.insertFront(s);
        String formatted = mask.toString();
        if (formatted.contentEquals(s)) return;
        formatting = true;
        s.replace(0, s.length(), formatted);
        Selection.setSelection(s, s.length());
        formatting = false;
    }
}
