// Stand-in for the ElegantNumberButton library widget, which no registry serves: a "-" button, the
// number and a "+" button. The buttons step the number inside the range and tell the listener;
// setNumber only shows a number (kept inside the range) without telling it.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantNumberButton extends LinearLayout {

    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";

    private int minimo;
    private int maximo;
    private int numero;
    private TextView txt_numero;
    private OnValueChangeListener listener;

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }

    public ElegantNumberButton(Context context) {
        this(context, null);
    }

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only initialNumber (which is also the lower bound) and finalNumber are read from the
        // layout; the library widget also takes styling attributes such as text size and colours,
        // which this stub ignores.
        minimo = attrs == null ? 0 : attrs.getAttributeIntValue(NS_APP, "initialNumber", 0);
        maximo = attrs == null ? Integer.MAX_VALUE : attrs.getAttributeIntValue(NS_APP, "finalNumber", Integer.MAX_VALUE);
        numero = minimo;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button btn_menos = botao(context, "-");

        txt_numero = new TextView(context);
        txt_numero.setGravity(Gravity.CENTER);
        txt_numero.setMinEms(2);
        addView(txt_numero, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        txt_numero.setText(String.valueOf(numero));

        Button btn_mais = botao(context, "+");

        btn_menos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mudar(numero - 1);
            }
        });
        btn_mais.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mudar(numero + 1);
            }
        });
    }

    /** Adds a button that drops the theme's minimum width, which would leave the number no room. */
    private Button botao(Context context, String texto) {
        Button botao = new Button(context);
        botao.setText(texto);
        botao.setMinWidth(0);
        botao.setMinimumWidth(0);
        addView(botao, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return botao;
    }

    private void mudar(int novo) {
        int antigo = numero;
        setNumber(String.valueOf(novo));
        if (listener != null && antigo != numero)
            listener.onValueChange(this, antigo, numero);
    }

    public void setRange(int min, int max) {
        minimo = min;
        maximo = max;
        setNumber(String.valueOf(numero));
    }

    public String getNumber() {
        return String.valueOf(numero);
    }

    public void setNumber(String number) {
        numero = Math.max(minimo, Math.min(maximo, Integer.parseInt(number)));
        txt_numero.setText(String.valueOf(numero));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
