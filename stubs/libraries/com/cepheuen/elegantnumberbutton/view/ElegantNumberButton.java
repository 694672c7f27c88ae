// Stand-in for the ElegantNumberButton library widget, which no registry serves: a "-" button, the
// number and a "+" button. The buttons step the number inside the range and tell the listener;
// setNumber only shows a number (kept inside the range) without telling it.
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ElegantNumberButton extends RelativeLayout {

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

        Button btn_menos = new Button(context);
        btn_menos.setId(View.generateViewId());
        btn_menos.setText("-");
        LayoutParams lpMenos = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpMenos.addRule(ALIGN_PARENT_LEFT);
        addView(btn_menos, lpMenos);

        Button btn_mais = new Button(context);
        btn_mais.setId(View.generateViewId());
        btn_mais.setText("+");
        LayoutParams lpMais = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpMais.addRule(ALIGN_PARENT_RIGHT);
        addView(btn_mais, lpMais);

        txt_numero = new TextView(context);
        txt_numero.setGravity(Gravity.CENTER);
        LayoutParams lpNumero = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpNumero.addRule(RIGHT_OF, btn_menos.getId());
        lpNumero.addRule(LEFT_OF, btn_mais.getId());
        lpNumero.addRule(CENTER_VERTICAL);
        addView(txt_numero, lpNumero);
        txt_numero.setText(String.valueOf(numero));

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
