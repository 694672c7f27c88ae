/*
 * Shows the details of one sale, given by the intent extras, in four tabs chosen from a bottom
 * navigation bar: consumed items, tables, services and discounts. Each tab change sets the shared
 * menu field and starts an Atualizar task, which fetches that tab's lists through ConexaoNew in
 * the background and hands them to the tab's adapter on the UI thread. The tables tab also runs
 * CarregaAcessorios, which fills two grids: free tables and the sale's tables. Taps move tables
 * between the grids, and the confirm button sends the sale's table ids with AlteraAcessorios,
 * closing the screen on success. Item taps open fragments in the container: item options, or
 * service and discount editing for users whose function id is 1.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterConsumo;
import com.bratedex.tchef.titanchef.Adapters.AdapterDescontos;
import com.bratedex.tchef.titanchef.Adapters.AdapterMesasLivres;
import com.bratedex.tchef.titanchef.Adapters.AdapterServicos;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Fragments.AlteraDescontoFragment;
import com.bratedex.tchef.titanchef.Fragments.AlteraServicoFragment;
import com.bratedex.tchef.titanchef.Fragments.OpcoesItemFragment;
import com.bratedex.tchef.titanchef.Objetos.AlterarAcessorios;
import com.bratedex.tchef.titanchef.Objetos.Desconto;
import com.bratedex.tchef.titanchef.Objetos.Mesa;
import com.bratedex.tchef.titanchef.Objetos.Produtos_Consumidos;
import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Views, adapters and loaded lists are fields because the background tasks and listeners below
 * read and replace them after onCreate returns.
 */
public class DetalhesActivity extends AppCompatActivity {

    ListView ltv_consumo;
    ListView ltv_servicos;
    ListView ltv_descontos;
    RecyclerView ltv_mesasLivres;
    RecyclerView ltv_mesasOcupadas;

    AdapterConsumo adapterConsumo;
    AdapterServicos adapterServicos;
    AdapterDescontos adapterDescontos;
    AdapterMesasLivres adapterLivres;
    AdapterMesasLivres adapterOcupadas;

    /**
     * Holds only the most recent load task; carregarInfo overwrites it without cancelling the one
     * before.
     */
    Atualizar taskAtualizar;
    /**
     * Both ids come from the intent extras; an id_Mesa of 0 selects the comanda-style title over
     * the table description.
     */
    int id_Venda;
    int id_Mesa;
    String descricaoComanda;
    String descricaoAcessorio;
    Context context;
    DetalhesActivity act;
    /**
     * Read from the extras with true as the default when the extra is absent.
     */
    boolean podeEditar;

    /**
     * Consumption grouped to one entry per item id, rebuilt on each consumption load and read by
     * position in the item click listener.
     */
    List<Produtos_Consumidos> pr;

    /**
     * The full service catalog; vendaServicos holds those applied to this sale, matched to it by
     * id_servico when a row is tapped.
     */
    List<Servico> servicos;
    List<VendaServico> vendaServicos;

    /**
     * Same pairing as services: the discount catalog and the sale's discounts, matched by
     * id_desconto.
     */
    List<Desconto> descontos;
    List<VendaDesconto> vendaDescontos;

    FancyButton btn_confirmar;

    BottomNavigationView nav_vendas;
    ConstraintLayout lay_bloco_mesas;
    TextView txt_mesas_selecionadas;
    /**
     * Current tab, read by each new Atualizar when it is created.
     */
    menuSelecionado menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        act = this;
        // Each extra is read through toString, so its stored type can be anything whose text is a
        // number; a missing extra gives a NullPointerException and non-numeric text a
        // NumberFormatException.
        id_Venda = Integer.parseInt(getIntent().getExtras().get("Id_Venda").toString());
        id_Mesa = Integer.parseInt(getIntent().getExtras().get("Id_Mesa").toString());
        descricaoComanda = getIntent().getExtras().get("DescricaoComanda").toString();
        descricaoAcessorio = getIntent().getExtras().get("DescricaoAcessorio").toString();
        podeEditar = getIntent().getExtras().getBoolean("PodeEditar", true);

        // With comanda "12" and no table the title is "(C - 12)"; otherwise the table description
        // is shown as is.
        if (id_Mesa == 0)
            setTitle("(C - " + descricaoComanda + ")");
        else
            setTitle(descricaoAcessorio);

        ltv_consumo = (ListView) findViewById(R.id.ltv_consumo);
        ltv_servicos = (ListView) findViewById(R.id.ltv_servicos);
        ltv_descontos = (ListView) findViewById(R.id.ltv_descontos);
        nav_vendas = (BottomNavigationView) findViewById(R.id.nav_vendas);
        lay_bloco_mesas = (ConstraintLayout) findViewById(R.id.lay_bloco_mesas);
        ltv_mesasOcupadas = (RecyclerView) findViewById(R.id.ltv_mesasOcupadas);
        ltv_mesasLivres = (RecyclerView) findViewById(R.id.ltv_mesasLivres);
        txt_mesas_selecionadas = findViewById(R.id.txt_mesas_selecionadas);
        btn_confirmar = findViewById(R.id.btn_confirmar);
        // The row listeners are added once; each visit to the tables tab only swaps the adapters.
        ltv_mesasLivres.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_mesasLivres, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a free table moves it into the sale's list, and the selection label
                // is refreshed. The tap below does the reverse.
                Mesa mesa = adapterLivres.removeSelecionado(position);
                adapterOcupadas.insereMesa(mesa);
                txt_mesas_selecionadas.setText(adapterOcupadas.obterSelecionadas());
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Tapping a table in the sale's grid returns it to the free grid; the label is rebuilt
        // from the sale's grid either way.
        ltv_mesasOcupadas.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_mesasLivres, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Mesa mesa = adapterOcupadas.removeSelecionado(position);
                adapterLivres.insereMesa(mesa);
                txt_mesas_selecionadas.setText(adapterOcupadas.obterSelecionadas());

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // menu is set before the first load, which takes it when the task is created.
        menu = menuSelecionado.CONSUMO;
        // The first load runs with the default CONSUMO tab, so consumption is fetched at start.
        carregarInfo();


        nav_vendas.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each branch sets all four containers, so only the chosen tab's container stays
                // visible.
                int id = item.getItemId();
                if (id == R.id.nav_consumo) {
                    menu = menuSelecionado.CONSUMO;
                    ltv_consumo.setVisibility(View.VISIBLE);
                    ltv_servicos.setVisibility(View.GONE);
                    ltv_descontos.setVisibility(View.GONE);
                    lay_bloco_mesas.setVisibility(View.GONE);
                }
                if (id == R.id.nav_mesas) {
                    menu = menuSelecionado.MESAS;
                    ltv_consumo.setVisibility(View.GONE);
                    ltv_servicos.setVisibility(View.GONE);
                    ltv_descontos.setVisibility(View.GONE);
                    lay_bloco_mesas.setVisibility(View.VISIBLE);
                    // The tables tab loads through CarregaAcessorios; the Atualizar started below
                    // with MESAS fetches nothing and leaves every adapter as it is.
                    new CarregaAcessorios().executeOnExecutor(Executors.newSingleThreadExecutor());
                }
                if (id == R.id.nav_servicos) {
                    menu = menuSelecionado.SERVICOS;
                    ltv_consumo.setVisibility(View.GONE);
                    ltv_servicos.setVisibility(View.VISIBLE);
                    ltv_descontos.setVisibility(View.GONE);
                    lay_bloco_mesas.setVisibility(View.GONE);
                }
                if (id == R.id.nav_desconto) {
                    menu = menuSelecionado.DESCONTOS;
                    ltv_consumo.setVisibility(View.GONE);
                    ltv_servicos.setVisibility(View.GONE);
                    ltv_descontos.setVisibility(View.VISIBLE);
                    lay_bloco_mesas.setVisibility(View.GONE);
                }
                // The reload starts after menu is changed above, as the task takes it when created.
                carregarInfo();
                // Returning true lets the navigation bar mark the tapped item as selected.
                return true;
            }
        });

        // A service version below 1.3, such as 1.2, hides the services and discounts buttons;
        // these views are hidden, not removed from the menu.
        if (LoginActivity.VersaoServico < 1.3) {
            View v = nav_vendas.findViewById(R.id.nav_servicos);
            View v2 = nav_vendas.findViewById(R.id.nav_desconto);
            v.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
        }

        // Without permission to change tables, the tables item is removed, so later findItem calls
        // for it return null, and the checks below account for that.
        if (LoginActivity.fun != null && !LoginActivity.fun.trocarAcessorio) {
            nav_vendas.getMenu().removeItem(R.id.nav_mesas);
        }
        // The label "MESA" is shown as "Mesas"; any other nomenclature is used as the title
        // exactly as given.
        if (LoginActivity.nomenclatura != null && nav_vendas != null) {
            MenuItem mesas = nav_vendas.getMenu().findItem(R.id.nav_mesas);
            if (mesas != null)
                mesas.setTitle(LoginActivity.nomenclatura.equals("MESA") ? "Mesas" : LoginActivity.nomenclatura);
        }
        // The decode and icon change sit in a try block, so a bad image or a removed menu item is
        // ignored and the default icon is not set.
        if (LoginActivity.imagemNomenclatura != null && nav_vendas != null && !LoginActivity.imagemNomenclatura.equals("MESA")) {
            try {
                Bitmap b = CarregarImagem.decodeBase64(LoginActivity.imagemNomenclatura);
                nav_vendas.getMenu().findItem(R.id.nav_mesas).setIcon(RoundedBitmapDrawableFactory.create(context.getResources(), b));
            }catch (Exception e){

            }
        }else if(nav_vendas != null && nav_vendas.getMenu().findItem(R.id.nav_mesas) != null)
            nav_vendas.getMenu().findItem(R.id.nav_mesas).setIcon(R.drawable.ic_mesa);

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one table must stay attached to the sale before the change is sent. Until
                // the tables load, none is listed.
                if (adapterOcupadas == null || adapterOcupadas.getItemCount() == 0)
                    Toast.makeText(context, "Selecione no mínimo 1 " + LoginActivity.nomenclatura, Toast.LENGTH_LONG).show();
                else {
                    // Disabled while the request runs; AlteraAcessorios enables it again only when
                    // the server accepts the change.
                    btn_confirmar.setEnabled(false);
                    new AlteraAcessorios().executeOnExecutor(Executors.newSingleThreadExecutor());
                }
            }
        });
    }

    /**
     * Each call creates its own single-thread executor, so loads do not queue behind each other
     * and may finish in any order; each one writes only its own tab's fields.
     */
    public void carregarInfo() {

        taskAtualizar = new Atualizar();
        taskAtualizar.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads one tab's data off the UI thread, then applies it to that tab's adapter from
     * onProgressUpdate.
     */
    private class Atualizar extends AsyncTask<Void, Void, Void> {

        /**
         * pc holds the raw rows from the server; ids records item ids already grouped so that
         * repeated rows are merged.
         */
        List<Produtos_Consumidos> pc = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        // The tab this load is for, so a tab switched while it runs gets its own load.
        menuSelecionado aba = menu;
        @Override
        protected Void doInBackground(Void... objs) {
            if (aba != null)
                switch (aba) {
                    case CONSUMO:
                        pc = ConexaoNew.getConsumo(id_Venda);
                        // pr is replaced on every load; if getConsumo returns null it stays empty
                        // and the list is cleared.
                        pr = new ArrayList<>();
                        if (pc != null) {
                            // Agrupa as linhas do mesmo item, juntando produtos e entregas
                            for (int c = 0; c < pc.size(); c++) {
                                // The first row of an item becomes its group, and that row's own
                                // fields seed the per-delivery and per-product lists.
                                if (!ids.contains(pc.get(c).id_item)) {
                                    pc.get(c).datasEntrega.add(pc.get(c).data_entrega);
                                    pc.get(c).IdImagens.add(pc.get(c).id_imagem);
                                    pc.get(c).IdProdutos.add(pc.get(c).id_produto);
                                    pc.get(c).IdProdutoTamanho.add(pc.get(c).id_produtoTamanho);
                                    pc.get(c).nomesProdutos.add(pc.get(c).produto);
                                    pc.get(c).porcentagens.add(pc.get(c).porcentagem);
                                    pc.get(c).quantidadesItens.add(pc.get(c).quantidade);
                                    pc.get(c).descricoesSub.add(pc.get(c).descricaoSub);
                                    pc.get(c).IdEntregas.add(pc.get(c).id_entrega);
                                    pr.add(pc.get(c));
                                    ids.add(pc.get(c).id_item);
                                } else {
                                    // Merging goes into the last group, so rows of one item are
                                    // expected to arrive next to each other. Example rows (item 5,
                                    // delivery 1, product A), (5, 1, B), (5, 2, A, quantity 2):
                                    // the second adds B to the product lists, and the third adds
                                    // delivery 2 and raises the total quantity by 2.
                                    int i = pr.size() - 1;
                                    // A repeated delivery only adds products not yet listed, and
                                    // the quantity is not summed again.
                                    if (pr.get(i).IdEntregas.contains(pc.get(c).id_entrega)) {
                                        if (!pr.get(i).IdProdutos.contains(pc.get(c).id_produto)) {
                                            pr.get(i).IdImagens.add(pc.get(c).id_imagem);
                                            pr.get(i).IdProdutos.add(pc.get(c).id_produto);
                                            pr.get(i).IdProdutoTamanho.add(pc.get(c).id_produtoTamanho);
                                            pr.get(i).nomesProdutos.add(pc.get(c).produto);
                                            pr.get(i).porcentagens.add(pc.get(c).porcentagem);
                                            pr.get(i).descricoesSub.add(pc.get(c).descricaoSub);
                                        }
                                    } else {
                                        // A new delivery of the same item records its date and
                                        // quantity and adds that quantity to the group's total.
                                        pr.get(i).datasEntrega.add(pc.get(c).data_entrega);
                                        pr.get(i).quantidadesItens.add(pc.get(c).quantidade);
                                        pr.get(i).quantidade += pc.get(c).quantidade;
                                        pr.get(i).IdEntregas.add(pc.get(c).id_entrega);
                                    }
                                }
                            }
                        }
                        break;
                    case MESAS:
                        break;
                    case SERVICOS:
                        servicos = ConexaoNew.getServicos();
                        vendaServicos = ConexaoNew.getServicosVenda(id_Venda);
                        break;
                    case DESCONTOS:
                        descontos = ConexaoNew.getDescontos();
                        vendaDescontos = ConexaoNew.getDescontosVenda(id_Venda);
                        break;
                }
            // publishProgress runs the UI update even when a fetch returned null, so the adapter
            // then gets null or empty lists.
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // On a tab's first load the adapter and its click listener are created, and break
            // skips the setter; later loads pass the new lists to the existing adapter.
            switch (aba) {
                case MESAS:
                    break;
                case CONSUMO:
                    if (adapterConsumo == null) {
                        adapterConsumo = new AdapterConsumo(pr, id_Venda, context);
                        ltv_consumo.setAdapter(adapterConsumo);
                        ltv_consumo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                FragmentManager fm = getSupportFragmentManager();

                                OpcoesItemFragment alert = new OpcoesItemFragment();

                                // The fragment gets the same title the activity shows, and the
                                // label "product - size" of the tapped entry.
                                alert.setInformacoes(id_Venda, pr.get(position).id_item, pr.get(position).id_produtoTamanho, pr.get(position).quantidade, id_Mesa == 0 ? "(C - " + descricaoComanda + ")" : descricaoAcessorio, pr.get(position).produto + " - " + pr.get(position).tamanho, context);
                                //Abre o fragment de opções do item
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(R.anim.direita, R.anim.esquerda, R.anim.esquerda, R.anim.esquerda);
                                ft.addToBackStack(null);

                                ft.replace(R.id.container, alert);
                                ft.commit();
                            }
                        });
                        break;
                    }
                    adapterConsumo.setProdutos_consumidos(pr);
                    break;
                case SERVICOS:
                    if (adapterServicos == null) {
                        adapterServicos = new AdapterServicos(servicos, vendaServicos, context);
                        ltv_servicos.setAdapter(adapterServicos);
                        ltv_servicos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                FragmentManager fm = getSupportFragmentManager();
                                // vs stays null when the service is not applied to this sale, and
                                // the fragment is then given null.
                                VendaServico vs = null;
                                if (vendaServicos != null)
                                    for (int i = 0; i < vendaServicos.size(); i++) {
                                        if (vendaServicos.get(i).id_servico == servicos.get(position).id_servico) {
                                            vs = vendaServicos.get(i);
                                            break;
                                        }
                                    }

                                // Only users with function id 1 may edit; others, or no logged
                                // user, get a message.
                                if (LoginActivity.fun != null && LoginActivity.fun.id_Funcao == 1) {
                                    AlteraServicoFragment alert = new AlteraServicoFragment();

                                    alert.setInformacoes(id_Venda, servicos.get(position), vs, context);
                                    //Abre o fragment de alteração do serviço
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.setCustomAnimations(R.anim.direita, R.anim.esquerda, R.anim.esquerda, R.anim.esquerda);
                                    ft.addToBackStack(null);

                                    ft.replace(R.id.container, alert);
                                    ft.commit();
                                } else
                                    Toast.makeText(context, "Usuário não autorizado a alterar serviços", Toast.LENGTH_LONG).show();

                            }
                        });
                        break;
                    }
                    adapterServicos.setServicos(servicos, vendaServicos);
                    break;
                case DESCONTOS:
                    if (adapterDescontos == null) {
                        adapterDescontos = new AdapterDescontos(descontos, vendaDescontos, context);
                        ltv_descontos.setAdapter(adapterDescontos);
                        ltv_descontos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                FragmentManager fm = getSupportFragmentManager();
                                // vd stays null when the discount is not applied to this sale.
                                VendaDesconto vd = null;
                                if (vendaDescontos != null)
                                    for (int i = 0; i < vendaDescontos.size(); i++) {
                                        if (vendaDescontos.get(i).id_desconto == descontos.get(position).id_desconto) {
                                            vd = vendaDescontos.get(i);
                                            break;
                                        }
                                    }
                                // Only users with function id 1 may edit discounts, as with
                                // services above.
                                if (LoginActivity.fun != null && LoginActivity.fun.id_Funcao == 1) {
                                    AlteraDescontoFragment alert = new AlteraDescontoFragment();
                                    alert.setInformacoes(id_Venda, descontos.get(position), vd, context);
                                    //Abre o fragment de alteração do desconto
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.setCustomAnimations(R.anim.direita, R.anim.esquerda, R.anim.esquerda, R.anim.esquerda);
                                    ft.addToBackStack(null);

                                    ft.replace(R.id.container, alert);
                                    ft.commit();
                                } else
                                    Toast.makeText(context, "Usuário não autorizado a alterar descontos", Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    }
                    adapterDescontos.setDescontos(descontos, vendaDescontos);
                    break;
            }
        }
    }

    /**
     * Fetches the tables requested with status 1 and this sale's tables in the background, then
     * attaches both adapters on the UI thread.
     */
    private class CarregaAcessorios extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... objs) {
            // Progress is published before the fetch, and its handler only calls super.
            publishProgress();

            // Both adapters are replaced on every visit to the tab, so any unconfirmed moves
            // between grids are lost.
            adapterLivres = new AdapterMesasLivres(ConexaoNew.getMesasStatus(1));
            adapterOcupadas = new AdapterMesasLivres(ConexaoNew.getMesasVenda(id_Venda));

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            ltv_mesasLivres.setAdapter(adapterLivres);
            ltv_mesasOcupadas.setAdapter(adapterOcupadas);
            // Free tables show in two columns and the sale's tables in one.
            ltv_mesasLivres.setLayoutManager(new GridLayoutManager(context,2));
            ltv_mesasOcupadas.setLayoutManager(new GridLayoutManager(context,1));

            // The label starts from the sale's tables as loaded from the server.
            txt_mesas_selecionadas.setText(adapterOcupadas.obterSelecionadas());


        }
    }
    /**
     * Sends the sale's chosen tables to the server and closes the screen when the change is
     * accepted.
     */
    private class AlteraAcessorios extends AsyncTask<Void,Void,Void>{

        boolean retorno;
        @Override
        protected Void doInBackground(Void... objs) {
            AlterarAcessorios alterar = new AlterarAcessorios();
            alterar.id_venda = id_Venda;
            // The ids come from whatever the sale's grid holds after the user's moves.
            alterar.ids_mesas = adapterOcupadas.obterIdsSelecionadas();
            retorno = ConexaoNew.alterarAcessorios(alterar);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the screen closes; on false it stays open and shows the update message
            // instead.
            if (retorno){
                btn_confirmar.setEnabled(true);
                Toast.makeText(context,"Acessórios alterados!",Toast.LENGTH_LONG).show();
                finish();
            } else
                Toast.makeText(context,"Solicite atualização do sistema para utilizar essa função!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tabs of the bottom bar; each new Atualizar picks what to fetch by the value held in menu.
     */
    enum menuSelecionado {
        CONSUMO,
        MESAS,
        SERVICOS,
        DESCONTOS
    }
}
