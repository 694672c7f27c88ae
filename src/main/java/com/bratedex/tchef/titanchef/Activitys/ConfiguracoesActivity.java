/*
 * onCreate loads the three id fields (default "1") and the eleven flag boxes from the default
 * preferences, pairing CHAVES, IDS and PADROES by index, and the save button runs salvar. salvar
 * checks the two required ids, commits every field, then copies the same values into
 * LoginActivity's static fields and parses the printer list before returning RESULT_OK. Because
 * salvar returns early on a missing id, nothing is written or copied until both ids are filled.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the default SharedPreferences that LoginActivity.onCreate reads, with the same defaults.
 * Saving also puts the values into LoginActivity's statics. The callers restart their screen when
 * this one returns (request 60), whatever the result.
 */
public class ConfiguracoesActivity extends AppCompatActivity {

    // Flag keys, their check boxes and LoginActivity's defaults, in the same order.
    private static final String[] CHAVES = {"Receber_Ligacao", "Exibir_Mesas", "Exibir_Comandas",
            "Ordem_Alfabetica", "Troco_Comanda", "Troco_Mesa", "Impressora_Bluetooth",
            "Anotar_Permanecer", "Produtos_Favoritos", "Produtos_Balanca", "Visualizar_Conta_Tela"};
    private static final int[] IDS = {R.id.ckb_receberLigacao, R.id.ckb_exibirMesas, R.id.ckb_exibirComandas,
            R.id.ckb_ordemAlfabetica, R.id.ckb_trocoComanda, R.id.ckb_trocoMesa, R.id.ckb_impressoraBluetooth,
            R.id.ckb_anotarPermanecer, R.id.ckb_produtosFavoritos, R.id.ckb_produtosBalanca, R.id.ckb_visualizarContaTela};
    /**
     * PADROES must keep the same length as IDS and CHAVES. The loops run to IDS.length and index
     * the other two arrays with the same i, so a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final boolean[] PADROES = {false, true, true, false, false, false, false, false, false, false, false};

    SharedPreferences sharedPrefs;
    EditText edt_idEntidade, edt_idBandeira, edt_idImpressora;
    /**
     * Filled in onCreate. checks[i] is the box for CHAVES[i], and salvar reads the boxes back by
     * those fixed indices.
     */
    CheckBox[] checks = new CheckBox[IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        edt_idEntidade = (EditText) findViewById(R.id.edt_idEntidade);
        edt_idBandeira = (EditText) findViewById(R.id.edt_idBandeira);
        edt_idImpressora = (EditText) findViewById(R.id.edt_idImpressora);
        Button btn_salvar = (Button) findViewById(R.id.btn_salvar);

        edt_idEntidade.setText(sharedPrefs.getString("Id_Entidade", "1"));
        edt_idBandeira.setText(sharedPrefs.getString("Id_Bandeira", "1"));
        edt_idImpressora.setText(sharedPrefs.getString("Id_Impressora", "1"));
        for (int i = 0; i < IDS.length; i++) {
            checks[i] = (CheckBox) findViewById(IDS[i]);
            checks[i].setChecked(sharedPrefs.getBoolean(CHAVES[i], PADROES[i]));
        }

        btn_salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });
    }

    private void salvar() {
        String entidade = edt_idEntidade.getText().toString().trim();
        String bandeira = edt_idBandeira.getText().toString().trim();
        String impressoras = edt_idImpressora.getText().toString().trim();
        // LoginActivity parses both ids with Integer.parseInt, so an empty one is not saved.
        if (TextUtils.isEmpty(entidade)) {
            edt_idEntidade.setError("Campo Obrigatório");
            return;
        }
        if (TextUtils.isEmpty(bandeira)) {
            edt_idBandeira.setError("Campo Obrigatório");
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("Id_Entidade", entidade);
        editor.putString("Id_Bandeira", bandeira);
        editor.putString("Id_Impressora", impressoras);
        for (int i = 0; i < IDS.length; i++) {
            editor.putBoolean(CHAVES[i], checks[i].isChecked());
        }
        // commit writes synchronously, so the values are stored before the screen finishes and the
        // caller reloads them.
        editor.commit();

        LoginActivity.id_Entidade = Integer.parseInt(entidade);
        LoginActivity.id_Bandeira = Integer.parseInt(bandeira);
        // The indices 0 to 10 follow the order of CHAVES, so reordering that array means
        // reordering these lines too.
        LoginActivity.ReceberLigacoes = checks[0].isChecked();
        LoginActivity.ExibirMesas = checks[1].isChecked();
        LoginActivity.ExibirComandas = checks[2].isChecked();
        LoginActivity.ordemAlfabetica = checks[3].isChecked();
        LoginActivity.TrocoComanda = checks[4].isChecked();
        LoginActivity.TrocoMesa = checks[5].isChecked();
        LoginActivity.ImpressoraBluetooth = checks[6].isChecked();
        LoginActivity.AnotarPermanecer = checks[7].isChecked();
        LoginActivity.ProdutosFavoritos = checks[8].isChecked();
        LoginActivity.ProdutosBalanca = checks[9].isChecked();
        LoginActivity.VisualizarContaNaTela = checks[10].isChecked();

        // Parsed as LoginActivity does: any bad entry gives [1].
        List<Integer> ids = new ArrayList<>();
        try {
            // split drops trailing empty strings, so "2;5" and "2;5;" both give [2, 5]. An empty
            // field gives [""], whose parse fails and falls back to [1].
            for (String id : impressoras.split(";")) {
                ids.add(Integer.parseInt(id));
            }
        } catch (Exception e) {
            // Clears what was parsed before the bad entry, so "2;x" gives [1] rather than [2, 1].
            ids.clear();
            ids.add(1);
        }
        LoginActivity.IdsImpressoras = ids;

        // Reached only after both ids passed the checks above. An early return keeps the screen
        // open with the error shown.
        setResult(RESULT_OK);
        finish();
    }
}
