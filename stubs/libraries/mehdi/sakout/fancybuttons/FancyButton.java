// Stand-in for the FancyButton library widget (mehdi.sakout.fancybuttons), which no registry serves:
// a clickable LinearLayout holding a TextView with the button's text, taken from setText or from the
// layout's app:fb_text / android:text.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";
    private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    private TextView txt_texto;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        txt_texto = new TextView(context);
        txt_texto.setGravity(Gravity.CENTER);
        addView(txt_texto);
        if (attrs != null) {
            String texto = lerTexto(attrs, NS_APP, "fb_text");
            if (texto == null)
                texto = lerTexto(attrs, NS_ANDROID, "text");
            if (texto != null)
                setText(texto);
        }
    }

    // A "@string/..." attribute comes as a resource id; plain text comes as the value itself.
    private String lerTexto(AttributeSet attrs, String ns, String nome) {
        int id = attrs.getAttributeResourceValue(ns, nome, 0);
        if (id != 0)
            return getContext().getString(id);
        return attrs.getAttributeValue(ns, nome);
    }

    public void setText(String text) {
        txt_texto.setText(text);
    }
}
