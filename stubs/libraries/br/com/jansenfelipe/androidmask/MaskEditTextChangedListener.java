// Stand-in for the android-mask library's MaskEditTextChangedListener, which no registry serves: a
// TextWatcher that rewrites its EditText's digits through a mask such as "(##)#####-####" ('#' = a
// digit) as the user types.
package br.com.jansenfelipe.androidmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditTextChangedListener implements TextWatcher {

    private String mask;
    private EditText editText;
    private boolean formatando;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatando)
            return;
        String digitos = s.toString().replaceAll("[^0-9]", "");
        // A literal is written only when a digit follows it, so erasing a digit also erases
        // the literals before it.
        StringBuilder sb = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digitos.length(); i++) {
            char c = mask.charAt(i);
            sb.append(c == '#' ? digitos.charAt(d++) : c);
        }
        String texto = sb.toString();
        if (texto.equals(s.toString()))
            return;
        formatando = true;
        editText.setText(texto);
        editText.setSelection(texto.length());
        formatando = false;
    }
}
