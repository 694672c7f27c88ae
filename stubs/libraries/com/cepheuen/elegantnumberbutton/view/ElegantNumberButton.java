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

    private int inicial;
    private int finall;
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
        inicial = attrs == null ? 0 : attrs.getAttributeIntValue(NS_APP, "initialNumber", 0);
        finall = attrs == null ? Integer.MAX_VALUE : attrs.getAttributeIntValue(NS_APP, "finalNumber", Integer.MAX_VALUE);
        numero = inicial;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The buttons drop the theme's minimum width, which would leave the number no room.
        Button btn_menos = new Button(context);
        btn_menos.setText("-");
        btn_menos.setMinWidth(0);
        btn_menos.setMinimumWidth(0);
        addView(btn_menos, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        txt_numero = new TextView(context);
        txt_numero.setGravity(Gravity.CENTER);
        txt_numero.setMinEms(2);
        addView(txt_numero, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        txt_numero.setText(String.valueOf(numero));

        Button btn_mais = new Button(context);
        btn_mais.setText("+");
        btn_mais.setMinWidth(0);
        btn_mais.setMinimumWidth(0);
        addView(btn_mais, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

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

    private void mudar(int novo) {
        int antigo = numero;
        setNumber(String.valueOf(novo));
        if (listener != null && antigo != numero)
            listener.onValueChange(this, antigo, numero);
    }

    public void setRange(int min, int max) {
        inicial = min;
        finall = max;
        setNumber(String.valueOf(numero));
    }

    public String getNumber() {
        return String.valueOf(numero);
    }

    public void setNumber(String number) {
        numero = Math.max(inicial, Math.min(finall, Integer.parseInt(number)));
        txt_numero.setText(String.valueOf(numero));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
