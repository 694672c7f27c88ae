// Stand-in for the ExpansionLayout of the ExpansionPanel library, which no registry serves: a
// container whose content shows only while it is expanded. It starts as the layout's
// app:expansion_expanded says (collapsed by default); expand, collapse and toggle switch it at once
// (no animation).
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class ExpansionLayout extends NestedScrollView {

    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";

    private boolean expanded;

    public ExpansionLayout(Context context) {
        this(context, null);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null)
            expanded = attrs.getAttributeBooleanValue(NS_APP, "expansion_expanded", false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mostrarConteudo();
    }

    private void mostrarConteudo() {
        if (getChildCount() > 0)
            getChildAt(0).setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand(boolean animated) {
        expanded = true;
        mostrarConteudo();
    }

    public void collapse(boolean animated) {
        expanded = false;
        mostrarConteudo();
    }

    public void toggle(boolean animated) {
        if (expanded)
            collapse(animated);
        else
            expand(animated);
    }
}
