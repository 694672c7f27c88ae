/*
 * Shows the items consumed on one sale as a list built from the server's consumption rows, and
 * lets staff add more units of an item or open item options. onCreate reads the sale, table and
 * description extras, sets the title and starts CarregaProdutos. That task groups the raw rows
 * into one entry per item in the shared list pr, hands pr to the adapter and attaches the click
 * listeners once. A tap asks for a quantity and runs RealizarPedido, which checks the product is
 * still on the local menu, places the order and then reloads the list through CarregaProdutos
 * again. NovoPedido resolves a printer for an item, asking the user when several match, before
 * running RealizarPedido.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bratedex.tchef.titanchef.Adapters.AdapterListConsumo;
import com.bratedex.tchef.titanchef.Adapters.AdapterListImpressoras;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Fragments.OpcoesItemFragment;
import com.bratedex.tchef.titanchef.Objetos.Entrega;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoImpressora;
import com.bratedex.tchef.titanchef.Objetos.Produtos_Consumidos;
import com.bratedex.tchef.titanchef.Protocolos.Enviar.ImprimirPedidos;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Each background task runs on its own new single-thread executor, so a reload started while
 * another is running is not queued behind it and both write to pr.
 */
public class ProdutosConsumidosActivity extends AppCompatActivity
{
    DecimalFormat df;
    RecyclerView ltv_produtosConsumidos;
    TextView txt_semConsumo;
    /**
     * id_Mesa of 0 means the sale is shown by its comanda description rather than its table
     * (accessory) description.
     */
    int id_Venda, id_Mesa;
    String descricaoComanda, descricaoAcessorio;
    /**
     * listnerProdutosAtivo stops the touch listener being added again on every reload; podeEditar
     * decides whether it is added at all.
     */
    boolean listnerProdutosAtivo, podeEditar;
    Context context;
    /**
     * Grouped list shown by the adapter; click handlers index it by adapter position, so it must
     * match what the adapter currently holds.
     */
    List<Produtos_Consumidos> pr;
    AdapterListConsumo adapterConsumo;
    Activity act;
    /**
     * Set by NovoPedido from the single matching printer, 0 when none match, or the user's choice
     * in the printer dialog.
     */
    int id_impressoraSelecionada;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos_consumidos);

        context=this;
        act=this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_semConsumo=(TextView)findViewById(R.id.txt_semConsumo);
        ltv_produtosConsumidos=(RecyclerView)findViewById(R.id.rec_produtosConsumidos);
        ltv_produtosConsumidos.setLayoutManager(new LinearLayoutManager(context));
        df=new DecimalFormat("0.00");

        // The ids are read through toString and parsed, so they work whether the extras were put
        // as numbers or strings, but a missing key or non-numeric text throws here.
        id_Venda=Integer.parseInt(getIntent().getExtras().get("Id_Venda").toString());
        id_Mesa=Integer.parseInt(getIntent().getExtras().get("Id_Mesa").toString());

        descricaoComanda=getIntent().getExtras().get("DescricaoComanda").toString();
        descricaoAcessorio=getIntent().getExtras().get("DescricaoAcessorio").toString();

        // When the extra is absent, editing is allowed.
        podeEditar=getIntent().getExtras().getBoolean("PodeEditar",true);

        // For example, comanda "12" on table 0 gives "(C - 12) - Consumo"; any other table uses
        // the accessory description instead.
        if(id_Mesa==0)
            setTitle("(C - "+descricaoComanda+") - Consumo");
        else
            setTitle(descricaoAcessorio+" - Consumo");

        // Starts empty so the list is attached before the rows arrive; CarregaProdutos replaces
        // the data later.
        adapterConsumo=new AdapterListConsumo(new ArrayList<Produtos_Consumidos>(),id_Venda);
        ltv_produtosConsumidos.setAdapter(adapterConsumo);

        new CarregaProdutos().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Re-fetches and regroups the consumption from the server; the listeners are not added again
     * because listnerProdutosAtivo is already true.
     */
    public void reload()
    {
        new CarregaProdutos().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void EnviarImpressaoPedidos(ImprimirPedidos imprimirPedidos)
    {

    }

    /**
     * Downloads the consumption rows for the sale and folds rows of the same item into one entry,
     * with parallel lists per delivery and per product.
     */
    private class CarregaProdutos extends AsyncTask<Integer, String, Boolean>
    {
        List<Produtos_Consumidos> pc=new ArrayList<>();
        List<Integer> ids=new ArrayList<>();
        double valorTotal=0;

        @Override
        protected Boolean doInBackground(Integer... integers)
        {
            // A null result (no data) leaves pr empty, so the empty-state text is shown.
            pc=ConexaoNew.getConsumo(id_Venda);
            // pr is rebuilt from scratch on every load; no entry from a previous load is kept.
            pr=new ArrayList<>();

            if (pc != null)
            {
                for (int i = 0; i < pc.size(); i++)
                {
                    // The first row of an item becomes its entry and seeds the entry's own lists
                    // with its own fields.
                    if (!ids.contains(pc.get(i).id_item))
                    {
                        pc.get(i).datasEntrega.add(pc.get(i).data_entrega);
                        pc.get(i).IdImagens.add(pc.get(i).id_imagem);
                        pc.get(i).IdProdutos.add(pc.get(i).id_produto);
                        pc.get(i).IdProdutoTamanho.add(pc.get(i).id_produtoTamanho);
                        pc.get(i).nomesProdutos.add(pc.get(i).produto);
                        pc.get(i).porcentagens.add(pc.get(i).porcentagem);
                        pc.get(i).quantidadesItens.add(pc.get(i).quantidade);
                        pc.get(i).descricoesSub.add(pc.get(i).descricaoSub);
                        pc.get(i).IdEntregas.add(pc.get(i).id_entrega);

                        pr.add(pc.get(i));
                        ids.add(pc.get(i).id_item);
                    } else
                    {
                        // Later rows are merged into the most recently added entry, so the
                        // grouping is correct only when rows of one id_item arrive next to each
                        // other.
                        int posicaoPr=pr.size()-1;

                        // Same delivery already recorded: the row is another product of that
                        // delivery, such as one part of a composite item, so only product details
                        // are added and quantity is untouched.
                        if (pr.get(posicaoPr).IdEntregas.contains(pc.get(i).id_entrega))
                        {
                            // A product already listed for the entry is skipped, so repeated rows
                            // for other deliveries do not duplicate names or sizes.
                            if (!pr.get(posicaoPr).IdProdutos.contains(pc.get(i).id_produto))
                            {
                                pr.get(posicaoPr).IdImagens.add(pc.get(i).id_imagem);
                                pr.get(posicaoPr).IdProdutos.add(pc.get(i).id_produto);
                                pr.get(posicaoPr).IdProdutoTamanho.add(pc.get(i).id_produtoTamanho);
                                pr.get(posicaoPr).nomesProdutos.add(pc.get(i).produto);
                                pr.get(posicaoPr).porcentagens.add(pc.get(i).porcentagem);
                                pr.get(posicaoPr).descricoesSub.add(pc.get(i).descricaoSub);
                            }
                        } else
                        {
                            // New delivery of the item: its date and quantity are appended and the
                            // entry's total grows. Example: rows (item 5, delivery 10, product A,
                            // qty 1), (item 5, delivery 10, product B), (item 5, delivery 11,
                            // product A, qty 2) give one entry with products [A, B], deliveries
                            // [10, 11] and quantity 3.
                            pr.get(posicaoPr).datasEntrega.add(pc.get(i).data_entrega);
                            pr.get(posicaoPr).quantidadesItens.add(pc.get(i).quantidade);
                            pr.get(posicaoPr).quantidade += pc.get(i).quantidade;
                            pr.get(posicaoPr).IdEntregas.add(pc.get(i).id_entrega);
                        }
                    }
                }
            }
            // The adapter is updated from onProgressUpdate because it must run on the UI thread.
            publishProgress();

            return true;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            adapterConsumo.setProdutos_consumidos(pr);
            adapterConsumo.notifyDataSetChanged();

            // The empty-state text is visible only when the adapter ends up with no rows.
            txt_semConsumo.setVisibility(adapterConsumo.getItemCount()==0?View.VISIBLE:View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // Runs once per activity; later reloads skip this block.
            if (!listnerProdutosAtivo)
            {
                if (podeEditar)
                {
                    ltv_produtosConsumidos.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_produtosConsumidos, new RecyclerItemClickListener.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(View view, final int position)
                        {
                            final EditText input = new EditText(ProdutosConsumidosActivity.this);
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // The quantity field starts at 1 and selects its text on focus so
                            // typing replaces it.
                            input.setText("1");
                            input.setSelectAllOnFocus(true);
                            input.addTextChangedListener(new TextWatcher()
                            {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                                {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count)
                                {

                                }

                                @Override
                                public void afterTextChanged(Editable s)
                                {
                                    // Values over 30 are clamped to 30 and an emptied field is
                                    // reset to 1, so the confirm handler normally parses a number
                                    // from 1 to 30.
                                    String valor = s.toString();
                                    if (valor.length() > 0) {
                                        if (Integer.parseInt(valor) > 30)
                                            input.setText("30");
                                    } else {
                                        input.setText("1");
                                        input.selectAll();
                                    }
                                }
                            });

                            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("Novo pedido de " + pr.get(position).produto + ". Informe a quantidade que deseja adicionar:")
                                    .setConfirmText("Pedir")
                                    .setCancelText("Cancelar")
                                    .showCancelButton(true)
                                    .setCustomView(input)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog)
                                        {
                                            // An empty field places no order but still closes the
                                            // dialog.
                                            if (!input.getText().toString().equals(""))
                                            {
                                                int quantidade = Integer.parseInt(input.getText().toString());

                                                // Passes the adapter position and quantity;
                                                // RealizarPedido reads them as integers[0] and
                                                // integers[1].
                                                new RealizarPedido().executeOnExecutor(Executors.newSingleThreadExecutor(), position, quantidade);
                                            }

                                            sweetAlertDialog.cancel();
                                        }
                                    })
                                    .show();
                        }

                        @Override
                        public void onLongClick(View view, final int position)
                        {
                            // Long press opens the options only when a logged-in employee exists
                            // and their id_Funcao is 1; otherwise it does nothing.
                            if(LoginActivity.fun!=null)
                            {
                                if (LoginActivity.fun.id_Funcao==1)
                                {
                                    final View opcoes=act.getLayoutInflater().inflate(R.layout.lay_menu_produtos,null);

                                    final  SweetAlertDialog ad=new SweetAlertDialog(context,SweetAlertDialog.NORMAL_TYPE);

                                    ad.setTitleText("Alterar "+pr.get(position).produto+". Selecione a opção");
                                    ad.hideConfirmButton();
                                    ad.setCustomView(opcoes);
                                    ad.show();

                                    LinearLayout lnr_transferirItem=(LinearLayout) opcoes.findViewById(R.id.lnr_transferirItem);

                                    lnr_transferirItem.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            OpcoesItemFragment opcoes=new OpcoesItemFragment();

                                            // Hands the fragment the sale, item, size, current
                                            // total quantity, the same label used in the title and
                                            // "product - size" text.
                                            opcoes.setInformacoes(id_Venda,pr.get(position).id_item,pr.get(position).id_produtoTamanho,pr.get(position).quantidade,id_Mesa==0?"(C - "+descricaoComanda+")":descricaoAcessorio,pr.get(position).produto+" - "+pr.get(position).tamanho,context);

                                            FragmentTransaction ft= getSupportFragmentManager().beginTransaction();
                                            ft.setCustomAnimations(R.anim.direita,R.anim.esquerda,R.anim.esquerda,R.anim.esquerda);
                                            // Added to the back stack so Back returns from the
                                            // fragment to this list.
                                            ft.addToBackStack(null);
                                            ft.replace(R.id.container,opcoes);
                                            ft.commit();

                                            ad.cancel();
                                        }
                                    });
                                }
                            }
                        }
                    }));
                }

                listnerProdutosAtivo = true;
            }
        }

    }

    /**
     * Places an order for more units of an item after confirming the product and its size are
     * still in the menu loaded at login, then reloads the list.
     */
    private class RealizarPedido extends AsyncTask<Integer, Void, Void>
    {
        /**
         * realizado and ativo are written on the background thread and read in onProgressUpdate to
         * choose the message.
         */
        boolean realizado, ativo;

        @Override
        protected Void doInBackground(Integer... integers)
        {
            ativo=false;

            Entrega entrega=new Entrega();
            entrega.data_entrega = "now";
            entrega.id_Item = pr.get(integers[0]).id_item;
            entrega.id_Venda = id_Venda;
            entrega.cancelado = false;
            entrega.quantidade = integers[1];
            entrega.id_Funcionario = LoginActivity.fun.id_Funcionario;
            entrega.Embalar=false;

            // Finds the entry's product in LoginActivity.Produtos; only then is its size looked
            // for in LoginActivity.ProdutosTamanho.
            for(int i=0;i<LoginActivity.Produtos.size();i++)
            {
                if(pr.get(integers[0]).id_produto.intValue()==LoginActivity.Produtos.get(i).id_produto)
                {
                    for (int j=0;j<LoginActivity.ProdutosTamanho.size();j++)
                    {
                        if (pr.get(integers[0]).id_produtoTamanho.intValue()==LoginActivity.ProdutosTamanho.get(j).id_produto_tamanho)
                        {
                            ativo=true;
                            break;
                        }
                    }
                    // The outer search stops at the first matching product whether or not its size
                    // was found, leaving ativo false when the size is missing.
                    break;
                }
            }

            if(ativo)
            {
                // The sale is marked as not finalizing before the order is sent.
                ConexaoNew.setVendaFinalizando(id_Venda, false);

                // A non-zero result from novoPedidoItem counts as success; zero shows the problem
                // message.
                if(ConexaoNew.novoPedidoItem(id_Venda, pr.get(integers[0]).id_item, LoginActivity.fun.id_Funcionario, integers[1])!=0)
                {
                    realizado=true;

                    // With VersaoServico equal to 0 a successful order returns without publishing
                    // progress, so no message is shown; the list still reloads.
                    if(LoginActivity.VersaoServico!=0)
                    {
                        publishProgress();
                        return null;
                    }
                }
                else
                    publishProgress();
            }
            else
                publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            // Checked in order: success, then product found but order failed, then product
            // inactive.
            if(realizado)
                Toast.makeText(context, "Pedido realizado", Toast.LENGTH_LONG).show();
            else if(ativo)
                Toast.makeText(context, "Houve um problema ao realizar o pedido", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "Pedido não realizado. O produto foi inativado nesse cardápio!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Reloads in every outcome, so the list reflects what the server now holds.
            new CarregaProdutos().executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Looks up the printers for an entry's first product size and picks one before placing the
     * order through RealizarPedido.
     */
    private class NovoPedido extends AsyncTask<Integer, Void, Boolean>
    {
        Integer posicao,quantidade;
        List<ProdutoTamanhoImpressora> ptis;

        @Override
        protected Boolean doInBackground(Integer... integers)
        {
            posicao = integers[0];
            quantidade = integers[1];
            ptis=new ArrayList<>();

            // Only the first size in IdProdutoTamanho is used to find printers.
            ptis = ConexaoNew.getImpressorasProduto(pr.get(integers[0]).IdProdutoTamanho.get(0));

            // A null list is treated as a connection failure.
            if (ptis==null)
            {
                return false;
            }
            else if (ptis.size()==1)
            {
                // Exactly one printer is chosen without asking.
                id_impressoraSelecionada=ptis.get(0).id_impressora;
            }
            else if (ptis.size()==0)
            {
                // No printers leaves the selection at 0 and the order still proceeds.
                id_impressoraSelecionada=0;
            }
            else
            {
                // Several printers: the choice dialog is shown from onProgressUpdate, and
                // returning false skips the automatic order in onPostExecute.
                publishProgress();
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            View dialog= LayoutInflater.from(context).inflate(R.layout.impressora,null);

            AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            GridView gdv_impressoras=(GridView)dialog.findViewById(R.id.gdv_impressoras);

            gdv_impressoras.setAdapter(new AdapterListImpressoras(context,ptis));

            builder.setTitle("Selecione a impressora");
            builder.setNegativeButton("Cancelar", null);
            builder.setCancelable(false);
            builder.setView(dialog);

            final AlertDialog ad=builder.show();

            gdv_impressoras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextView txt_id=(TextView)view.findViewById(R.id.txt_idImpressora);

                    // The chosen printer id is read back from the text of the tapped grid cell, so
                    // that view must hold a numeric id.
                    id_impressoraSelecionada=Integer.parseInt(txt_id.getText().toString());

                    ad.dismiss();

                    // The order is placed only after a printer is picked; Cancel places none.
                    new RealizarPedido().executeOnExecutor(Executors.newSingleThreadExecutor(), posicao, quantidade);
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // True only for zero or one printer; false covers both a failed lookup and the case
            // where the dialog was shown.
            if (aBoolean)
            {
                new RealizarPedido().executeOnExecutor(Executors.newSingleThreadExecutor(), posicao, quantidade);
            }
            else
                Toast.makeText(context, "Não foi possível realizar o pedido, verifique sua conexão e tente novamente!", Toast.LENGTH_LONG).show();
        }
    }
}
