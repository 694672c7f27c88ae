/*
 * Lets staff send one chosen product size to several open table sales at once. onCreate resolves
 * the product size, product and segment through LoginActivity lookups. It then starts an image
 * load, a five-second Reload loop and an AtualizarLista fetch, and each fetch loads open table
 * sales, merges rows of the same sale and feeds them to MesasPassadorAdapter. Once the adapter
 * reports a selection the order button is enabled. RealizarPedido then builds one item per
 * selected sale and saves each through SalvaPedido, while pedidoRealizado and pedidoFalha collect
 * the labels of successful and failed saves for the closing toasts.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Activitys.SalvarPedidoActivity;
import com.bratedex.tchef.titanchef.Adapters.MesasPassadorAdapter;
import com.bratedex.tchef.titanchef.ClassesEspeciais.Utils;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.IdentificadoresItem;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanho;
import com.bratedex.tchef.titanchef.Objetos.Segmento;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class PassadorActivity extends AppCompatActivity {
    /**
     * Key of the product size being ordered; it goes into each saved item's IdsProdutosTamanho and
     * is passed to the adapter.
     */
    int id_produto_tamanho;
    ProdutoTamanho produtoTamanho;
    Produto produto;
    Segmento segmento;
    /**
     * Latest merged list of open table sales, replaced by each AtualizarLista run and reused when
     * the screen resets after an order.
     */
    ArrayList<Venda> mesas;
    ArrayList<Venda> comandas;
    ArrayList<IdentificadoresItem> listaItens;

    MesasPassadorAdapter adapter;

    Context context;
    /**
     * Reload checks this flag on every pass.
     */
    boolean telaAberta;

    RecyclerView rec_mesas;
    TextView txt_descricaoProduto;
    TextView txt_quantidadePeso;
    TextView txt_selecionados;
    ElegantNumberButton num_quantidade;
    MaskedEditText edt_quantidadeBalanca;
    ImageView img_produto;
    FancyButton btn_realizarPedido;

    AtualizarLista taskAtualizarLista;
    Reload taskReload;
    CarregarImagem taskCarregaImagem;

    /**
     * Comma-separated labels of sales whose save succeeded or failed; RealizarPedido empties them
     * before each order and SalvaPedido appends to them.
     */
    String pedidoRealizado;
    String pedidoFalha;

    /**
     * When true the quantity is a whole count from num_quantidade, otherwise a weight typed into
     * edt_quantidadeBalanca; onCreate hides the control that does not apply.
     */
    boolean favorito;

    /**
     * Parsed in the button handler just before RealizarPedido starts, and read by that task for
     * every item it builds.
     */
    Double quantidade;

    /**
     * Chooses which list AtualizarLista fetches and shows; onCreate sets it to MESAS.
     */
    tipoSelecionado tipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passador);

        id_produto_tamanho = Integer.parseInt(getIntent().getExtras().get("id_produto_tamanho").toString());
        favorito = Boolean.parseBoolean(getIntent().getExtras().get("favorito").toString());
        // Each lookup uses an id taken from the object found in the previous step, so these three
        // calls must run in this order.
        produtoTamanho = LoginActivity.obterPT(id_produto_tamanho);
        produto = LoginActivity.getProduto(produtoTamanho.id_produto);
        segmento = LoginActivity.getSegmento(produto.id_segmento);

        context = this;
        rec_mesas = (RecyclerView)findViewById(R.id.rec_mesas);
        txt_descricaoProduto=(TextView)findViewById(R.id.txt_descricaoProduto);
        txt_quantidadePeso=(TextView)findViewById(R.id.txt_quantidadePeso);
        txt_selecionados=(TextView)findViewById(R.id.txt_selecionados);
        num_quantidade=(ElegantNumberButton)findViewById(R.id.num_quantidade);
        img_produto=(ImageView) findViewById(R.id.img_produto);
        btn_realizarPedido=(FancyButton)findViewById(R.id.btn_realizarPedido);
        edt_quantidadeBalanca=(MaskedEditText)findViewById(R.id.edt_quantidadeBalanca);

        // The grid width comes from the screen size class, see getColunasResolucaoProdutos.
        rec_mesas.setLayoutManager(new GridLayoutManager(context , getColunasResolucaoProdutos()));
        this.telaAberta = true;

        // Counts are limited to 1 through 20 in the number button.
        num_quantidade.setRange(1,20);
        if(favorito){
            txt_quantidadePeso.setText("Quantidade");
            edt_quantidadeBalanca.setVisibility(View.GONE);
        }else{
            txt_quantidadePeso.setText("Peso");
            num_quantidade.setVisibility(View.GONE);
        }

        tipo = tipoSelecionado.MESAS;

        txt_descricaoProduto.setText(produtoTamanho.descricaoProduto + " - " + produtoTamanho.descricao);

        taskCarregaImagem = new CarregarImagem();
        taskCarregaImagem.executeOnExecutor(Executors.newSingleThreadExecutor(), produto.id_imagem, img_produto, null);

        taskReload = new Reload();
        taskReload.executeOnExecutor(Executors.newSingleThreadExecutor());

        taskAtualizarLista = new AtualizarLista();
        taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());

        // Stays disabled until the adapter's listener sees at least one selected sale.
        btn_realizarPedido.setEnabled(false);

        btn_realizarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Text that is not a number makes parseDouble throw and lands in the catch
                    // below, which shows the same message as a zero or negative value.
                    quantidade = Double.parseDouble(favorito ? num_quantidade.getNumber() : edt_quantidadeBalanca.getText().toString());
                    if (quantidade <= 0) {
                        Toast.makeText(context, "Item não inserido! Verifique a quantidade e tente novamente!", Toast.LENGTH_LONG).show();
                    } else {
                        new RealizarPedido().executeOnExecutor(Executors.newSingleThreadExecutor());
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "Item não inserido! Verifique a quantidade e tente novamente!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Ends the Reload loop.
        telaAberta = false;
        super.onDestroy();
    }

    /**
     * Masks screenLayout down to its size bits; large and extra-large screens get 4 columns, while
     * every other size, including undefined, gets 3.
     */
    private int getColunasResolucaoProdutos() {
        int screenLayout =  getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        switch(screenLayout){
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE: return 4;
            default: return 3;
        }
    }

    /**
     * Saves one item list into one sale. Arguments are positional: index 0 is the item list, 1 the
     * packaging flag, 2 the sale id and 3 the label reported back in the toast.
     */
    private class SalvaPedido extends AsyncTask<Object , Integer , Boolean> {

        String acessorio;
        @Override
        protected Boolean doInBackground(Object... objects) {


            acessorio = (String) objects[3];
            // A new random 20-character key is stored in this static field before each save.
            AdicionarProdutosActivity2.chaveInsercao = Utils.getRandomString(20);
            return SalvarPedidoActivity.ItemSalvar((ArrayList<IdentificadoresItem>) objects[0], (Boolean) objects[1], (Integer) objects[2]);
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {

        }

        @Override
        protected void onPostExecute(Boolean salvou) {
            // Each label is appended with a trailing ", " that RealizarPedido's onPostExecute
            // strips.
            if(salvou){
                pedidoRealizado = pedidoRealizado + acessorio + ", ";
            }
            else{
                pedidoFalha = pedidoFalha + acessorio + ", ";
            }
        }
    }

    /**
     * Runs the whole order for the sales currently selected in the adapter, one sale at a time.
     */
    private class RealizarPedido extends AsyncTask<Object , Integer , Boolean> {

        @Override
        protected Boolean doInBackground(Object... objects) {
            // Disables the order button on the UI thread before any save starts, which blocks
            // further taps while the order runs.
            publishProgress();

            ArrayList<Venda> selecionadas = adapter.getSelecionadas();
            Boolean embalar =false;
            pedidoRealizado = "";
            pedidoFalha = "";
            for (int i = 0; i < selecionadas.size(); i++ ) {

                // A fresh one-item list is built for every selected sale, so each save sends only
                // this product.
                listaItens = new ArrayList<>();
                IdentificadoresItem item = new IdentificadoresItem();
                item.descricaoSub = new String[]{""};
                item.nomesProdutos = new String[]{produtoTamanho.descricaoProduto};
                item.Embalar = embalar;
                item.extras = new ArrayList<Extra>();
                item.Id_Segmento = produto.id_segmento;
                item.segmento = segmento;
                item.NomeSegmento = segmento.descricao;
                item.Id_Tamanho = produtoTamanho.id_tamanho;
                // Uses the first printer linked to the product size, or 0 when that list is null
                // or empty.
                item.Id_Impressora = (produtoTamanho.id_impressora != null && produtoTamanho.id_impressora.size() != 0 ? (produtoTamanho.id_impressora.get(0).id_impressora) : 0);
                item.Id_Sabor = 0;
                item.NomeSabor = "";
                item.IdsProdutosTamanho = new Integer[]{id_produto_tamanho};
                item.Imprimir = produtoTamanho.impresso;
                item.Personalizacao = "";
                item.NomeTamanho = produtoTamanho.descricao;
                item.Observacao = "";
                // The single product makes up the whole item, so its share is 1.0 and its price is
                // the size's valor.
                item.porcentagensItens = new Double[]{1.0};
                item.produtosSelecionados = new Integer[]{produtoTamanho.id_produto};
                item.quantidade = quantidade;
                item.valoresItens = new Double[]{produtoTamanho.valor};
                item.isrodizio = produtoTamanho.isrodizio;


                // item.extras was just set to an empty list, so this sum comes to 0.0 here.
                double extras = 0.0;
                if(item.extras != null) {
                    for (int k = 0; k < item.extras.size(); k++) {
                        extras += item.extras.get(k).valor;
                    }
                }
                item.valorExtras = extras;
                item.Valor_Embalagem = 0.0;
                item.pti = new ArrayList<>();
                item.Embalar = embalar;
                item.valor = produtoTamanho.valor;
                listaItens.add(item);

                try {
                    // get() blocks this background thread until the save finishes, so sales are
                    // saved in selection order and never in parallel. The label is descricaoMesa,
                    // a space and id_Mesa, for example "Mesa" and 4 give "Mesa 4".
                    new SalvaPedido().executeOnExecutor(Executors.newSingleThreadExecutor(), listaItens, embalar, selecionadas.get(i).id_Venda, selecionadas.get(i).descricaoMesa + " " + selecionadas.get(i).id_Mesa).get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {
            btn_realizarPedido.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Boolean s) {

            // The length check skips the toast when nothing was appended; otherwise the trailing
            // ", " is cut, so "Mesa 4, Mesa 7, " shows as "Mesa 4, Mesa 7".
            if(pedidoRealizado.length() > 2)
                Toast.makeText(context, "Pedido realizado em " + pedidoRealizado.substring(0,pedidoRealizado.length() - 2),Toast.LENGTH_LONG).show();

            if(pedidoFalha.length() > 2)
                Toast.makeText(context, "Houve um problema ao realizar o pedido em " + pedidoFalha.substring(0, pedidoFalha.length() - 2), Toast.LENGTH_LONG).show();

            // Resets both quantity inputs, reloads the adapter with the last fetched list and
            // resets the selection label.
            num_quantidade.setNumber("1");
            edt_quantidadeBalanca.setText("");
            adapter.setVendas(mesas);
            txt_selecionados.setText(
                    "Nenhuma selecionada"
            );
        }
    }

    /**
     * Every five seconds while the screen is open, starts a new AtualizarLista from the UI thread.
     */
    private class Reload extends AsyncTask<Integer, Void, Void> {
        protected Void doInBackground(Integer... integers) {
            while (telaAberta) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
            }
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            System.gc();
            // A new task object is needed each time, since an AsyncTask instance can run only
            // once.
            taskAtualizarLista = new AtualizarLista();
            taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        protected void onPostExecute(Void result) {
        }
    }

    enum tipoSelecionado {
        MESAS, COMANDAS
    }

    /**
     * Fetches open sales (status 1) of the current kind in the background, then updates the
     * adapter on the UI thread.
     */
    private class AtualizarLista extends AsyncTask<Void, Void, Void> {
        boolean atualizou, semResultados;
        String ultimaAtualizacao;

        protected Void doInBackground(Void... values) {
            switch (tipo) {
                case COMANDAS: {
                    // Comanda sales are fetched into their own list, but the UI step below does
                    // nothing with them.
                    comandas = ConexaoNew.getVendasStatusTipo(1, "COMANDA");
                    break;
                }
                case MESAS: {
                    mesas = ConexaoNew.getVendasStatusTipo(1, "MESA");
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    ArrayList<Venda> vendasUnicas = new ArrayList<Venda>();

                    if (mesas != null) {
                        // one entry per sale; repeated sales only add their table to the first entry's description
                        for (int i = 0; i < mesas.size(); i++) {
                            if (!ids.contains(mesas.get(i).id_Venda)) {
                                ids.add(mesas.get(i).id_Venda);
                                vendasUnicas.add(mesas.get(i));
                            } else {
                                // Example: rows (sale 10, table 3) and (sale 10, table 5) leave
                                // one entry for sale 10 whose descricaoMesa gains ", 5".
                                vendasUnicas.get(ids.indexOf(mesas.get(i).id_Venda)).descricaoMesa += ", " + mesas.get(i).id_Mesa;
                            }
                        }
                        mesas = vendasUnicas;
                    }

                    break;
                }
            }

            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            ultimaAtualizacao = "";
            switch (tipo) {
                case COMANDAS: {

                    break;
                }
                case MESAS: {
                    // The first finished fetch builds the adapter and its selection listener;
                    // later fetches only swap its data.
                    if (adapter == null) {
                        adapter = new MesasPassadorAdapter(mesas, context, favorito, id_produto_tamanho, produto.descricao);
                        rec_mesas.setAdapter(adapter);
                        adapter.setAcaoListner(new MesasPassadorAdapter.AcaoListener() {
                            @Override
                            public void onAcaoListner(int posicao) {
                                String selecionados = adapter.getSelecionados();

                                // Shows the adapter's selection text, or the placeholder when that
                                // text has at most one character.
                                txt_selecionados.setText(selecionados.length() > 1 ? selecionados : "Nenhuma selecionada");

                                btn_realizarPedido.setEnabled(adapter.temSelecionada());

                            }
                        });
                    } else {
                        // Data is swapped only when nothing is selected, so a refresh does not
                        // replace the list while the user is choosing sales.
                        if(!adapter.temSelecionada()) {
                            adapter.setVendas(mesas);
                        }
                    }

                    // True when the adapter holds no rows after this update.
                    semResultados = adapter.getItemCount() == 0;

                    break;
                }
                default: {
                    break;
                }

            }
        }
    }
}
