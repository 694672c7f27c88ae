/*
 * Lets the user act on one item already in a sale in three ways: order more of it, transfer part
 * of it to another open sale, or remove part of it. setInformacoes must run before the view is
 * created, because onCreateView and the loading task read the sale, item and quantity values it
 * stores. The bottom navigation sets which action is active and shows its panel, and the confirm
 * button starts the matching background task. When the view is built, CarregaInformacoes fills the
 * destination spinner and sets the quantity ranges. Each action task refreshes the hosting
 * DetalhesActivity and closes the fragment on success, or re-enables the confirm button and shows
 * a message on failure.
 */
package com.bratedex.tchef.titanchef.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.DetalhesActivity;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Entrega;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Screen state lives in plain fields, filled by setInformacoes and onCreateView, and the nested
 * tasks read these fields directly rather than taking them as parameters.
 */
public class OpcoesItemFragment extends Fragment {
    TextView txt_imprimir;
    EditText edt_observacaoCozinha;
    /**
     * The sale that holds the item now: the source for a transfer or removal, the target of a new
     * order, and the one sale left out of the destination list.
     */
    int id_vendaAntiga;
    int id_produto_tamanho;
    int id_item;
    /**
     * The item's current quantity. Cast to int, it becomes the upper bound for transfer and
     * removal, so 2.5 allows at most 2.
     */
    double quantidadeTotal;
    String descricaoVenda;
    String descricaoProduto;
    TextView txt_descricao;
    ImageView img_vendaAntiga;
    Spinner spn_vendasAbertas;
    FancyButton btn_cancelar,btn_confirmar;
    LinearLayout lnr_fundo,lnr_fundo2;
    TextView txt_venda_origem,txt_tipo,txt_maximo,txt_maximoRemover;
    ElegantNumberButton num_quantidadeTransferir,num_quantidadeAdicionar,num_quantidadeRemover;
    BottomNavigationView nav_opcoes_item;
    LinearLayout lnr_adicionar,lnr_transferir,lnr_remover;
    CheckBox ckb_imprimir,ckb_embalar;
    /**
     * Runs parallel to the spinner labels: index 0 holds 0 for the "Selecione" placeholder, and
     * each later index holds the id of the sale whose label sits at the same position.
     */
    ArrayList<Integer> idsVendasSpinner;
    /**
     * The action the confirm button runs; it is changed only by the tab listener and the default
     * set at the end of onCreateView.
     */
    acaoSelecionada acao;
    ArrayList<Venda> vendas;
    Context context;

    public OpcoesItemFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fresh, empty id list, so the ids loaded later by CarregaInformacoes start from
     * index 0.
     */
    public void setInformacoes(int id_vendaAntiga,int id_item,int id_produto_tamanho,double quantidade,String descricaoVenda,String descricaoProduto,Context context){
        this.id_vendaAntiga = id_vendaAntiga;
        this.id_item = id_item;
        this.id_produto_tamanho = id_produto_tamanho;
        this.quantidadeTotal = quantidade;
        this.descricaoVenda = descricaoVenda;
        this.descricaoProduto = descricaoProduto;
        this.context = context;

        idsVendasSpinner = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_opcoes_item, container, false);
        txt_descricao = rootView.findViewById(R.id.txt_descricao);
        img_vendaAntiga = rootView.findViewById(R.id.img_vendaAntiga);
        spn_vendasAbertas = rootView.findViewById(R.id.spn_vendasAbertas);
        btn_cancelar = rootView.findViewById(R.id.btn_cancelar);
        btn_confirmar = rootView.findViewById(R.id.btn_confirmar);
        lnr_fundo = rootView.findViewById(R.id.lnr_fundo);
        lnr_fundo2 = rootView.findViewById(R.id.lnr_fundo2);
        txt_venda_origem = rootView.findViewById(R.id.txt_venda_origem);
        num_quantidadeTransferir = rootView.findViewById(R.id.num_quantidadeTransferir);
        num_quantidadeAdicionar = rootView.findViewById(R.id.num_quantidadeAdicionar);
        num_quantidadeRemover = rootView.findViewById(R.id.num_quantidadeRemover);
        nav_opcoes_item = rootView.findViewById(R.id.nav_opcoes_item);
        lnr_adicionar = rootView.findViewById(R.id.lnr_adicionar);
        lnr_transferir = rootView.findViewById(R.id.lnr_transferir);
        lnr_remover = rootView.findViewById(R.id.lnr_remover);
        txt_tipo = rootView.findViewById(R.id.txt_tipo);
        txt_maximo = rootView.findViewById(R.id.txt_maximo);
        txt_maximoRemover = rootView.findViewById(R.id.txt_maximoRemover);
        edt_observacaoCozinha = rootView.findViewById(R.id.edt_observacaoCozinha);
        ckb_embalar = rootView.findViewById(R.id.ckb_embalar);
        ckb_imprimir = rootView.findViewById(R.id.ckb_imprimir);
        txt_imprimir = rootView.findViewById(R.id.txt_imprimir);

        txt_descricao.setText(descricaoProduto);
        txt_venda_origem.setText(descricaoVenda);
        // The add quantity starts at 1. The transfer and remove counters are set to 1 only once
        // the loading task reaches the UI thread.
        num_quantidadeAdicionar.setNumber("1");

        // Printing starts checked. For users who are not role 1 the box is hidden and stays
        // checked, so their orders always carry the typed observation.
        ckb_imprimir.setChecked(true);
        if (LoginActivity.fun.id_Funcao == 1){ //só a função 1 pode solicitar para não imprimir
            ckb_imprimir.setVisibility(View.VISIBLE);
            txt_imprimir.setVisibility(View.VISIBLE);
        }
        else {
            ckb_imprimir.setVisibility(View.GONE);
            txt_imprimir.setVisibility(View.GONE);
        }

        // Cancel and a tap on the outer background both close the fragment through the activity's
        // back handling.
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start a second task. Every failure path
                // enables it again, and success leaves the screen.
                btn_confirmar.setEnabled(false);
                switch (acao){
                    case ADICIONAR:
                        // The parameters are the item id and the parsed quantity. RealizarPedido
                        // reads only index 1, the quantity.
                        new RealizarPedido().executeOnExecutor(Executors.newSingleThreadExecutor(), new Integer[]{id_item, Integer.parseInt(num_quantidadeAdicionar.getNumber())});
                        break;
                    case TRANSFERIR:
                        // Position 0 is the placeholder. Checking it here on the UI thread means
                        // no transfer task starts without a destination.
                        if(spn_vendasAbertas.getSelectedItemPosition() == 0){
                            Toast.makeText(getContext(), "Selecione uma venda de destino primeiro!", Toast.LENGTH_LONG).show();
                            btn_confirmar.setEnabled(true);
                            return;
                        }

                        new TransfereItem().executeOnExecutor(Executors.newSingleThreadExecutor(), new Integer[]{});
                        break;
                    case REMOVER:
                        new RemoverItem().executeOnExecutor(Executors.newSingleThreadExecutor(), new Integer[]{});
                        break;
                }
            }
        });

        lnr_fundo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // consome o clique para não fechar ao tocar no conteúdo
        lnr_fundo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each accepted tab sets acao and shows only its own panel. A refused tab clicks the add
        // tab instead, so acao never stays on an action the user may not run.
        nav_opcoes_item.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                // The view of the add tab, used to fall back to adding whenever transfer or
                // removal is refused.
                View abaAdicionar = nav_opcoes_item.findViewById(R.id.nav_adicionar);

                if (id == R.id.nav_adicionar) {
                    acao = acaoSelecionada.ADICIONAR;
                    lnr_adicionar.setVisibility(View.VISIBLE);
                    lnr_transferir.setVisibility(View.GONE);
                    lnr_remover.setVisibility(View.GONE);
                    txt_tipo.setText("Novo pedido");
                }
                if (id == R.id.nav_transferir) {
                    // Transfer is allowed for role 1, or for users whose transferirItem flag is
                    // set, and only when the service version is at least 1.3.
                    if (LoginActivity.fun != null && (LoginActivity.fun.id_Funcao == 1 || LoginActivity.fun.transferirItem)) {
                        if (LoginActivity.VersaoServico < 1.3){
                            Toast.makeText(context, "Solicite a atualização do sistema para utilizar essa opção", Toast.LENGTH_LONG).show();
                            abaAdicionar.performClick();
                            return true;
                        }
                        acao = acaoSelecionada.TRANSFERIR;
                        lnr_adicionar.setVisibility(View.GONE);
                        lnr_transferir.setVisibility(View.VISIBLE);
                        lnr_remover.setVisibility(View.GONE);
                        txt_tipo.setText("Transferir item");
                    } else {
                        Toast.makeText(context, "Usuário não autorizado a realizar transferencias de itens", Toast.LENGTH_LONG).show();
                        abaAdicionar.performClick();
                    }
                }
                if (id == R.id.nav_remover) {
                    // Removal follows the same rule as transfer, using the removerItem flag
                    // instead.
                    if (LoginActivity.fun != null && (LoginActivity.fun.id_Funcao == 1 || LoginActivity.fun.removerItem)) {
                        if (LoginActivity.VersaoServico < 1.3){
                            Toast.makeText(context, "Solicite a atualização do sistema para utilizar essa opção", Toast.LENGTH_LONG).show();
                            abaAdicionar.performClick();
                            return true;
                        }
                        acao = acaoSelecionada.REMOVER;
                        lnr_adicionar.setVisibility(View.GONE);
                        lnr_transferir.setVisibility(View.GONE);
                        lnr_remover.setVisibility(View.VISIBLE);
                        txt_tipo.setText("Remover pedido");
                    } else {
                        Toast.makeText(context, "Usuário não autorizado a remover pedidos", Toast.LENGTH_LONG).show();
                        abaAdicionar.performClick();
                    }
                }
                return true;
            }
        });

        // Tabs are hidden only when the service is older than 1.3 or the user is not role 1, and
        // then only by the user's own flags. A tab that stays visible can still be refused by the
        // listener above.
        if (LoginActivity.VersaoServico < 1.3 || (LoginActivity.fun != null && LoginActivity.fun.id_Funcao != 1)) {
            View transferir = nav_opcoes_item.findViewById(R.id.nav_transferir);
            View remover =  nav_opcoes_item.findViewById(R.id.nav_remover);
            if (!LoginActivity.fun.removerItem) remover.setVisibility(View.GONE);
            if (!LoginActivity.fun.transferirItem) transferir.setVisibility(View.GONE);

        }

        // Starts on adding to match the default panel. The sale list loads on its own
        // single-thread executor.
        acao = acaoSelecionada.ADICIONAR;
        new CarregaInformacoes().executeOnExecutor(Executors.newSingleThreadExecutor(),new Integer[]{});
        return rootView;
    }

    /**
     * Moves the chosen quantity of the item from the current sale to the sale picked in the
     * spinner.
     */
    private class TransfereItem extends AsyncTask<Integer,Void,Boolean>{
        int id_vendaNova = 0;
        String quantidade = "";

        @Override
        protected Boolean doInBackground(Integer... integers) {
            publishProgress();

            // The quantity is passed to the connection call as the counter's text, not as a
            // number.
            quantidade = num_quantidadeTransferir.getNumber();
            if(spn_vendasAbertas.getSelectedItemPosition() != 0){
                id_vendaNova = idsVendasSpinner.get(spn_vendasAbertas.getSelectedItemPosition());
            }
            // An id of 0 means no real sale was picked, which leads to the failure message.
            if(id_vendaNova == 0)return false;

            try{
                // Any exception counts as a failed transfer. The employee's name is sent with the
                // request.
                return ConexaoNew.transferirItem(id_vendaAntiga,id_item,id_produto_tamanho,quantidade,id_vendaNova,LoginActivity.fun.nome);
            }  catch (Exception e){
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                // If the fragment has lost its activity, nothing is shown or refreshed. Otherwise
                // the host is cast to DetalhesActivity and reloaded before the fragment closes.
                if (getActivity() == null) return;
                Toast.makeText(getContext(),"Transferência de produto realizada!",Toast.LENGTH_LONG).show();
                ((DetalhesActivity)getActivity()).carregarInfo();
                getActivity().onBackPressed();
            }
            else{
                Toast.makeText(getContext(),"Ocorreu um problema! Transferência não realizada!",Toast.LENGTH_LONG).show();
                btn_confirmar.setEnabled(true);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Builds the destination list from open sales and applies the quantity limits once the data is
     * ready.
     */
    private class CarregaInformacoes extends AsyncTask<Integer,Void,Boolean>{
        ArrayList<String> descricoes = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Integer... integers) {
            // Table sales with status 1 are fetched first. A null result is replaced by an empty
            // list so the counter sales can be appended, and a failed counter fetch is ignored,
            // which leaves only tables.
            vendas = ConexaoNew.getVendasStatusTipo(1,"MESA");
            if (vendas == null) {
                vendas = new ArrayList<>();
            }

            try {
                vendas.addAll(ConexaoNew.getVendasStatusTipo(1, "COMANDA"));
            } catch (Exception e) {
            }

            // The placeholder goes into both lists at index 0, which keeps labels and ids aligned.
            descricoes.add("Selecione");
            idsVendasSpinner.add(0);

            // Label building and widget setup happen in onProgressUpdate on the UI thread.
            // onPostExecute has nothing left to do.
            publishProgress();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

            if(vendas != null) {
                for (int v = 0; v < vendas.size(); v++) {
                    // The item's own sale is skipped as a destination. Its ambient image is loaded
                    // into img_vendaAntiga instead.
                    if(vendas.get(v).id_Venda != id_vendaAntiga){
                        // Table labels read "nº<id_Mesa> - <descricaoMesa>", plus " - <acessorio>"
                        // when that is non-empty; for example, table 5 "Varanda" with no accessory
                        // gives "nº5 - Varanda". Other sales read "C - <numero_contador>
                        // (<descricao>)".
                        if (vendas.get(v).tipo_venda.equals("MESA")) {
                            descricoes.add("nº" + vendas.get(v).id_Mesa + " - " + vendas.get(v).descricaoMesa + (vendas.get(v).acessorio != null && vendas.get(v).acessorio.length() > 0 ? " - " + vendas.get(v).acessorio : ""));
                        } else {
                            descricoes.add("C - " + vendas.get(v).numero_contador + " (" + vendas.get(v).descricao + ")");
                        }
                        // An id is added only for listed sales, so each spinner position matches
                        // its id.
                        idsVendasSpinner.add(vendas.get(v).id_Venda);
                    }
                    else {
                        new CarregarImagem().executeOnExecutor(Executors.newSingleThreadExecutor(), vendas.get(v).id_imagem_ambiente, img_vendaAntiga,null);
                    }
                }
            }

            num_quantidadeTransferir.setNumber("1");
            num_quantidadeRemover.setNumber("1");
            // Transfer and removal are limited to between 1 and the item's whole quantity.
            num_quantidadeTransferir.setRange(1,(int)quantidadeTotal);
            num_quantidadeRemover.setRange(1,(int)quantidadeTotal);
            // Whole quantities are shown without decimals: 3.0 shows as "3" and 2.5 as "2.5".
            txt_maximo.setText(quantidadeTotal%1 == 0 ? (int)quantidadeTotal+"" : "" + quantidadeTotal);
            txt_maximoRemover.setText(quantidadeTotal%1 == 0 ? (int)quantidadeTotal+"" : "" + quantidadeTotal);
            // Adding is capped at 20 per order, whatever the current quantity.
            num_quantidadeAdicionar.setRange(1,20);

            // The adapter is set only after every label has been added.
            spn_vendasAbertas.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,descricoes));
        }
    }

    /**
     * Removes the chosen quantity of the item from its sale.
     */
    private class RemoverItem extends AsyncTask<Integer,Void,Void>{
        boolean removeu;

        @Override
        protected Void doInBackground(Integer... integers) {
            try {
                // On services older than 1.3 the call is skipped and removeu stays false, so the
                // failure message is shown.
                if (LoginActivity.VersaoServico >= 1.3)
                    removeu = ConexaoNew.removerItem(id_vendaAntiga, id_item, num_quantidadeRemover.getNumber(), LoginActivity.fun.id_Funcionario, descricaoProduto);
            } catch (Exception e){
                removeu = false;
            }

            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (removeu){
                if (getActivity() == null) return;
                Toast.makeText(getContext(),"Produto removido",Toast.LENGTH_LONG).show();
                ((DetalhesActivity)getActivity()).carregarInfo();
                getActivity().onBackPressed();
            }else {
                btn_confirmar.setEnabled(true);
                Toast.makeText(context, "Ocoreeu um problema! Produto não removido", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Places a new order for more of the same item in the same sale.
     */
    private class RealizarPedido extends AsyncTask<Integer,Void,Void> {
        boolean realizado;
        boolean ativo;
        String observacao;

        @Override
        protected Void doInBackground(Integer... integers) {
            ativo = false;
            Entrega entrega = new Entrega();
            entrega.data_entrega = "now";
            entrega.id_Item = id_item;
            entrega.id_Venda = id_vendaAntiga;
            entrega.cancelado = false;
            entrega.quantidade = integers[1];
            entrega.id_Funcionario = LoginActivity.fun.id_Funcionario;
            entrega.Embalar = ckb_embalar.isChecked();

            // "XI" indica pedido sem impressão
            observacao = ckb_imprimir.isChecked() ? edt_observacaoCozinha.getText().toString() : "XI";

            // The item's product size must still be in the loaded list. If it is not, ativo stays
            // false, no server call is made and the inactive-product message is shown.
            for (int p = 0; p < LoginActivity.ProdutosTamanho.size(); p++) {
                if (id_produto_tamanho == LoginActivity.ProdutosTamanho.get(p).id_produto_tamanho) {
                    ativo = true;
                    break;
                }
            }

            if(!ativo){
                publishProgress();
                return null;
            }

            // The sale is marked as not finalizing before the order is sent.
            ConexaoNew.setVendaFinalizando(id_vendaAntiga, false);

            // Services at version 1.3 or later also receive the packing flag and the observation.
            // Any non-zero result counts as success.
            if ((LoginActivity.VersaoServico >= 1.3
                    ? ConexaoNew.novoPedidoItem(id_vendaAntiga, id_item, LoginActivity.fun.id_Funcionario, integers[1], ckb_embalar.isChecked(), observacao)
                    : ConexaoNew.novoPedidoItem(id_vendaAntiga, id_item, LoginActivity.fun.id_Funcionario, integers[1])) != 0) {
                realizado = true;
            }

            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void v) {
            // The failure message depends on ativo, which separates a server problem from a
            // product no longer on the menu.
            if (realizado) {
                if (getActivity() == null) return;
                Toast.makeText(getContext(), "Pedido realizado", Toast.LENGTH_LONG).show();
                ((DetalhesActivity)getActivity()).carregarInfo();
                getActivity().onBackPressed();
            }
            else {
                btn_confirmar.setEnabled(true);
                if (ativo)
                    Toast.makeText(context, "Houve um problema ao realizar o pedido", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "Pedido não realizado. O produto foi inativado nesse cardápio!", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * The three actions the tabs can select and the confirm button dispatches on.
     */
    enum acaoSelecionada{ADICIONAR,REMOVER,TRANSFERIR}
}
