package br.com.gardatix.tms.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class Mask {

    /**
     * Keeps the field in FormatterUtil.formatCurrency's form as the user types: the digits are
     * taken as cents, so typing 1, 2, 3 shows 0,01, 0,12, 1,23. A zero amount empties the field
     * and its hint shows again.
     */
    public static TextWatcher currencyMask(final EditText editText) {
        return new TextWatcher() {
            private boolean updating;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) {
                    return;
                }
                double value = NumbersUtil.parseDoubleString(s.toString());
                String text = value == 0 ? "" : FormatterUtil.formatCurrency(value);
                updating = true;
                editText.setText(text);
                editText.setSelection(text.length());
                updating = false;
            }
        };
    }
}
