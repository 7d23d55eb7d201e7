/*
 * Validates form fields and reports failures on the widgets themselves. For a Field, the rule is
 * chosen by matching the field's id or type text: email or phone input must match the Android
 * Patterns, other non-empty text passes, and empty text passes only when the field is not
 * required. Failures on a TextInputLayout set error text from string resources and, when a
 * ScrollView is given, post a smooth scroll to the field. The SignUpField overload checks only
 * required emptiness, picks a type-specific hint as the error, and clears any earlier error on
 * success.
 */
package com.melranor.utils.text;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputLayout;
import com.melranor.ReferenceApplication;
import com.melranor.api.serializable_items.Field;
import com.melranor.cabinet_api.models.response.SignUpField;
import com.melranor7589.app.R;

import org.jetbrains.annotations.Nullable;


public class CheckOutUtils {
    /**
     * Compares every input with every matcher exactly and case-sensitively, so "Email" would not
     * match "email"; it returns at the first hit.
     */
    private static boolean anymatch(String[] inputs, String[] matchers) {
        for (String input : inputs) {
            for (String matcher : matchers) {
                if (TextUtils.equals(matcher, input)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInputCorrect(Field field, CharSequence input) {
        // TextUtils.isEmpty counts both null and zero-length text as empty.
        if (TextUtils.isEmpty(input) && field.isRequired()) {
            return false;
        }
        if (TextUtils.isEmpty(input) && !field.isRequired()) {
            return true;
        }
        // Both the id and the type's text are tried, so a field whose id is "email" is checked as
        // an email whatever its type.
        String[] inputs = {field.getId(), field.getType().toString()};
        if(anymatch(inputs, new String[]{"email", "e-mail"})) {
            return Patterns.EMAIL_ADDRESS.matcher(input).matches();
        }
        if(anymatch(inputs, new String[]{"phone"})) {
            return Patterns.PHONE.matcher(input).matches();
        }

        // Text that is neither email nor phone is accepted here.
        return !field.isRequired() || input != null;
    }

    /**
     * Проверка поля; при некорректном вводе устанавливает ошибку
     * @param input
     *      ссылка на поле проверки
     * @param field
     *      обязательность проверки
     * @return
     *      если поле заполнено некорректно -
     *      вызовет ошибку и вернёт false
     *      иначе вернёт true
     */
    public static boolean checkFieldAndShowErrorIfIncorrect(EditText input, Field field) {
        // Shows the plain EditText error popup and does not scroll.
        boolean correct = isInputCorrect(field, input.getText());
        if (!correct) {
            input.setError(ReferenceApplication.getInstance().getString(R.string.check_input_data));
        }

        return correct;
    }

    /**
     * Проверка поля; при некорректном вводе устанавливает ошибку
     * @param input
     *      ссылка на поле проверки
     * @param field
     *      обязательность проверки
     * @return
     *      если поле заполнено некорректно -
     *      вызовет ошибку и вернёт false
     *      иначе вернёт true
     */
    public static boolean checkFieldAndShowErrorIfIncorrect(TextInputLayout input, Field field,
                                                            @Nullable ScrollView scrollView) {
        // Requires the layout to wrap an EditText, because getEditText() returns null otherwise
        // and this line would throw.
        boolean correct = isInputCorrect(field, input.getEditText().getText());
        if (!correct) {
            setErrorAndFocus(input, scrollView);
        }

        return correct;
    }

    public static boolean checkFieldAndShowErrorIfIncorrect(TextInputLayout inputLayout,
                                                            SignUpField signUpField,
                                                            @Nullable ScrollView scrollView,
                                                            String input) {
        // Input text is passed in separately, and only emptiness is checked, not format. For
        // example, an empty required PHONE field gets the phone hint as its error.
        if (TextUtils.isEmpty(input) && signUpField.isRequired()) {
            String errorText;
            switch (signUpField.getType()) {
                case EMAIL:
                    errorText = getStringFromResources(R.string.email_input_hint);
                    break;
                case PHONE:
                    errorText = getStringFromResources(R.string.phone_input_hint);
                    break;
                case PASSWORD:
                    errorText = getStringFromResources(R.string.password_input_hint);
                    break;
                default:
                    errorText = getStringFromResources(R.string.data_input_hint);
                    break;
            }
            setErrorAndFocus(inputLayout, scrollView, errorText);
            return false;
        }
        // Clearing on success removes a message left by an earlier failed check.
        removeError(inputLayout);
        return true;
    }

    public static boolean checkForEmptyContent(TextInputLayout inputLayout,
                                               ScrollView scrollView, String nameOrSurname) {
        // Only zero length fails, so whitespace-only text passes; a null string would throw.
        if (nameOrSurname.isEmpty()) {
            setErrorAndFocus(inputLayout, scrollView);
            return false;
        }
        return true;
    }

    public static void setErrorAndFocus(TextInputLayout inputLayout, ScrollView scrollView) {
        // The generic check-input message is used when the caller gives no specific text.
        String errorText = getStringFromResources(R.string.check_input_data);
        setErrorAndFocus(inputLayout, scrollView, errorText);
    }

    public static void setErrorAndFocus(TextInputLayout inputLayout, ScrollView scrollView,
                                  String errorText) {
        inputLayout.setErrorEnabled(true);
        inputLayout.setError(errorText);
        focusOnView(scrollView, inputLayout);
    }

    public static void removeError(TextInputLayout textInput) {
        // Reverses setErrorAndFocus by clearing the message and then disabling the error area.
        textInput.setError(null);
        textInput.setErrorEnabled(false);
    }

    private static void focusOnView(@Nullable final ScrollView scrollView, final View textInput) {
        if (scrollView != null) {
            // Posting runs the scroll later on the view's message queue, after the error set just
            // before can be laid out. getBottom is measured from the field's own parent, so the
            // target is correct only when that parent starts at the top of the scroll content.
            scrollView.post(() -> scrollView.smoothScrollTo(0, textInput.getBottom()));
        }
    }

    private static String getStringFromResources(@StringRes int stringId) {
        // Reads through the application singleton, so these helpers need no Context argument.
        return ReferenceApplication.getInstance().getString(stringId);
    }

    static class ViewHolder {
        public TextView deliveryCostTextView;
        public TextView deliveryNameTextView;
    }
}
