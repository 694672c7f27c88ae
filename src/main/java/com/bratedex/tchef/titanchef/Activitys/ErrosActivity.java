/*
 * onCreate reads every row once through LogErro.lerLogs and turns each into a two-line string for
 * a plain list adapter. The list is not refreshed while the screen stays open.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Banco.LogErro;
import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors kept by LogErro.escreverLog, newest first: time and origin, then the message.
 */
public class ErrosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erros);

        ListView ltv_erros = (ListView) findViewById(R.id.ltv_erros);
        TextView txt_semErros = (TextView) findViewById(R.id.txt_semErros);

        List<String> linhas = new ArrayList<>();
        for (String[] log : new LogErro(this).lerLogs()) {
            // A null message is replaced by an empty string, which would otherwise show as "null".
            linhas.add(log[0] + " - " + log[1] + "\n" + (log[2] == null ? "" : log[2]));
        }

        ltv_erros.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
        txt_semErros.setVisibility(linhas.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
