// Stand-in for the AnimateCheckBox library widget, which no registry serves: a View that draws a
// round check box (a ring when unchecked, a filled circle with a tick when checked) and toggles
// on click.
package com.hanks.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimateCheckBox extends View {

    private boolean checked;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path check = new Path();

    public AnimateCheckBox(Context context) {
        this(context, null);
    }

    public AnimateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lado = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float borda = Math.max(2f, lado / 12f);
        float raio = lado / 2f - borda;
        paint.setStrokeWidth(borda);
        // Colours here are fixed and the new state is drawn at once; the library animates the
        // change and lets the layout set its colours, which this stub does not read.
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
            canvas.drawCircle(cx, cy, raio + borda / 2f, paint);
            check.reset();
            check.moveTo(cx - raio * 0.5f, cy);
            check.lineTo(cx - raio * 0.1f, cy + raio * 0.4f);
            check.lineTo(cx + raio * 0.5f, cy - raio * 0.35f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(check, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, raio, paint);
        }
    }
}
