/*
 * setAdapter and the data-set observer both call criaFilhos, which discards the children and
 * builds one view per adapter item without recycling. onMeasure sums the children's widths into
 * larguraTotal, onLayout places them side by side, and rolar uses larguraTotal to clamp the
 * scroll. The intercept and touch callbacks share ultimoX and arrastando: a sideways move past the
 * touch slop turns the gesture into a drag that shifts scrollX by the finger's travel.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of all the adapter's views, laid out left to right and scrolled sideways by dragging.
 * Taps reach the child views; a horizontal drag is taken for scrolling.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int larguraTotal;
    private float ultimoX;
    private boolean arrastando;
    private int toqueMinimo;

    /**
     * Any change or invalidation rebuilds every child.
     */
    private DataSetObserver observador = new DataSetObserver() {
        @Override
        public void onChanged() {
            criaFilhos();
        }

        @Override
        public void onInvalidated() {
            criaFilhos();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        toqueMinimo = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toqueMinimo = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this view after it is
        // replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observador);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observador);
        }
        scrollTo(0, 0);
        criaFilhos();
    }

    private void criaFilhos() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView gives the adapter no old view to reuse, so each item's view
                // is built again.
                View filho = adapter.getView(i, null, this);
                LayoutParams params = filho.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                }
                addViewInLayout(filho, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int alturaMaxima = 0;
        larguraTotal = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            LayoutParams params = filho.getLayoutParams();
            // Children get an UNSPECIFIED width so each takes its natural width. Their height is
            // bounded by this view's height spec minus the padding.
            filho.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
            larguraTotal += filho.getMeasuredWidth();
            alturaMaxima = Math.max(alturaMaxima, filho.getMeasuredHeight());
        }
        // resolveSize caps the width at the parent's limit, so content wider than that is reached
        // by scrolling.
        setMeasuredDimension(resolveSize(larguraTotal + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(alturaMaxima + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            filho.layout(x, getPaddingTop(), x + filho.getMeasuredWidth(), getPaddingTop() + filho.getMeasuredHeight());
            x += filho.getMeasuredWidth();
        }
        // Reclamps the scroll after layout, for example when items were removed and the old offset
        // is now past the end.
        rolar(0);
    }

    /**
     * Scrolls by dx pixels, kept between the first and the last child.
     */
    private void rolar(int dx) {
        // Example: larguraTotal 900, no padding and width 400 give a maximum of 500. From scrollX
        // 480, a dx of 50 stops at 500 and a dx of -600 stops at 0.
        int maximo = Math.max(0, larguraTotal + getPaddingLeft() + getPaddingRight() - getWidth());
        scrollTo(Math.max(0, Math.min(maximo, getScrollX() + dx)), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ultimoX = ev.getX();
                arrastando = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves sideways past the slop, returning true takes the gesture
                // from the child and sends the rest to onTouchEvent.
                // requestDisallowInterceptTouchEvent keeps a scrolling parent from taking it.
                if (Math.abs(ev.getX() - ultimoX) > toqueMinimo) {
                    arrastando = true;
                    ultimoX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return arrastando;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ultimoX = ev.getX();
                arrastando = false;
                // Claiming the down event when no child did is what lets the following moves
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!arrastando && Math.abs(ev.getX() - ultimoX) > toqueMinimo) {
                    arrastando = true;
                    ultimoX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (arrastando) {
                    // A finger moving left from x 300 to 280 gives dx 20, so the content moves
                    // left and later items come into view.
                    rolar((int) (ultimoX - ev.getX()));
                    ultimoX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                arrastando = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
