/*
 * Shows the items noted on the add-products screen along with the current sale's client and
 * address, and sends those items to the server as part of the sale. onCreate starts two background
 * tasks: one builds the list adapter and the other loads the sale to fill the client and address
 * panels. Saving, from the button or the menu, runs the ItemSalvar task, which calls the static
 * ItemSalvar method to turn each noted item into an ItemVendaModel and post it with
 * ConexaoNew.inserirItens. On success the shared item list is cleared and both screens close; on
 * failure a dialog appears. State is shared through static fields of AdicionarProdutosActivity2
 * and LoginActivity.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.Adapters.AdapterListItensAnotados2;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.IdentificadoresItem;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.Entrega;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.IPT;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.IPTI;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.ItemVendaModel;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.Protocolos.Enviar.ImprimirPedidos;
import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class SalvarPedidoActivity extends AppCompatActivity {
    boolean embalou;
    private ListView ltv_itensAnotados;
    AdapterListItensAnotados2 adapter;
    Context context;
    FancyButton btn_salvarPedido;
    LinearLayout lnr_cliente, lnr_clienteEndereco, lnr_endereco;
    TextView txt_cliente, txt_endereco;
    ImageButton btn_imprimir;

    static {
        // Runs once when the class loads, before any layout is inflated, so vector drawables
        // referenced from resources can be used by the views below.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salvar_pedido);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toggle starts at true, so the first tap on the print button switches printing off
        // for every item.
        imprimirTodos = true;
        ltv_itensAnotados = (ListView) findViewById(R.id.rec_itensAnotados);
        btn_salvarPedido = (FancyButton) findViewById(R.id.btn_salvarPedido);

        lnr_cliente = (LinearLayout) findViewById(R.id.lnr_cliente);
        lnr_clienteEndereco = (LinearLayout) findViewById(R.id.lnr_clienteEndereco);
        lnr_endereco = (LinearLayout) findViewById(R.id.lnr_endereco);
        txt_cliente = (TextView) findViewById(R.id.txt_cliente);
        txt_endereco = (TextView) findViewById(R.id.txt_endereco);
        btn_imprimir = (ImageButton) findViewById(R.id.btn_imprimir);

        // Each task gets its own new single-thread executor, so the two run at the same time with
        // no set order between them.
        new ExibirItensAnotados().executeOnExecutor(Executors.newSingleThreadExecutor());
        new ObterDados().executeOnExecutor(Executors.newSingleThreadExecutor());
        btn_salvarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop repeated submissions while the save runs. Only the failure path
                // in ItemSalvar.onProgressUpdate turns it back on; on success the screen closes.
                btn_salvarPedido.setEnabled(false);
                new ItemSalvar().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });
        // The print toggle is shown only to users whose id_Funcao is 1; everyone else keeps the
        // items' existing Imprimir values.
        if (LoginActivity.fun.id_Funcao == 1) btn_imprimir.setVisibility(View.VISIBLE);
        else btn_imprimir.setVisibility(View.GONE);

        btn_imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the shared flag and copies it to the Imprimir field of every noted item,
                // overriding any per-item choice made before.
                imprimirTodos = !imprimirTodos;
                for (int i = 0; i < AdicionarProdutosActivity2.listaItens.size(); i++)
                    AdicionarProdutosActivity2.listaItens.get(i).Imprimir = imprimirTodos;
                if (imprimirTodos) btn_imprimir.setBackgroundResource(R.drawable.imprimir);
                else btn_imprimir.setBackgroundResource(R.drawable.naoimprimir);
                // Redraws the list so each row shows the new print state.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the sale on a worker thread, then calls publishProgress so the views are filled in
     * onProgressUpdate on the main thread; onPostExecute does nothing.
     */
    private class ObterDados extends AsyncTask<String, Void, Void> {
        Venda venda;
        @Override
        protected Void doInBackground(String... params) {
            venda = ConexaoNew.getVenda(AdicionarProdutosActivity2.id_Venda);
            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (venda != null) {
                // The client panel appears only when a client with a non-zero id is attached; a
                // zero id counts as no client.
                if (venda.cliente != null && venda.cliente.id != 0) {
                    txt_cliente.setText(venda.cliente.nome);
                    lnr_clienteEndereco.setVisibility(View.VISIBLE);
                    lnr_cliente.setVisibility(View.VISIBLE);
                }
                if (venda.endereco != null && venda.endereco.id_endereco != 0) {
                    // The shared container is made visible by either the client or the address, so
                    // it appears if at least one of them exists.
                    lnr_clienteEndereco.setVisibility(View.VISIBLE);
                    lnr_endereco.setVisibility(View.VISIBLE);
                    // Builds the address as "street, number - district", for example "Rua A, 12 -
                    // Centro".
                    txt_endereco.setText(venda.endereco.rua + ", " + venda.endereco.numero + " - " + venda.endereco.bairro);
                }
            }
        }
    }

    /**
     * Current state of the print toggle, initialised in onCreate and copied onto every item on
     * each tap.
     */
    boolean imprimirTodos;

    private class ItemSalvar extends AsyncTask<Void, Void, Boolean> {
        boolean salvou;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Adding THREAD_PRIORITY_MORE_FAVORABLE to the background level runs this work one
            // step above normal background priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
                    + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
            salvou = ItemSalvar(AdicionarProdutosActivity2.listaItens, true, AdicionarProdutosActivity2.id_Venda);
            // A failed save triggers publishProgress so the error dialog is built on the main
            // thread; the result also reaches onPostExecute, which acts only on true.
            if (!salvou) publishProgress();
            return salvou;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            alerta.setTitle("Sem conexão com a máquina servidor!");
            alerta.setMessage("Não foi possível salvar o pedido! Por favor verifique seu sinal de wifi");
            alerta.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            // Any exception from showing the dialog is swallowed; because the button is re-enabled
            // inside this block, it stays disabled if show throws.
            try {
                alerta.setCancelable(true);
                alerta.show();
                btn_salvarPedido.setEnabled(true);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On success this screen closes, the concluiu flag is set, and the add-products screen
            // referenced by telaAddProdutos is closed as well.
            if (aBoolean) {
                finish();
                AdicionarProdutosActivity2.concluiu = true;
                AdicionarProdutosActivity2.telaAddProdutos.finish();
                Toast.makeText(context, "Pedido realizado", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the sale's insert payload from listaItens and posts it. It returns false without
     * posting when VersaoServico is 0.0. It returns false early, without clearing the finalizing
     * flag, when the sale can't be loaded or has id 0. The insercao parameter is not read.
     */
    public static boolean ItemSalvar(ArrayList<IdentificadoresItem> listaItens, boolean insercao, int Id_Venda) {
        boolean salvou = false;
        Venda venda = new Venda();
        if (LoginActivity.VersaoServico != 0.0) {
            venda = ConexaoNew.getVenda(Id_Venda);

            if (venda == null || venda.id_Venda == 0) return false;
            venda.itensParaInserir = new ArrayList<>();
            // The insertion key comes from the add-products screen and travels with the batch of
            // items.
            venda.chaveDeInsercao = AdicionarProdutosActivity2.chaveInsercao;
            for (IdentificadoresItem item : listaItens) {
                ItemVendaModel itemVenda = new ItemVendaModel();
                itemVenda.segmento = item.NomeSegmento;
                itemVenda.personalizacao = item.Personalizacao;
                itemVenda.tamanho = item.NomeTamanho;
                itemVenda.funcionario = LoginActivity.fun.nome;
                itemVenda.bonus = false;
                itemVenda.entrega = new Entrega();
                itemVenda.entrega.id_funcionario = LoginActivity.fun.id_Funcionario;
                itemVenda.entrega.embalar = item.Embalar;
                itemVenda.entrega.observacao = item.Observacao;
                itemVenda.entrega.quantidade = item.quantidade;
                itemVenda.entrega.valor_embalagem = item.Valor_Embalagem;
                itemVenda.isRodizio = item.isrodizio;
                itemVenda.extras = new ArrayList<>();
                // Only selected extras are sent, each with quantity 1, and their prices are
                // summed. For example, selected extras of 2.0 and 3.5 give valor_extras 5.5, and
                // unselected extras are skipped.
                double valorExtras = 0;
                for (Extra extra : item.extras)
                    if (extra.selecionado) {
                        com.bratedex.tchef.titanchef.Objetos.Pedidos.Extra extraVenda = new com.bratedex.tchef.titanchef.Objetos.Pedidos.Extra();
                        extraVenda.id_extra = extra.id_extra;
                        extraVenda.quantidade = 1;
                        extraVenda.descricao = extra.descricao;
                        valorExtras += extra.valor;
                        extraVenda.valor_extra = extra.valor;
                        itemVenda.extras.add(extraVenda);
                    }
                itemVenda.valor_extras = valorExtras;
                itemVenda.id_bandeira = LoginActivity.id_Bandeira;
                itemVenda.id_sabor = 0;
                itemVenda.sabor = "";
                // A flavor is applied only when Id_Sabor is non-null and positive. If the
                // segment's print_terminologia is true, the flavor name replaces the segment name
                // and sabor becomes empty; otherwise the segment name is kept and sabor holds the
                // flavor.
                if (item.Id_Sabor != null && item.Id_Sabor > 0) {
                    itemVenda.id_sabor = item.Id_Sabor;
                    itemVenda.sabor = item.NomeSabor;
                    itemVenda.segmento = item.segmento.print_terminologia ? itemVenda.sabor : item.NomeSegmento;
                    itemVenda.sabor = item.segmento.print_terminologia ? "" : itemVenda.sabor;
                }
                itemVenda.imprimir = item.Imprimir;
                itemVenda.id_impressora = item.Id_Impressora;
                // The packaging value is added only when the item is packed. For example, valor 30
                // with Valor_Embalagem 2 and Embalar true gives 32. Extras are sent separately in
                // valor_extras and are not added here.
                itemVenda.valor_venda = item.valor + (item.Embalar ? item.Valor_Embalagem : 0);
                itemVenda.ptis = new ArrayList<>();
                // Reads the parallel arrays by the same index j, so descricaoSub,
                // produtosSelecionados, porcentagensItens and nomesProdutos must each be at least
                // as long as IdsProdutosTamanho.
                for (int j = 0; j < item.IdsProdutosTamanho.length; j++) {
                    IPT ipt = new IPT();
                    ipt.descricao = item.descricaoSub[j];
                    ipt.id_produto = item.produtosSelecionados[j];
                    ipt.porcentagem = item.porcentagensItens[j];
                    ipt.id_produto_tamanho = item.IdsProdutosTamanho[j];
                    ipt.produto = item.nomesProdutos[j];
                    ipt.iptis = new ArrayList<>();
                    for (int i = 0; i < item.pti.size(); i++) {
                        // An ingredient is sent only if it belongs to this product size and was
                        // either modified or added more than once. An untouched ingredient with
                        // quantidade_adicionada 2 is still sent, while one with 1 is left out.
                        if ((item.pti.get(i).modificado || item.pti.get(i).quantidade_adicionada > 1)
                                && item.pti.get(i).id_produto_tamanho == item.IdsProdutosTamanho[j]) {
                            IPTI ingrediente = new IPTI();
                            ingrediente.id_ingrediente = item.pti.get(i).id_ingrediente;
                            ingrediente.com_sem = item.pti.get(i).com_sem;
                            ingrediente.incluso = item.pti.get(i).incluso;
                            ingrediente.modificado = item.pti.get(i).modificado;
                            ingrediente.quantidade = item.pti.get(i).quantidade_adicionada;
                            ingrediente.quantidade_baixa = item.pti.get(i).quantidade_baixa;
                            ingrediente.obrigatorio = item.pti.get(i).obrigatorio;
                            ipt.iptis.add(ingrediente);
                        }
                    }
                    itemVenda.ptis.add(ipt);
                }
                venda.itensParaInserir.add(itemVenda);
            }
            salvou = ConexaoNew.inserirItens(venda);
        }
        // The sale's finalizing flag is cleared whether or not the insert succeeded, once past the
        // early return.
        ConexaoNew.setVendaFinalizando(Id_Venda, false);
        if (salvou) {
            // Clears the shared list after a successful insert so the same items are not sent
            // again.
            if (AdicionarProdutosActivity2.listaItens != null) {
                AdicionarProdutosActivity2.listaItens.clear();
            }
            return true;
        } else return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.salvar_pedido, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. The save action starts the same task as the button but does not
        // disable the button first.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_salvar:
                new ItemSalvar().executeOnExecutor(Executors.newSingleThreadExecutor());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only if the whole string parses as an int. For example, "12" gives true, while
     * "1.5", "" and null give false because parseInt throws NumberFormatException.
     */
    static boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Creates the adapter over the shared item list on a worker thread. The adapter is attached to
     * the ListView in onPostExecute, on the main thread; onProgressUpdate does nothing.
     */
    private class ExibirItensAnotados extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
                    + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
            adapter = new AdapterListItensAnotados2(AdicionarProdutosActivity2.listaItens, context);
            publishProgress();
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ltv_itensAnotados.setAdapter(adapter);

        }
    }

    public static void EnviarImpressaoPedidos(final ImprimirPedidos imprimir) {
    }

}
