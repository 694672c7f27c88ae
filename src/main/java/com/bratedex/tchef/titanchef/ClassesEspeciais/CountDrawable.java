/*
 * The owner sets the text with setCount, which asks for a redraw. draw then sizes the circle from
 * the drawable's bounds and centres the text on it, drawing nothing when the text is null or
 * empty.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The count badge layer of the notification bell: the count in white on a small red circle at the
 * top right.
 */
public class CountDrawable extends Drawable {

    private Paint fundo;
    private Paint texto;
    private Rect limitesTexto = new Rect();
    private String count = "";

    public CountDrawable(Context context) {
        // 10 sp, so the text scales with the user's font size setting.
        float tamanhoTexto = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        fundo = new Paint();
        fundo.setColor(Color.RED);
        fundo.setAntiAlias(true);
        fundo.setStyle(Paint.Style.FILL);

        texto = new Paint();
        texto.setColor(Color.WHITE);
        texto.setTypeface(Typeface.DEFAULT_BOLD);
        texto.setTextSize(tamanhoTexto);
        texto.setAntiAlias(true);
        texto.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count == null || count.length() == 0) {
            return;
        }
        Rect limites = getBounds();
        float largura = limites.right - limites.left;
        float altura = limites.bottom - limites.top;

        // Circle in the top right quarter of the icon.
        float raio = Math.max(largura, altura) / 2 / 2;
        // For 48 x 48 bounds raio is 12, and the centre sits 12 px in from the right and top
        // edges. The circle therefore fills the top right 24 x 24 square.
        float centroX = limites.right - raio;
        float centroY = limites.top + raio;
        canvas.drawCircle(centroX, centroY, raio, fundo);

        texto.getTextBounds(count, 0, count.length(), limitesTexto);
        // Adding half the measured text height to the centre lowers the baseline so the glyphs sit
        // roughly centred vertically. Align.CENTER already centres them horizontally on centroX.
        float baseTexto = centroY + (limitesTexto.bottom - limitesTexto.top) / 2f;
        canvas.drawText(count, centroX, baseTexto, texto);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
