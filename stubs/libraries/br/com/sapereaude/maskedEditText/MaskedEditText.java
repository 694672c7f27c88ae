// Stand-in for the MaskedEditText library widget, which no registry serves: an EditText that shows
// the typed digits through the mask given in the layout (app:mask, '#' = a digit, e.g.
// "(##)#####-####") and gives them back without it in getRawText().
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {

    private static final String NS_APP = "http://schemas.android.com/apk/res-auto";

    private String mask;
    private boolean formatando;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null)
            mask = attrs.getAttributeValue(NS_APP, "mask");
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatando || mask == null)
                    return;
                String texto = aplicarMascara(getRawText());
                if (texto.equals(s.toString()))
                    return;
                formatando = true;
                setText(texto);
                setSelection(texto.length());
                formatando = false;
            }
        });
    }

    // A literal is written only when a digit follows it, so erasing a digit also erases the
    // literals before it.
    private String aplicarMascara(String digitos) {
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digitos.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == '#' ? digitos.charAt(d++) : c);
        }
        return sb.toString();
    }

    public String getRawText() {
        if (mask == null)
            return getText().toString();
        String digitos = getText().toString().replaceAll("[^0-9]", "");
        int max = mask.replaceAll("[^#]", "").length();
        return digitos.length() > max ? digitos.substring(0, max) : digitos;
    }
}
