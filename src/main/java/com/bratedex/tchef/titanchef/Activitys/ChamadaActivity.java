/*
 * Opens a new comanda for a Cliente passed in the intent, for the notification whose id arrives in
 * the ID extra. On start it cancels that notification, marks it through AlteraStatusLigacao with
 * status 2, and BuscaCliente fetches the client for that id in the background, replacing the
 * cliente field. The radio buttons fill a description prefix and preset the two checkboxes;
 * confirming may first ask whether the client's name should become the description, storing the
 * answer in alterarNomeCliente. abreComanda builds a Venda, starts NovaComanda and finishes at
 * once, while NovaComanda creates the comanda on the server and opens AdicionarProdutosActivity2
 * with the new sale id.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.AlteraStatusLigacao;

import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class ChamadaActivity extends AppCompatActivity{

    Context context;
    RadioButton rb_entrega, rb_paraLevar, rb_comanda;
    CheckBox ckb_vincularServicos, ckb_embalarItens;
    EditText edt_descricao;
    FancyButton btn_confirmar, btn_cancelar;
    Cliente cliente;
    Button btn_apagaTexto;
    /**
     * Written only by the rename dialog; when true, NovaComanda renames the client to the comanda
     * description.
     */
    boolean alterarNomeCliente;
    /**
     * Notification id from the intent; also used to fetch the client and to update the status.
     */
    int ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chamada);
        context = this;
        alterarNomeCliente = false;
        this.cliente = (Cliente) getIntent().getSerializableExtra("Cliente");
        // The cast unboxes the extra, so an intent without ID throws a NullPointerException here.
        this.ID = (Integer) getIntent().getSerializableExtra("ID");
        // Uses the client from the intent; the later replacement by BuscaCliente doesn't change
        // the title.
        setTitle("Abir Comanda - "+cliente.nome);

        NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(ID);

        btn_confirmar = (FancyButton) findViewById(R.id.btn_confirmarComanda);
        btn_cancelar = (FancyButton) findViewById(R.id.btn_cancelarComanda);
        edt_descricao = (EditText) findViewById(R.id.edt_descricao);
        ckb_vincularServicos = (CheckBox) findViewById(R.id.ckb_vincularServicos);
        ckb_embalarItens = (CheckBox) findViewById(R.id.ckb_embalarItens);
        rb_entrega = (RadioButton) findViewById(R.id.rb_entrega);
        rb_paraLevar = (RadioButton) findViewById(R.id.rb_paraLevar);
        rb_comanda = (RadioButton) findViewById(R.id.rb_comanda);

        btn_apagaTexto = (Button)findViewById(R.id.btn_apagaTexto);
        btn_apagaTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_descricao.setText("");
            }
        });

        // The name is prefilled and fully selected on focus, so typing replaces it instead of
        // appending.
        edt_descricao.setSelectAllOnFocus(true);
        edt_descricao.setText(cliente.nome);
        edt_descricao.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt_descricao, InputMethodManager.SHOW_IMPLICIT);

        rb_comanda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only reacts to the newly checked button, because unchecking the previous one in
                // the group also fires its listener.
                if(isChecked){
                    edt_descricao.setText("Comanda ");
                    ckb_vincularServicos.setChecked(false);
                    ckb_embalarItens.setChecked(false);
                }
            }
        });

        rb_paraLevar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Para levar turns on packing only and turns off linked services.
                if(isChecked){
                    edt_descricao.setText("Para levar ");
                    ckb_vincularServicos.setChecked(false);
                    ckb_embalarItens.setChecked(true);
                }
            }
        });

        rb_entrega.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Entrega turns on both linked services and packing.
                if(isChecked){
                    edt_descricao.setText("Entrega ");
                    ckb_vincularServicos.setChecked(true);
                    ckb_embalarItens.setChecked(true);
                }
            }
        });

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A name starting with a digit, e.g. "11987...", triggers the rename question;
                    // the length check keeps an empty name from failing on charAt.
                    if(cliente.nome.length() > 0 && Character.isDigit(cliente.nome.charAt(0))){
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        alterarNomeCliente = true;
                                        abreComanda();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        alterarNomeCliente = false;
                                        abreComanda();
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Deseja alterar o nome do cliente de '"+cliente.nome+"' para '"+edt_descricao.getText().toString()+"'?").setPositiveButton("Sim", dialogClickListener)
                                .setNegativeButton("Não", dialogClickListener).show();
                        // Returns so the comanda is opened only from a dialog button, with the
                        // chosen rename flag.
                        return;
                    }
                }catch (Exception ex){ }
                abreComanda();
            }
        });

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // BuscaCliente runs in parallel; whichever client object the field holds when abreComanda
        // runs is the one used.
        new BuscaCliente().executeOnExecutor(Executors.newSingleThreadExecutor());
        new AlteraStatusLigacao().executeOnExecutor(Executors.newSingleThreadExecutor(), ID, 2);
    }

    NovaComanda taskNovaComanda;

    void abreComanda(){
        Venda venda = new Venda(0, cliente.id, 1, LoginActivity.fun.id_Funcionario, 0.0, 0.0, 0.0, null, null, edt_descricao.getText().toString(), "COMANDA", cliente.id_endereco, 0);
        venda.vincularServicos = ckb_vincularServicos.isChecked();
        venda.embalar = ckb_embalarItens.isChecked();
        // An empty description falls back to "COMANDA", which is then also the name used by a
        // rename.
        if(venda.descricao.length() == 0){
            venda.descricao = "COMANDA";
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before finish so it doesn't stay open over the next screen.
        imm.hideSoftInputFromWindow(edt_descricao.getWindowToken(), 0);
        taskNovaComanda = new NovaComanda();
        // The task keeps running after finish below and starts the next screen itself.
        taskNovaComanda.executeOnExecutor(Executors.newSingleThreadExecutor(), venda, cliente);
        finish();
    }

    private class NovaComanda extends AsyncTask<Object, Void, Boolean>{
        Dialog dialog;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Triggers the System.gc call on the UI thread before the server requests.
            publishProgress();
            Venda venda = (Venda)params[0];
            Cliente cliente = (Cliente)params[1];
            // The returned value is the new sale id; 0 means the comanda was not created.
            int resposta = ConexaoNew.novaComanda(LoginActivity.id_Entidade, venda.id_Funcionario,
                    venda.descricao, venda.vincularServicos, venda.id_Cliente, venda.id_Endereco, venda.id_Telefone, venda.embalar);
            if(resposta != 0){
                if(alterarNomeCliente){
                    ConexaoNew.setCliente(cliente.id, venda.descricao);
                }

                // Links the client and its address to the new sale.
                ConexaoNew.setClienteEnderecoVenda(resposta, cliente.id, cliente.id_endereco);

                Intent intent = new Intent(context, AdicionarProdutosActivity2.class);
                intent.putExtra("Id_Venda", resposta);
                intent.putExtra("Id_Mesa", 0);
                // DescricaoComanda receives the numeric sale id too, not the description text.
                intent.putExtra("DescricaoComanda", resposta);
                intent.putExtra("Embalar", venda.embalar);
                startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            System.gc();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            // Shows the error toast only when the server returned 0.
            if(!b){
                Toast.makeText(context, "Problema ao criar comanda", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class BuscaCliente extends AsyncTask<Object, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Object... params) {
            // Replaces the client with the one looked up for the notification id, off the UI
            // thread.
            cliente = ConexaoNew.getClienteNotificacao(ID);
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Boolean b) {

        }
    }
}
