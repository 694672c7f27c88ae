// Stand-in for the CurrencyEditText library widget, which no registry serves: an EditText that
// keeps a money amount in cents (raw value) and shows it formatted as currency of its locale.
// Typed digits shift in from the right like a cash register ("1", "12", "125" show 0,01, 0,12,
// 1,25). The layout may give app:decimal_digits and app:allow_negative_values (read by name; the
// library's R.styleable in src/ has ids aapt does not reproduce).
package com.torvotia.currencyedittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyEditText extends EditText {

    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";

    private Locale locale = Locale.getDefault();
    private int decimalDigits = 2;
    private boolean allowNegative;
    private long rawValue;
    private boolean formatando;

    public CurrencyEditText(Context context) {
        this(context, null);
    }

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            decimalDigits = attrs.getAttributeIntValue(NS_APP, "decimal_digits", 2);
            allowNegative = attrs.getAttributeBooleanValue(NS_APP, "allow_negative_values", false);
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatando)
                    return;
                String texto = s.toString();
                String digitos = texto.replaceAll("[^0-9]", "");
                if (digitos.length() > 18)
                    digitos = digitos.substring(digitos.length() - 18);
                if (digitos.isEmpty()) {
                    rawValue = 0;
                    if (!texto.isEmpty())
                        mostrar("");
                    return;
                }
                rawValue = Long.parseLong(digitos);
                if (allowNegative && texto.contains("-"))
                    rawValue = -rawValue;
                mostrar(formatar(rawValue));
            }
        });
        if (getText().length() > 0)
            setText(getText().toString());
    }

    private String formatar(long valor) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        nf.setMinimumFractionDigits(decimalDigits);
        nf.setMaximumFractionDigits(decimalDigits);
        return nf.format(BigDecimal.valueOf(valor, decimalDigits));
    }

    private void mostrar(String texto) {
        formatando = true;
        setText(texto);
        setSelection(texto.length());
        formatando = false;
    }

    public long getRawValue() {
        return rawValue;
    }

    public void setValue(long value) {
        rawValue = value;
        mostrar(formatar(value));
    }

    public void setDecimalDigits(int digits) {
        decimalDigits = digits;
        if (getText().length() > 0)
            mostrar(formatar(rawValue));
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
        if (getText().length() > 0)
            mostrar(formatar(rawValue));
    }
}
