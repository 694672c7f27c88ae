/*
 * Every colour setter and setChecked store their value and call atualiza. atualiza builds a new
 * rounded GradientDrawable for the current checked state and sets it as the background, together
 * with the text colour. The defaults come from iniciar, which every constructor calls, and the
 * colours can be changed at any time afterwards.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Toggle drawn as a rounded box: checked is filled with onColor and bordered with onBorderColor
 * (white text); unchecked is white, bordered with offBorderColor (text in uncheckedTextColor).
 */
public class CheckMarcador extends ToggleButton {

    private int onColor;
    private int onBorderColor;
    private int offBorderColor;
    private int uncheckedTextColor;
    /**
     * Set at the end of iniciar. Every constructor calls iniciar, so a constructed view is
     * initialised.
     */
    private boolean iniciado;

    public CheckMarcador(Context context) {
        super(context);
        iniciar();
    }

    public CheckMarcador(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar();
    }

    public CheckMarcador(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniciar();
    }

    private void iniciar() {
        onColor = Color.parseColor("#C62828");
        // The border follows the fill colour unless setOnBorderColor is called.
        onBorderColor = onColor;
        offBorderColor = Color.GRAY;
        uncheckedTextColor = Color.BLACK;
        iniciado = true;
        atualiza();
    }

    public void setOnColor(int cor) {
        onColor = cor;
        atualiza();
    }

    public void setOnBorderColor(int cor) {
        onBorderColor = cor;
        atualiza();
    }

    public void setOffBorderColor(int cor) {
        offBorderColor = cor;
        atualiza();
    }

    public void setUncheckedTextColor(int cor) {
        uncheckedTextColor = cor;
        atualiza();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        atualiza();
    }

    private void atualiza() {
        // The super constructor calls setChecked before the colours are set.
        if (!iniciado) {
            return;
        }
        // Sizes are in dp: at density 2 the corner radius is 16 px and the stroke 4 px. At density
        // 1.75 the 3.5 px stroke is cast down to 3.
        float densidade = getResources().getDisplayMetrics().density;
        GradientDrawable fundo = new GradientDrawable();
        fundo.setCornerRadius(8 * densidade);
        if (isChecked()) {
            fundo.setColor(onColor);
            fundo.setStroke((int) (2 * densidade), onBorderColor);
            setTextColor(Color.WHITE);
        } else {
            fundo.setColor(Color.WHITE);
            fundo.setStroke((int) (2 * densidade), offBorderColor);
            setTextColor(uncheckedTextColor);
        }
        // Replaces any background set in XML, since a new drawable is built on each call.
        setBackground(fundo);
    }
}
