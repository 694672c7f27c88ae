// Stand-in for the QrCodeActivity of the qrcodescanner library, which no registry serves. The
// camera is a device this machine does not have, so the screen (built in code) has a field where
// the code's text is typed; OK hands it back with RESULT_OK in the extra the library uses, and
// back leaves with RESULT_CANCELED and no data.
package com.blikoon.qrcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QrCodeActivity extends AppCompatActivity {

    private static final String EXTRA_RESULTADO = "com.blikoon.qrcodescanner.got_qr_scan_relult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout tela = new LinearLayout(this);
        tela.setOrientation(LinearLayout.VERTICAL);

        final EditText edt_codigo = new EditText(this);
        edt_codigo.setHint("Texto do QR code");
        tela.addView(edt_codigo);

        Button btn_ok = new Button(this);
        btn_ok.setText("OK");
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULTADO, edt_codigo.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        tela.addView(btn_ok);

        setContentView(tela);
    }
}
