/*
 * Runs the payment screen for one sale, whose id arrives in the intent extra "Id_Venda". onCreate
 * starts ObterDados, which loads the sale, shows its totals and then starts BuscaFormasPagamento.
 * That task fills the list of payment forms and wires the item clicks that open
 * exibeDialogPagamento. Each value entered is added to a form's valores, and atualizaValores then
 * recomputes recebido and restante and enables the finish button. The button runs EnviaPagamento,
 * and on success it starts SolicitarConta to print the bill and closes the screen. Each task runs
 * on its own new single-thread executor and shares the activity's fields.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torvotia.currencyedittext.CurrencyEditText;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterFormasPagamento;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Comanda;
import com.bratedex.tchef.titanchef.Objetos.FormaPagamento;
import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.Objetos.PagamentoVenda;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class PagamentoActivity extends AppCompatActivity {

    /**
     * Stays null until ObterDados has loaded it, and atualizaValores, the list click and
     * EnviaPagamento all read it.
     */
    Venda venda;
    PagamentoVenda pagamentoVenda;
    List<FormaPagamento> formasDePagamento;
    Context context;
    ListView ltv_formasPagamento;
    TextView txt_valorAPagar,txt_valorRecebido,txt_valorRestante,txt_restante_troco;
    int id_Venda;
    AlertDialog ad;
    AdapterFormasPagamento adapter;
    FancyButton btn_finalizarPagamento;
    BuscaFormasPagamento buscaFormasPagamento;
    DecimalFormat df;
    /**
     * recebido is the sale's valor_pago plus every value entered in any form. restante is what is
     * still owed, and it is 0 when the sale is overpaid. Both are set only by atualizaValores and
     * are read by the dialog's limit check and the list click.
     */
    double recebido,restante;
    SolicitarConta taskSolicitarConta;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra goes through toString, so it may be stored as a number or as numeric text; any
        // other text makes parseInt throw.
        id_Venda = Integer.parseInt(getIntent().getExtras().get("Id_Venda").toString());

        // Formats every amount with two decimals, so 12.5 is shown as 12.50.
        df = new DecimalFormat("0.00");

        pagamentoVenda = new PagamentoVenda();
        formasDePagamento= new ArrayList<>();

        context=this;
        ltv_formasPagamento=findViewById(R.id.ltv_formasPagamento);
        txt_valorAPagar=findViewById(R.id.txt_valorAPagar);
        txt_valorRecebido=findViewById(R.id.txt_valorRecebido);
        txt_valorRestante=findViewById(R.id.txt_valorRestante);
        txt_restante_troco = findViewById(R.id.txt_restante_troco);
        btn_finalizarPagamento = findViewById(R.id.btn_finalizarPagamento);
        // It stays disabled until atualizaValores finds recebido at least equal to the sale total.
        btn_finalizarPagamento.setEnabled(false);


        btn_finalizarPagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on click so the same payment can't be sent twice while the request
                // runs. EnviaPagamento enables it again after any status.
                btn_finalizarPagamento.setEnabled(false);
                new EnviaPagamento().executeOnExecutor(Executors.newSingleThreadExecutor());

            }
        });

        new ObterDados().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Rebuilds the totals from scratch on every call, so values counted on an earlier call are
     * never added twice. For example, with valor_pago 10, entries [20] and [15.5] and a total of
     * 40, recebido is 45.5, the change shown is 5.50, restante is 0 and the button is enabled.
     * With a total of 50, restante would be 4.50 and the button would stay disabled.
     */
    public void atualizaValores(){
        recebido=venda.valor_pago;
        // Before the adapter exists this keeps the field list. After that it reads the adapter's
        // list, which may have been changed through its listener.
        formasDePagamento = adapter==null?formasDePagamento:adapter.getFormas();

        // A form whose valores arrived null has nothing entered yet.
        for (int i = 0; i < formasDePagamento.size() ; i++){
            for (int j = 0; formasDePagamento.get(i).valores != null && j < formasDePagamento.get(i).valores.size(); j++){
                recebido+=formasDePagamento.get(i).valores.get(j);
            }
        }

        txt_valorAPagar.setText("R$ "+df.format(venda.valor_total));
        txt_valorRecebido.setText("R$ "+df.format(recebido));


        restante = venda.valor_total;
        if(recebido > restante){
            txt_restante_troco.setText("Troco:");
            txt_valorRestante.setTextColor(getResources().getColor(R.color.valor));
            txt_valorRestante.setText("R$ "+df.format(recebido-venda.valor_total));
            restante = 0.0;
        }else{
            txt_restante_troco.setText("Restante:");
            txt_valorRestante.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            restante -= recebido;
            txt_valorRestante.setText("R$ "+df.format(restante));
        }
        // An exact match counts as complete: 40 received on a total of 40 enables the button.
        btn_finalizarPagamento.setEnabled(recebido>=venda.valor_total);
    }

    public void exibeDialogPagamento(final FormaPagamento forma){


        LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.insere_pagamento, null);

        TextView txtDescricao = v.findViewById(R.id.txt_descricaoPagamento);
        final CurrencyEditText edt_valorpagamento = v.findViewById(R.id.edt_valorpagamento);
        txtDescricao.setText(forma.descricao);

        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText("Pagamento")
                .setCustomView(v)
                .setConfirmText("OK")
                .setCancelText("Cancelar")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        ((InputMethodManager)PagamentoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt_valorpagamento.getWindowToken(), 0);
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // getRawValue is in cents, so a raw value of 1234 becomes 12.34.
                        Double valor = edt_valorpagamento.getRawValue() / 100.0;
                        // A zero entry is ignored and the dialog just closes.
                        if (valor > 0.0) {
                            // Forms without alimenta_pagamento are capped at what is still owed.
                            // With restante at 20, entering 25 is rejected. Forms with the flag
                            // may go past the total, and the excess is shown as change.
                            if (!forma.alimenta_pagamento && valor > restante) {
                                Toast.makeText(context, "Valor execede o limite de " + restante, Toast.LENGTH_LONG).show();
                            } else {
                                // The list is created on first use, which matches the null check
                                // in atualizaValores.
                                if (forma.valores == null) forma.valores = new ArrayList<>();
                                forma.valores.add(valor);
                                // adapter is set here, because this dialog is opened only from the
                                // list click that is wired after the adapter is built.
                                adapter.notifyDataSetChanged();
                                atualizaValores();
                            }
                        }

                        // The dialog closes whether the value was added, refused or zero.
                        dialog.cancel();
                        ((InputMethodManager)PagamentoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt_valorpagamento.getWindowToken(), 0);
                    }
                })
        .show();

        // Gives the field focus and forces the keyboard open. Both buttons hide it again.
        edt_valorpagamento.requestFocus();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ação do botão para voltar
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the print request from the logged-in employee and the entity IP held in
     * LoginActivity's static fields. It is called from SolicitarConta.doInBackground, so the
     * network call stays off the UI thread.
     */
    public void SolicitarConta(int idVenda, int idImpressora, String recado){

        Comanda comanda = new Comanda();
        comanda.id_Funcionario = LoginActivity.fun.id_Funcionario;
        comanda.id_Impressora = idImpressora;
        comanda.id_Venda = idVenda;
        comanda.recado = recado;
        comanda.funcionario = LoginActivity.fun.nome;
        comanda.ip = LoginActivity.IP_Entidade;

        ConexaoNew.imprimirComanda(comanda);
    }

    /**
     * Shares its name with the outer method. The call in doInBackground therefore reaches the
     * outer SolicitarConta(int, int, String).
     */
    private class SolicitarConta extends AsyncTask<String, Void, Void> {

        Integer id_venda;
        ArrayList<String> ids, descricoes, imagens;
        String rec = "";
        List<Impressora> impressoras;

        @Override
        protected Void doInBackground(String... strings) {

            impressoras = new ArrayList<>();
            ids = new ArrayList<>();
            descricoes = new ArrayList<>();
            imagens = new ArrayList<>();

            // strings[0] is the sale id. An optional second argument is the message, which
            // otherwise stays "".
            id_venda = Integer.parseInt(strings[0]);

            if(strings.length==2){
                rec=strings[1];
            }

            // Só imprime quando há exatamente uma impressora configurada
            if(LoginActivity.IdsImpressoras.size() == 1){
                SolicitarConta(id_venda, LoginActivity.IdsImpressoras.get(0), rec);
                // Raises the toast on the UI thread only when a print was actually requested.
                publishProgress();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Toast.makeText(context,"Imprimindo conta...",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            System.gc();
        }
    }

    private class BuscaFormasPagamento extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... integers) {
            // Replaces the shared list on the background thread, before any adapter is built from
            // it.
            formasDePagamento = ConexaoNew.getFormasDePagamento();

            // A sale with no client (id 0 or less) drops every form marked need_cliente. The loop
            // walks backwards so that each removal doesn't shift entries not yet checked.
            if(venda.id_Cliente<=0){
                for (int i = formasDePagamento.size()-1; i >=0 ; i--) {
                    if(formasDePagamento.get(i).need_cliente){
                        formasDePagamento.remove(i);
                    }
                }
            }

            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Built in onProgressUpdate because the adapter and the ListView must be touched on
            // the UI thread.
            adapter = new AdapterFormasPagamento(context,formasDePagamento);

            adapter.setAlteracaoListener(new AdapterFormasPagamento.AlteracaoListener() {
                @Override
                public void alterou() {
                    atualizaValores();
                }
            });

            ltv_formasPagamento.setAdapter(adapter);

            ltv_formasPagamento.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Forms with alimenta_pagamento always open the dialog. Other forms open it
                    // only while less than the total has been received.
                    if(formasDePagamento.get(position).alimenta_pagamento || recebido<venda.valor_total) {
                        exibeDialogPagamento(formasDePagamento.get(position));
                    }else{
                        Toast.makeText(context,"O valor de pagamento já está completo",Toast.LENGTH_LONG).show();

                    }
                }
            });

        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    private class EnviaPagamento extends AsyncTask<String, Void, Void> {

        int status;

        @Override
        protected Void doInBackground(String... strings) {
            // Sends the same form objects the adapter edits, together with the values entered in
            // them.
            pagamentoVenda.formas_pagamento = formasDePagamento;
            pagamentoVenda.id_funcionario = LoginActivity.fun.id_Funcionario;
            pagamentoVenda.pagamento_final = true;
            pagamentoVenda.valor_total = venda.valor_total;
            pagamentoVenda.valor_pago = recebido;
            pagamentoVenda.id_venda = venda.id_Venda;

            // 1 means success, -1 means the sale was changed from another terminal and -2 means
            // the payment failed. Any other value shows no message.
            status=ConexaoNew.inserePagamentos(pagamentoVenda);

            publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            switch (status){
                case 1:{
                    Toast.makeText(context,"Pagamento realizado com sucesso!",Toast.LENGTH_LONG).show();
                    taskSolicitarConta = new SolicitarConta();
                    // Passes only the sale id, so the print request goes out with an empty
                    // message.
                    taskSolicitarConta.executeOnExecutor(Executors.newSingleThreadExecutor(), ""+venda.id_Venda);
                    // The activity finishes right after the print task starts. That task still
                    // uses context for its toast.
                    finish();
                    break;
                }

                case -1:{
                    Toast.makeText(context,"Pagamento não realizado! Esta venda sofreu alteração de um terminal externo.",Toast.LENGTH_LONG).show();
                    break;
                }

                case -2:{
                    Toast.makeText(context,"Pagamento não realizado!",Toast.LENGTH_LONG).show();
                    break;
                }
            }

            btn_finalizarPagamento.setEnabled(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    private class ObterDados extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            // If this is null, nothing is shown and onPostExecute stops the chain, so the payment
            // forms are never loaded.
            venda=ConexaoNew.getVenda(id_Venda);
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if(venda!=null){

                atualizaValores();

                setTitle("Pagamento - "+venda.descricao);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Started only after the sale is loaded, and only when it was found, because the filter
            // reads venda.id_Cliente.
            if (venda == null)
                return;
            buscaFormasPagamento = new BuscaFormasPagamento();
            buscaFormasPagamento.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

}
