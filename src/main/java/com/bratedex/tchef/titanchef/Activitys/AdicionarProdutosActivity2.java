/*
 * Builds one order item at a time for a sale and keeps the noted items in the static listaItens
 * until SalvarPedidoActivity takes them. The waiter picks a segment, then a size, then a divisor,
 * then one product per subdivisor slot, and finally a flavour, extras and ingredient changes. Each
 * step is an AsyncTask that reads LoginActivity's in-memory menu lists in doInBackground and
 * builds an adapter there. In onProgressUpdate or onPostExecute it fills its RecyclerView, hooks
 * the tap listeners and, when only one real choice exists, picks it and starts the next task. The
 * parallel arrays (produtosSelecionados, produtosTamanho, nomesProdutos and the rest) hold one
 * entry per slot; CarregaProdutosTamanho sizes them and AnotarItemAtual copies and re-creates
 * them. Price and summary texts are rebuilt from these fields by CalcularValorItem and the
 * atualiza* methods after every change, while ObterDados fetches the sale's client, address and
 * accessory from the server.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torvotia.currencyedittext.CurrencyEditText;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.bratedex.tchef.titanchef.Adapters.AdapterAcessorios;
import com.bratedex.tchef.titanchef.Adapters.AdapterListDivisores;
import com.bratedex.tchef.titanchef.Adapters.AdapterListExtras;
import com.bratedex.tchef.titanchef.Adapters.AdapterListImpressoras;
import com.bratedex.tchef.titanchef.Adapters.AdapterListIngredientes;
import com.bratedex.tchef.titanchef.Adapters.AdapterListProdutos;
import com.bratedex.tchef.titanchef.Adapters.AdapterListSabores;
import com.bratedex.tchef.titanchef.Adapters.AdapterListSegmentos;
import com.bratedex.tchef.titanchef.Adapters.AdapterListTamanhos;
import com.bratedex.tchef.titanchef.Adapters.AdapterSubDivisorComposto2;
import com.bratedex.tchef.titanchef.Adapters.AdapterSubDivisorUnico2;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ClassesEspeciais.Utils;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Fragments.IngredientesFragment;
import com.bratedex.tchef.titanchef.Objetos.Agrupamento;
import com.bratedex.tchef.titanchef.Objetos.AgrupamentoPosicao;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Divisor;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.IdentificadoresItem;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.IngredientesItem;
import com.bratedex.tchef.titanchef.Objetos.ItemProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanho;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Sabor;
import com.bratedex.tchef.titanchef.Objetos.Segmento;
import com.bratedex.tchef.titanchef.Objetos.SubDivisor;
import com.bratedex.tchef.titanchef.Objetos.SuperIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Tamanho;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Implements AdapterListIngredientes.AdapterCallback so the ingredient adapter built in
 * VerificaExtrasSaboresIngredientes can report edits through onMethodCallback, which pulls the
 * edited lists back and reprices the item.
 */
public class AdicionarProdutosActivity2 extends AppCompatActivity implements AdapterListIngredientes.AdapterCallback{

    /**
     * Set to this in onCreate, so code outside the instance can reach the running screen; it is
     * static, so it keeps pointing at the last instance created.
     */
    public static Activity telaAddProdutos;
    private int quantidadeSubDivisores = 0;

    /**
     * Measured in onWindowFocusChanged, because a view's width is only known after layout; before
     * that first focus change it holds 0.
     */
    public static int larguraSegmentos;
    DrawerLayout drawer;
    /**
     * Guards so each tap listener is attached once: the tasks that set them can run many times,
     * and without the flag every reload would stack one more RecyclerItemClickListener, so a
     * single tap would run the handler several times.
     */
    private boolean listenerSaborAtivo, listenerTamanhoAtivo, listenerProdutoTamanhoAtivo
            , listenerDivisaoAtivo, listenerProdutoAtivo, listenerExtrasAtivo, listenerIngredientesAtivo;
    private EditText edt_pesquisa, edt_observacaoCozinha, edt_filtro;
    private EditText txt_renomear;
    boolean ativarAcaoAnotar;
    private List<AgrupamentoPosicao> agrupamentoPosicoes;
    /**
     * Extra price from ingredient groups: atualizaComSemItem sums Agrupamento.variancia into it
     * and lowers a negative total to 0, CalcularValorItem adds it when positive, and
     * CarregaProdutos and desSelecionarProduto reset it to 0.
     */
    double variancia = 0;
    private Venda venda;
    private LinearLayout lnr_extras, lnr_sabores, lnr_tamanho, lnr_divisao, lnr_produtos, lnr_areaItem, lnr_anotar, lnr_ingredientes;
    private RecyclerView ltv_segmentos, ltv_tamanhos, ltv_produtos, ltv_divisao, ltv_sabores, ltv_extras, gdv_ProdutosTamanho;
    private ImageButton btn_sair;
    private FancyButton btn_salvarPedido, btn_anotar,
            btn_acessorio, btn_clienteEndereco, btn_anotarItemPermanecer, btn_balanca;
    FancyButton btn_cancelar, btn_confirmar;

    private Spinner spn_acessorios;
    private TextView txt_titulo, txt_titulo2, txt_detalhesItem, txt_mais, txt_menos, txt_quantidade, txt_valorItem, txt_extras, txt_comSem;
    private ElegantNumberButton num_quantidade;
    public static boolean embalar;
    boolean possuiAdicionais;
    private ImageView img_ordemGrupo, img_ordemAlfabetica;
    LinearLayout lnr_cliente, lnr_clienteEndereco, lnr_endereco;
    TextView txt_cliente, txt_endereco;
    private FrameLayout frame_acoes;

    private AdapterListSegmentos adapterSegmentos;
    private AdapterListTamanhos adapterTamanhos;
    private AdapterListDivisores adapterDivisores;
    private AdapterListProdutos adapterProdutos;
    private AdapterListSabores adapterSabores;
    private AdapterListExtras adapterExtras;
    private AdapterListIngredientes adapterIngredientes;
    private AdapterSubDivisorComposto2 adapterSubDivisorComposto;
    private AdapterSubDivisorUnico2 adapterSubDivisorUnico;

    /**
     * quantidadeItem is what gets noted and multiplies the shown price; saltoQuantidade and
     * minimoQuantidade are the +/- step and floor, copied from the selected ProdutoTamanho, with 0
     * read as 1. Example: step 0.5 and minimum 0.5 let the quantity go 1 → 0.5 but no lower.
     */
    private double quantidadeItem, saltoQuantidade, minimoQuantidade;
    String renomear_texto;
    private List<Produto> lista_produtos;
    private List<Agrupamento> agrupamentos;
    private List<ProdutoTamanhoIngrediente> lista_pti;
    private IdentificadoresItem item_atual;
    private String filtro;

    public static int id_Venda, id_Mesa;
    /**
     * chaveInsercao gets a fresh 20-character random string in each onCreate; the other fields
     * describe the sale passed in the Intent.
     */
    public static String descricaoComanda, chaveInsercao;
    /**
     * False while CarregaProdutosTamanho is rebuilding the slot arrays; product taps are refused
     * with a toast until its onPostExecute sets it back to true.
     */
    private boolean carregouProdutoTamanho;
    /**
     * When true, finish() closes the screen without asking about unsaved items; only the reset to
     * false in onCreate appears here.
     */
    public static boolean concluiu;

    private int id_segmento, id_tamanho, id_divisor, id_sabor;

    private String observacao, sabor, divisao, tamanho, segmento;
    List<Extra> lista_extras;
    private Sabor saborSelecionado;
    /**
     * One entry per subdivisor slot, index i describing the product chosen for slot i (null or
     * empty when the slot is free); all are sized by CarregaProdutosTamanho and re-created after
     * an item is noted.
     */
    private Integer[] produtosSelecionados, idsProdutosTamanho;
    private Double[] porcentagensItens, precoItens, valoresProdutos;
    private String[] nomesProdutos, descricoesSub;
    private ProdutoTamanho[] produtosTamanho; //todo trabalhar com a lista de produtosTamanho

    /**
     * Items noted but not yet saved; static so SalvarPedidoActivity can read them. The save button
     * and the menu action only open that screen when it is non-empty.
     */
    public static ArrayList<IdentificadoresItem> listaItens;
    /**
     * Extras ticked for the current item; replaced by a new list, rather than cleared, on every
     * reset, so lists already handed to other objects are not emptied.
     */
    public static List<Extra> extrasSelecionados;

    public Context context;
    /**
     * Pattern 00.00 pads to two integer digits and rounds to two decimals, e.g. 7.5 becomes 07.50,
     * using the default locale's decimal separator.
     */
    DecimalFormat df;

    private Drawable[] imagens;
    List<SubDivisor> lista_subDivisores;
    CarregaDivisores taskDivisores;
    CarregaTamanhos taskTamanhos;
    CarregaProdutos taskProdutos;
    CarregaProdutosTamanho taskProdutosTamanho;
    AnotarItemAtual taskAnotarItem;
    CarregaSegmentos taskSegmentos;
    ObterDados taskObterDados;
    AlertDialog ad;
    FiltraProdutos taskFiltroProdutos;
    VerificaExtrasSaboresIngredientes taskExtrasSaboresIngredientes;
    RecyclerItemClickListener listenerExtras;

    //variaveis acessorios
    boolean segundaEntradaAcessorio;
    AdapterAcessorios adapterAcessorios;
    private View vw_adicionais;
    CardView btn_chamarGarcom, btn_sincronizarCardapio;
    /**
     * Set by the two note buttons just before acaoAnotar: false closes the item area after noting,
     * while true keeps segment, size and divisor so another item of the same kind can be noted at
     * once.
     */
    boolean AnotarPermanecer;

    /**
     * Checks that the login state exists, reads the sale from the Intent, wires every button, then
     * starts the sale fetch and the segment list; later steps are started by the tasks themselves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_drawer_addprodutos);
        // LoginActivity.modoMultiUsuario is a Boolean that onCreate unboxes further down; when it
        // is null the user is sent to LoginActivity, and the return stops onCreate before that
        // unboxing.
        if (LoginActivity.modoMultiUsuario == null) {
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
            return;
        }
        chaveInsercao = Utils.getRandomString(20);
        agrupamentoPosicoes = new ArrayList<>();
        context = this;
        telaAddProdutos = this;
        sabor = "";
        divisao = "";
        tamanho = "";
        segmento = "";
        possuiAdicionais = false;
        concluiu = false;
        quantidadeItem = 1;
        saltoQuantidade = 1;
        minimoQuantidade = 1;
        df = new DecimalFormat("00.00");

        gdv_ProdutosTamanho = findViewById(R.id.gdv_ProdutosTamanho);
        listaItens = new ArrayList<>();
        txt_detalhesItem = findViewById(R.id.txt_detalhesItem);
        txt_comSem = findViewById(R.id.txt_comSem);
        txt_extras = findViewById(R.id.txt_extras);
        txt_valorItem = findViewById(R.id.txt_valorItem);
        frame_acoes = findViewById(R.id.frame_acoes);
        txt_titulo = findViewById(R.id.txt_titulo);
        txt_menos = findViewById(R.id.txt_menos);
        txt_mais = findViewById(R.id.txt_mais);
        btn_balanca = findViewById(R.id.btn_balanca);
        txt_quantidade = findViewById(R.id.txt_quantidade);
        spn_acessorios = findViewById(R.id.spn_acessorios);
        btn_chamarGarcom = findViewById(R.id.btn_chamarGarcom);
        btn_sincronizarCardapio = findViewById(R.id.btn_sincronizarCardapio);
        edt_observacaoCozinha = findViewById(R.id.edt_observacaoCozinha);
        edt_filtro = findViewById(R.id.edt_filtro);
        drawer = findViewById(R.id.drawer);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        btn_anotar = findViewById(R.id.btn_anotarItem);
        btn_anotarItemPermanecer = findViewById(R.id.btn_anotarItemPermanecer);
        btn_clienteEndereco = findViewById(R.id.btn_clienteEndereco);
        btn_acessorio = findViewById(R.id.btn_acessorio);
        btn_salvarPedido = findViewById(R.id.btn_salvarPedido);
        btn_sair = findViewById(R.id.btn_sair);
        lnr_areaItem = findViewById(R.id.lnr_areaItem);
        lnr_tamanho = findViewById(R.id.lnr_tamanho);
        lnr_divisao = findViewById(R.id.lnr_divisao);
        lnr_produtos = findViewById(R.id.lnr_produtos);
        lnr_sabores = findViewById(R.id.lnr_sabores);
        lnr_extras = findViewById(R.id.lnr_extras);
        lnr_ingredientes = findViewById(R.id.lnr_ingredientes);
        lnr_anotar = findViewById(R.id.lnr_anotar);
        ltv_segmentos = findViewById(R.id.ltv_segmentos);
        ltv_tamanhos = findViewById(R.id.ltv_tamanhos);
        ltv_produtos = findViewById(R.id.ltv_produtos);
        ltv_divisao = findViewById(R.id.ltv_divisao);
        ltv_sabores = findViewById(R.id.ltv_sabores);
        ltv_extras = findViewById(R.id.ltv_extras);
        lnr_cliente = findViewById(R.id.lnr_cliente);
        lnr_clienteEndereco = findViewById(R.id.lnr_clienteEndereco);
        lnr_endereco = findViewById(R.id.lnr_endereco);
        txt_cliente = findViewById(R.id.txt_cliente);
        txt_endereco = findViewById(R.id.txt_endereco);

        num_quantidade = findViewById(R.id.num_quantidade);
        // The stepper accepts 1 to 20, the same ceiling the +/- texts and the weight readings
        // enforce on quantidadeItem.
        num_quantidade.setRange(1, 20);
        num_quantidade.setNumber("1");
        Intent incomming = getIntent();
        // Id_Venda, Id_Mesa and DescricaoComanda must be present; they are read through toString,
        // so either an int or a numeric string extra parses.
        id_Venda = Integer.parseInt(incomming.getExtras().get("Id_Venda").toString());
        id_Mesa = Integer.parseInt(incomming.getExtras().get("Id_Mesa").toString());
        descricaoComanda = incomming.getExtras().get("DescricaoComanda").toString();
        embalar = incomming.getExtras().getBoolean("Embalar", false);
        extrasSelecionados = new ArrayList<>();
        // Mesa 0 marks a comanda: the title starts with "C - " and the price text gets weight 3.
        // Otherwise it is a table, so the client/address button is hidden and the accessory button
        // appears only when extenderVenda is set.
        if (id_Mesa == 0) {
            txt_titulo.setText("C - " + descricaoComanda + (LoginActivity.modoMultiUsuario ? (" (" + LoginActivity.usuario.login + ")") : ""));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3);
            txt_valorItem.setLayoutParams(params);

        } else {
            btn_clienteEndereco.setVisibility(View.GONE);
            btn_acessorio.setVisibility(LoginActivity.extenderVenda ? View.VISIBLE : View.INVISIBLE);
            txt_titulo.setText(LoginActivity.nomenclatura + " " + id_Mesa + (LoginActivity.modoMultiUsuario ? (" (" + LoginActivity.usuario.login + ")") : ""));
        }

        edt_observacaoCozinha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Kept in sync on every edit because anotar and IngredientesFragment read the
                // field, not the EditText.
                observacao = s.toString();
            }
        });

        edt_filtro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke starts its own FiltraProdutos on a fresh executor; the list shown
                // is whichever task publishes last.
                filtro = s.toString();
                taskFiltroProdutos = new FiltraProdutos();
                taskFiltroProdutos.executeOnExecutor(Executors.newSingleThreadExecutor(), filtro);
            }
        });

        num_quantidade.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
            @Override
            public void onValueChange(ElegantNumberButton view, int oldValue, int newValue) {
                // The stepper reports whole numbers, so this path only ever sets integer
                // quantities; the fractional ones come from the weight dialog and PegarPeso.
                quantidadeItem = newValue;
                atualizaValorItem();
            }
        });

        txt_quantidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fractional product (checked on slot 0) opens the weight dialog; taps
                // before any product is chosen, or any exception, do nothing.
                try {
                    if (produtosSelecionados != null && produtosSelecionados.length > 0) {
                        if (LoginActivity.produtoFracional(produtosSelecionados[0])) {
                            dialogQuantidadeFracional();
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });

        txt_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down only if the result stays at or above the minimum, then rounds to two
                // decimals to drop floating drift, e.g. 0.7 - 0.1 = 0.6000000000000001 becomes
                // 0.6.
                if (quantidadeItem - saltoQuantidade >= minimoQuantidade) {
                    quantidadeItem = quantidadeItem - saltoQuantidade;
                }
                quantidadeItem = (double) Math.round(quantidadeItem * 100) / 100;
                // The regex strips a trailing .0 so 2.0 shows as 2; longer texts such as 1.25
                // (over 3 characters) drop to size 15 to fit.
                txt_quantidade.setText(("" + quantidadeItem).replaceAll("\\.0$", ""));
                txt_quantidade.setTextSize(txt_quantidade.getText().toString().length() > 3 ? 15 : 25);
                atualizaValorItem();
            }
        });

        txt_mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by the product's step but never past 20, the same ceiling as the
                // stepper and the weight dialog.
                if (quantidadeItem + saltoQuantidade <= 20) {
                    quantidadeItem = quantidadeItem + saltoQuantidade;
                }
                quantidadeItem = (double) Math.round(quantidadeItem * 100) / 100;
                txt_quantidade.setText(("" + quantidadeItem).replaceAll("\\.0$", ""));
                txt_quantidade.setTextSize(txt_quantidade.getText().toString().length() > 3 ? 15 : 25);
                atualizaValorItem();
            }
        });

        btn_balanca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the scale off the UI thread; PegarPeso writes the weight into
                // quantidadeItem when it returns.
                new PegarPeso().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        btn_sair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_anotar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnotarPermanecer = false;
                acaoAnotar();
            }
        });

        btn_anotarItemPermanecer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnotarPermanecer = true;
                acaoAnotar();
            }
        });

        btn_acessorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button has no list of its own; it just opens the accessory spinner, whose
                // selection listener does the work.
                spn_acessorios.performClick();
            }
        });

        spn_acessorios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("ENTRADA", "" + segundaEntradaAcessorio);
                // the first call comes from the initial selection and is ignored
                if (segundaEntradaAcessorio) {
                    // The position indexes LoginActivity.Acessorios directly, the same list
                    // CarregaSegmentos gave the adapter.
                    adapterAcessorios.setSelecionado(position);
                    try {
                        // get() makes this handler wait until setAcessorioVenda has run; the
                        // task's onPostExecute then starts ObterDados, which refreshes the title
                        // with the new accessory.
                        new AtualizaAcessorio().executeOnExecutor(Executors.newSingleThreadExecutor(), LoginActivity.Acessorios.get(position).id_acessorio).get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Set after the check, so the setSelection done in CarregaSegmentos is swallowed
                // and only later picks reach the server.
                segundaEntradaAcessorio = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The drawer is kept locked closed; it is unlocked while open so it can be swiped
                // shut, and locked again once closed.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        btn_salvarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the save screen only when at least one item has been noted; otherwise a
                // toast explains why nothing happens.
                if (listaItens.size() > 0) {
                    Intent it = new Intent(AdicionarProdutosActivity2.this, SalvarPedidoActivity.class);
                    startActivity(it);
                } else {
                    Toast.makeText(context, "Nenhum item anotado!", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_clienteEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ClienteEnderecoActivity.class);
                it.putExtra("Id_Venda", id_Venda);
                it.putExtra("DescricaoComanda", descricaoComanda);
                startActivity(it);
            }
        });

        btn_chamarGarcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(AdicionarProdutosActivity2.this.context, SweetAlertDialog.NORMAL_TYPE).setTitleText("Você tem certeza?").setContentText("Por favor confirme se você deseja chamar o atendimento.")
                        .setCancelText("Não")
                                .setConfirmText("Sim")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Arguments in order: sale id, 1, a message naming the logged
                                // user's table, an empty note (EnviarRecado sends a single space
                                // instead) and the employee name.
                                new EnviarRecado().executeOnExecutor(Executors.newSingleThreadExecutor(), id_Venda, 1, "Solicitação de atendimento para a MESA " + LoginActivity.usuario.id_mesa, "", LoginActivity.fun.nome);
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });

        btn_sincronizarCardapio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bandeira id of 0 falls back to 1; salvar false makes SincronizaCardapio skip
                // the stored menu and fetch from the server.
                selecionaCardapio("", LoginActivity.id_Bandeira == 0 ? 1 : LoginActivity.id_Bandeira, false);
            }
        });

        // The sale loads before the segments task runs, since CarregaSegmentos reads
        // venda.acessorio to preselect the accessory: both run in turn on one executor, so the
        // screen does not wait for the server.
        Executor carregamento = Executors.newSingleThreadExecutor();
        taskObterDados = new ObterDados();
        taskObterDados.executeOnExecutor(carregamento);

        taskSegmentos = new CarregaSegmentos();
        taskSegmentos.executeOnExecutor(carregamento);
        // An empty SubDivisor gives the slot grid one cell until CarregaProdutosTamanho installs
        // an adapter for the chosen divisor.
        SubDivisor subDivisor = new SubDivisor();
        ArrayList<SubDivisor> subDivisores = new ArrayList<>();
        subDivisores.add(subDivisor);
        adapterSubDivisorUnico = new AdapterSubDivisorUnico2(subDivisores);
        gdv_ProdutosTamanho.setAdapter(adapterSubDivisorUnico);
        gdv_ProdutosTamanho.setLayoutManager(new GridLayoutManager(context, 1));

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read here rather than in onCreate because getWidth returns 0 until the list has been
        // laid out; it is re-read on every focus change.
        larguraSegmentos = ltv_segmentos.getWidth();
        Log.e("dd", "" + larguraSegmentos);
    }


    /**
     * Lets the user type a weight for a fractional product. The field keeps three decimals; on
     * confirm the currency sign, commas and non-breaking spaces are stripped or converted before
     * parsing. A value over 20 or exactly 0 falls back to 1, and any parse failure also sets 1.
     */
    private void dialogQuantidadeFracional() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setTitle("Informe o peso");

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_peso, null);
        final CurrencyEditText input = view.findViewById(R.id.edt_peso);
        input.setDecimalDigits(3);
        input.setHint("");
        input.setFocusable(true);
        input.requestFocus();

        // An empty Locale is given to the field, so the parsing below strips the generic currency
        // sign and turns any comma into a dot.
        input.setLocale(new Locale("",""));
        builder.setView(view);
        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    // Example: a field reading ¤0,350 becomes 0.350 here, which parses to 0.35.
                    String peso = input.getText().toString().replace("¤", "").replace(",", ".").replace("\u00A0","");
                    Log.e("ERRRRRRRRR", peso);


                    quantidadeItem = Double.parseDouble(peso);
                    quantidadeItem = quantidadeItem > 20 || quantidadeItem == 0 ? 1 : quantidadeItem;
                    txt_quantidade.setText(("" + quantidadeItem).replace(",", "."));
                    atualizaValorItem();
                    txt_quantidade.setTextSize(15);

                } catch (Exception ex) {
                    Log.e("ERRRRRRRRR", ex.getMessage());
                    quantidadeItem = 1;
                    txt_quantidade.setText("1");
                    atualizaValorItem();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
        // Forces the soft keyboard open right after the dialog is shown, so the weight can be
        // typed without tapping the field first.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Entry point of both note buttons. When the product has extras or ingredients, or may be
     * renamed, IngredientesFragment opens with the ingredient list, price text, name with flavour
     * and observation. Otherwise the rename text is cleared and anotar runs at once.
     */
    private void acaoAnotar() {
        // Nothing is noted before CarregaProdutosTamanho has created the slot array, or while slot
        // 0 has no product.
        if (produtosSelecionados == null) {
            return;
        }
        if (produtosSelecionados[0] == null) {
            return;
        }
        boolean visivel = LoginActivity.produtoPodeRenomear(produtosSelecionados[0]);

        if (possuiAdicionais || visivel) {
            IngredientesFragment fragment = new IngredientesFragment();
            fragment.setIngredientes(lista_pti, context);
            fragment.setVisibleRenomear(visivel);
            // The fragment is shown the current price text and the first product's name followed
            // by the flavour, e.g. Calabresa Grande.
            fragment.setValorInicialEProdutos(txt_valorItem.getText().toString(), nomesProdutos[0] + " " + sabor);
            fragment.setObservacao(observacao);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.subir, R.anim.descer);
            // Added to the back stack, so Back closes the fragment instead of the whole screen.
            ft.addToBackStack(null);
            ft.replace(R.id.container, fragment);
            ft.commit();

        } else {//todo: refatorar lógica para remover esse trecho

            renomear_texto = "";
            anotar();

        }
    }

    /**
     * Called by the ingredient adapter after a change: it copies the adapter's ingredient and
     * group lists into the fields atualizaComSemItem reads, then rebuilds the with/without text
     * and the price.
     */
    @Override
    public void onMethodCallback(){
        this.lista_pti = this.adapterIngredientes.getListIngredientes();
        this.agrupamentos = this.adapterIngredientes.getListAgrupamentos();
        this.atualizaComSemItem();
    }

    /**
     * Takes the ingredients, groups and rename text chosen elsewhere, rebuilds the summary and
     * price from them, and returns the new price text so the caller can show the updated value.
     */
    public String setIngredientes(List<ProdutoTamanhoIngrediente> ingredientesPTI, List<Agrupamento> agrupamentos, String renomear) {
        this.lista_pti = ingredientesPTI;
        this.agrupamentos = agrupamentos;
        this.renomear_texto = renomear;
        atualizaComSemItem();
        return txt_valorItem.getText().toString();
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    /**
     * Chooses the kitchen printer for the item from the ProdutoTamanho in slot 0, then runs
     * AnotarItemAtual. With one printer it goes straight on, with several it shows a picker, and
     * with none it passes printer id 0.
     */
    public void anotar() {
        // A product without a ProdutoTamanho cannot be noted; slot 0 is cleared instead, which
        // also hides the note buttons.
        if (produtosTamanho[0] == null) {
            desSelecionarProduto(0);
            return;
        }
        if (produtosTamanho[0].id_impressora.size() == 1) {
            taskAnotarItem = new AnotarItemAtual();
            taskAnotarItem.executeOnExecutor(Executors.newSingleThreadExecutor(), AnotarPermanecer, produtosTamanho[0].id_impressora.get(0).id_impressora);
        } else if (produtosTamanho[0].id_impressora.size() > 1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View stubView = inflater.inflate(R.layout.impressora, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            GridView gdv_impressoras = stubView.findViewById(R.id.gdv_impressoras);
            gdv_impressoras.setAdapter(new AdapterListImpressoras(context, produtosTamanho[0].id_impressora));
            builder.setTitle("Selecione a impressora");
            builder.setNegativeButton("Cancelar", null);
            builder.setCancelable(false);
            builder.setView(stubView);
            final AlertDialog ad = builder.show();
            gdv_impressoras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The printer id is read back from the hidden txt_idImpressora of the tapped
                    // cell, so the grid's cells must carry it.
                    TextView idImpressora = view.findViewById(R.id.txt_idImpressora);
                    ad.dismiss();
                    taskAnotarItem = new AnotarItemAtual();
                    taskAnotarItem.executeOnExecutor(Executors.newSingleThreadExecutor(), AnotarPermanecer, Integer.parseInt(idImpressora.getText().toString()));
                }
            });

        } else {
            taskAnotarItem = new AnotarItemAtual();
            taskAnotarItem.executeOnExecutor(Executors.newSingleThreadExecutor(), AnotarPermanecer, 0);
        }
    }

    /**
     * Converts density-independent pixels to pixels, e.g. 50 dp on a 2.0-density screen gives 100
     * px.
     */
    int dptoPix(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the bottom margin of the five choice lists so their last rows are not hidden under the
     * bottom buttons, and updates the save button label. semMargem true hides the save button even
     * when items exist. The margin is 70 dp on tablets and 50 dp otherwise, and it stays when the
     * note bar is active.
     */
    private void atualizaQuantidadeItens(boolean semMargem) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (listaItens.size() != 0 && !semMargem) {
            btn_salvarPedido.setVisibility(View.VISIBLE);
            params.setMargins(0, 0, 0, isTablet(context) ? dptoPix(70) : dptoPix(50));
        } else {
            btn_salvarPedido.setVisibility(View.GONE);
            if (ativarAcaoAnotar) {
                params.setMargins(0, 0, 0, isTablet(context) ? dptoPix(70) : dptoPix(50));
            } else {
                params.setMargins(0, 0, 0, 0);
            }
        }
        ltv_segmentos.setLayoutParams(params);
        ltv_tamanhos.setLayoutParams(params);
        ltv_divisao.setLayoutParams(params);
        ltv_produtos.setLayoutParams(params);
        ltv_sabores.setLayoutParams(params);

        // One item reads "1 item anotado"; any other count, including 0, uses the plural label.
        if (listaItens.size() == 1) {
            btn_salvarPedido.setText("Salvar pedido (1 item anotado)");
        } else {
            btn_salvarPedido.setText("Salvar pedido (" + listaItens.size() + " itens anotados)");
        }
    }

    /**
     * Large and extra-large screen layouts count as tablets; the masked size values are ordered,
     * so >= covers both.
     */
    public static Boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows the item total only while the note button is visible, that is, once every slot has a
     * product; otherwise the price text is cleared. The total is the unit value times the
     * quantity, e.g. 12.5 × 2 shows R$ 25.00 (with the locale's separator). The confirm button,
     * when it is set, mirrors the same figure.
     */
    private void atualizaValorItem() {

        if (btn_anotar.getVisibility() == View.VISIBLE) {
            Double valorCalculado = CalcularValorItem(id_tamanho, produtosSelecionados, porcentagensItens, valoresProdutos);
            txt_valorItem.setText("R$ " + df.format(valorCalculado * quantidadeItem));
            if (btn_confirmar != null) {
                btn_confirmar.setText("Anotar (R$ " + df.format(valorCalculado * quantidadeItem) + ")");
            }
        } else {
            txt_valorItem.setText("");
        }
    }

    /**
     * Unit price of the current combination. With precoMedio on, each slot adds its
     * ProdutoTamanho.valor times valoresProdutos[i] (the preco of that slot's SubDivisor);
     * otherwise the highest slot price is taken. Then every extra, the valor_adicional of a real
     * flavour (id not 0) and any positive variancia are added.
     */
    public Double CalcularValorItem(int id_tamanho, Integer[] produtosSelecionados, Double[] porcentagensItens, Double[] valoresProdutos) {
        // A missing setting is treated as off and written back, so later calls find false.
        if(LoginActivity.precoMedio == null){
            LoginActivity.precoMedio = false;
        }
        Double valor = 0.0;

        if (produtosSelecionados == null) {
            return valor;
        }

        if (LoginActivity.precoMedio) {
            for (int i = 0; i < produtosSelecionados.length; i++) {
                // Returns the value summed so far as soon as an empty slot is met, so extras,
                // flavour and variancia are not added while the item is incomplete.
                if (produtosSelecionados[i] == null) {
                    return valor;
                }
                ProdutoTamanho produtoTamanho = LoginActivity.obterPT(produtosSelecionados[i], id_tamanho);
                if (produtoTamanho != null) {
                    // Example: two halves priced 40 and 50, each slot preco 0.5, give 20 + 25 =
                    // 45.
                    valor = valor + produtoTamanho.valor * valoresProdutos[i];
                }
            }

        } else {
            for (int i = 0; i < produtosSelecionados.length; i++) {
                if (produtosSelecionados[i] == null) {
                    return valor;
                }
                ProdutoTamanho produtoTamanho = LoginActivity.obterPT(produtosSelecionados[i], id_tamanho);
                // Example: halves priced 40 and 50 give 50, the dearest slot.
                if (produtoTamanho != null && produtoTamanho.valor > valor) {
                    valor = produtoTamanho.valor;
                }
            }

        }
        for (int i = 0; i < extrasSelecionados.size(); i++) {
            valor = valor + extrasSelecionados.get(i).valor;
        }
        if (saborSelecionado != null && saborSelecionado.id_sabor != 0) {
            valor = valor + saborSelecionado.valor_adicional;
        }
        if (variancia > 0) {
            valor = valor + variancia;
        }

        return valor;
    }

    /**
     * Rebuilds the summary line from the chosen segment, size, divisor and flavour, e.g. Pizzas -
     * Grande - Meia - Calabresa. Empty parts are skipped. INVISIBLE rather than GONE keeps the
     * line's space when it is empty.
     */
    void atualizaDetalhesItem() {
        txt_detalhesItem.setText("");
        if (!segmento.equals("")) {
            txt_detalhesItem.append(segmento);
        }
        if (!tamanho.equals("")) {
            txt_detalhesItem.append(" - " + tamanho);
        }
        if (!divisao.equals("")) {
            txt_detalhesItem.append(" - " + divisao);
        }
        if (!sabor.equals("")) {
            txt_detalhesItem.append(" - " + sabor);
        }
        if (txt_detalhesItem.getText().length() == 0) {
            txt_detalhesItem.setVisibility(View.INVISIBLE);
        } else {
            txt_detalhesItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the ticked extras as "Extras (Bacon, Cheddar)"; the loop leaves a trailing ", " that
     * the substring removes. With no extras the text is hidden and cleared.
     */
    void atualizaExtrasItem() {
        if (extrasSelecionados.size() > 0) {
            txt_extras.setVisibility(View.VISIBLE);
            String restoTexto = "Extras (";
            for (int i = 0; i < extrasSelecionados.size(); i++) {
                restoTexto = restoTexto + extrasSelecionados.get(i).descricao + ", ";
            }
            restoTexto = restoTexto.substring(0, restoTexto.length() - 2) + ")";
            txt_extras.setText(restoTexto);
        } else {
            txt_extras.setVisibility(View.GONE);
            txt_extras.setText("");
        }
    }

    /**
     * Rebuilds the with/without summary and the group variancia from lista_pti and agrupamentos,
     * so both must be set before it is called. Only rows that are modified or added more than once
     * are listed. A row goes under Com when com_sem is true, or when it is included and added more
     * than once; every other listed row goes under Sem.
     */
    public void atualizaComSemItem() {
        variancia = 0;
        boolean existeCom = false, existeSem = false;
        String restoTextoSem = "Sem(";
        String restoTextoCom = "Com(";
        for (int i = 0; i < lista_pti.size(); i++) {
            if (lista_pti.get(i).modificado || lista_pti.get(i).quantidade_adicionada > 1) {
                if (lista_pti.get(i).com_sem || (lista_pti.get(i).incluso && lista_pti.get(i).quantidade_adicionada > 1)) {
                    // The count is shown only above 1, e.g. an included ingredient added twice
                    // gives Com(2x Queijo), while a removed one (modified, com_sem false) gives
                    // Sem(Cebola).
                    restoTextoCom = restoTextoCom + (lista_pti.get(i).quantidade_adicionada > 1 ? (lista_pti.get(i).quantidade_adicionada + "x ") : "") + lista_pti.get(i).descricao + ", ";
                    existeCom = true;
                } else {
                    restoTextoSem = restoTextoSem + lista_pti.get(i).descricao + ", ";
                    existeSem = true;
                }
            }
        }
        for (int i = 0; i < agrupamentos.size(); i++) {
            variancia = variancia + agrupamentos.get(i).variancia;
        }
        // A net discount from the groups is not passed on; the variancia stays at 0 instead.
        if (variancia < 0) {
            variancia = 0;
        }
        txt_comSem.setText("");
        if (existeCom) {
            restoTextoCom = restoTextoCom.substring(0, restoTextoCom.length() - 2) + ")";
            txt_comSem.setVisibility(View.VISIBLE);
            txt_comSem.append(restoTextoCom);
        }
        if (existeSem) {
            if (existeCom) {
                txt_comSem.append("\n");
            }
            restoTextoSem = restoTextoSem.substring(0, restoTextoSem.length() - 2) + ")";
            txt_comSem.setVisibility(View.VISIBLE);
            txt_comSem.append(restoTextoSem);
        }
        if (!existeSem && !existeCom) {
            txt_comSem.setVisibility(View.GONE);
        }
        // Reprices because the variancia may have changed.
        atualizaValorItem();

    }

    /**
     * Puts a tapped product into the first free slot. The id already sitting in another slot is
     * ignored. The slot's cell is found by child index, and nothing changes if that cell is not
     * laid out. Once every slot is filled the item's flavours, extras and ingredients are loaded;
     * until then the note controls stay hidden.
     */
    private void selecionarProduto(int id_produto, String descricao, Drawable imagem) {
        for (int i = 0; i < this.produtosSelecionados.length; i++) {
            if (this.produtosSelecionados[i] != null) {
                if (this.produtosSelecionados[i] == id_produto) {
                    return;
                }
            }
        }

        //setar primeiro item nulo da lista
        View view;
        for (int i = 0; i < this.produtosSelecionados.length; i++) {
            if (this.produtosSelecionados[i] != null) {
                continue;
            }
            view = gdv_ProdutosTamanho.getChildAt(i);
            if (view == null) {
                return;
            }
            ImageView img_produto = view.findViewById(R.id.img_produto);
            TextView txt_remover = view.findViewById(R.id.txt_remover);

            img_produto.setImageBitmap(null);
            img_produto.setImageDrawable(imagem);
            TextView txt_idProduto = view.findViewById(R.id.txt_idProduto);
            txt_idProduto.setText("" + id_produto);
            TextView txt_descricao = view.findViewById(R.id.txt_descricao);
            txt_descricao.setText(descricao);
            txt_remover.setVisibility(View.VISIBLE);

            this.produtosSelecionados[i] = id_produto;

            // Keeps only the text after the first hyphen, e.g. 12-Calabresa becomes Calabresa;
            // with no hyphen indexOf gives -1, so the whole text is kept.
            this.nomesProdutos[i] = descricao.substring(descricao.indexOf('-') + 1);
            this.produtosTamanho[i] = LoginActivity.obterPT(id_produto, id_tamanho);
            this.idsProdutosTamanho[i] = this.produtosTamanho[i].id_produto_tamanho;
            // The slot's SubDivisor preco is what CalcularValorItem multiplies by in precoMedio
            // mode.
            this.valoresProdutos[i] = this.lista_subDivisores.get(i).preco;

            this.imagens[i] = imagem;

            // Minimum and step come from the product just placed, with 0 read as 1, so the last
            // filled slot decides them.
            minimoQuantidade = this.produtosTamanho[i].quantidade_minima == 0 ? 1 : this.produtosTamanho[i].quantidade_minima;
            saltoQuantidade = this.produtosTamanho[i].quantidade_salto == 0 ? 1 : this.produtosTamanho[i].quantidade_salto;

            break;
        }

        // The note action is enabled only when no slot is null; for a 2-slot divisor with one
        // product chosen it stays false.
        ativarAcaoAnotar = true;
        for (int i = 0; i < this.produtosSelecionados.length; i++) {
            if (this.produtosSelecionados[i] == null) {
                ativarAcaoAnotar = false;
            }
        }
        if (ativarAcaoAnotar) {
            taskExtrasSaboresIngredientes = new VerificaExtrasSaboresIngredientes();
            taskExtrasSaboresIngredientes.executeOnExecutor(Executors.newSingleThreadExecutor());
        } else {
            lnr_anotar.setVisibility(View.GONE);
            btn_anotar.setVisibility(View.GONE);
            btn_anotarItemPermanecer.setVisibility(View.GONE);
            lnr_sabores.setVisibility(View.INVISIBLE);
        }
        atualizaValorItem();
        atualizaQuantidadeItens(true);
    }

    /**
     * Returns a slot's cell to the placeholder and clears its id and name, and also clears the
     * whole item's flavour, extras and note controls. Because the note button is hidden first, the
     * atualizaValorItem call blanks the price.
     */
    private void desSelecionarProduto(int posicao) {
        View view = gdv_ProdutosTamanho.getChildAt(posicao);

        ImageView img_produto = view.findViewById(R.id.img_produto);
        TextView txt_remover = view.findViewById(R.id.txt_remover);

        txt_remover.setVisibility(View.GONE);
        img_produto.setImageResource(R.drawable.selecionar_produto);
        TextView txt_idProduto = view.findViewById(R.id.txt_idProduto);
        txt_idProduto.setText("");

        TextView txt_descricao = view.findViewById(R.id.txt_descricao);
        txt_descricao.setText("Selecione um produto");

        // Guarded because the arrays can be null, e.g. after the blank product row is tapped or
        // before a divisor is chosen.
        if(this.produtosSelecionados != null)this.produtosSelecionados[posicao] = null;
        if(this.nomesProdutos != null && this.nomesProdutos.length > posicao)this.nomesProdutos[posicao] = "";

        this.sabor = "";
        this.id_sabor = 0;
        extrasSelecionados = new ArrayList<>();
        lnr_sabores.setVisibility(View.INVISIBLE);
        txt_extras.setVisibility(View.GONE);
        txt_comSem.setVisibility(View.GONE);

        lnr_anotar.setVisibility(View.GONE);
        btn_anotar.setVisibility(View.GONE);
        btn_anotarItemPermanecer.setVisibility(View.GONE);

        atualizaValorItem();
        variancia = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Vinculamos o Layout criado com o menu activity

        getMenuInflater().inflate(R.menu.confirmar_pedido, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the overridden finish, so unsaved items still trigger the warning.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            //finaliza sem retornar valor
            finish();
            return true;
        } else if (itemId == R.id.action_salvar_pedido) {
            if (listaItens.size() > 0) {
                Intent it = new Intent(this, SalvarPedidoActivity.class);
                startActivity(it);
            } else {
                Toast.makeText(context, "Nenhum item anotado!", Toast.LENGTH_LONG).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to the screen, so the margins and label follow listaItens, and the sale
     * is fetched again so changes made on other screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        atualizaQuantidadeItens(false);
        taskObterDados = new ObterDados();//todo: conferir valor do card
        taskObterDados.executeOnExecutor(Executors.newSingleThreadExecutor());

    }

    /**
     * Asks before leaving when items were noted but not saved and concluiu is false. Choosing Sair
     * empties listaItens and calls finish again, which now falls through to super.finish; choosing
     * the other button keeps the screen.
     */
    @Override
    public void finish() {
        if (listaItens != null && listaItens.size() > 0 && !concluiu) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle("Atenção!!");
            builder.setMessage("Você anotou " + listaItens.size() + " iten(s) para essa venda mas ainda nao salvou o pedido.\nOs itens anotados serão ignorados.\nDeseja realmente sair? ");
            builder.setCancelable(true);
            builder.setPositiveButton(
                    "Sair",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            listaItens.clear();
                            finish();
                        }
                    });

            builder.setNegativeButton(
                    "permanecer",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            builder.show();
        } else {
            super.finish();
        }
    }

    /**
     * Grid columns for the choice lists: 4 on large and extra-large layouts, 3 on the rest.
     */
    private int getColunasResolucaoProdutos() {
        int layoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 4;
            default:
                return 3;

        }


    }

    /**
     * Column count for extras: 2 on large and extra-large layouts, 1 otherwise.
     */
    private int getColunasResolucaoExtras() {
        int layoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 2;
            default:
                return 1;

        }


    }

    /**
     * Sends a message for the sale off the UI thread. Params: sale id, type, message, note and
     * sender; an empty note is sent as a single space. The toast appears after the send returns,
     * just before the confirmation dialog.
     */
    private class EnviarRecado extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            ConexaoNew.enviaRecado((Integer) params[0], (Integer) params[1], (String) params[2], ((String) params[3]).length() == 0 ? " " : (String) params[3], (String) params[4]);
            this.publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... v) {
            Toast.makeText(AdicionarProdutosActivity2.this.context, "Solicitando atendimento...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void result) {
            new SweetAlertDialog(AdicionarProdutosActivity2.this.context, SweetAlertDialog.NORMAL_TYPE).setTitleText("Enviado").setContentText("A solicitação de atendimento foi enviada, por favor aguarde!")
                    .setConfirmText("OK")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .show();
        }

    }

    /**
     * Empties LoginActivity's menu lists before the download starts, sets the chosen bandeira, and
     * hands off to SincronizaCardapio; any exception while clearing is swallowed.
     */
    private void selecionaCardapio(String nome, int id_Bandeira, boolean salvar) {
        try {
            LoginActivity.id_Bandeira = id_Bandeira;
            LoginActivity.Produtos.clear();
            LoginActivity.ProdutosTamanho.clear();
            LoginActivity.ProdutoTamanhoIngrediente.clear();
            LoginActivity.Segmentos.clear();
            LoginActivity.Tamanhos.clear();
            LoginActivity.Sabores.clear();
            LoginActivity.SubDivisores.clear();
            LoginActivity.Divisores.clear();
            LoginActivity.Ingredientes.clear();
            LoginActivity.Extras.clear();
            Toast.makeText(context, "O cardápio " + nome + " será sincronizado", Toast.LENGTH_LONG).show();

            new SincronizaCardapio().executeOnExecutor(Executors.newSingleThreadExecutor(), id_Bandeira, LoginActivity.ordemAlfabetica, salvar);

        } catch (Exception ex) {
        }
    }

    /**
     * Reloads the whole menu. The stored copy is used only when salvar is true and it belongs to
     * the same bandeira; otherwise the server is asked, sorted by ordemAlfabetica. A successful
     * menu replaces every LoginActivity list and is stored again; a null result leaves the lists
     * as selecionaCardapio cleared them.
     */
    private class SincronizaCardapio extends AsyncTask<Object, Void, Void> {

        Cardapio cardapio;
        AlertDialog alertCardapio;

        @Override
        protected Void doInBackground(Object... params) {
            // Published first so the waiting dialog shows on the UI thread before the slow load
            // starts.
            this.publishProgress();
            if((Boolean)params[2])cardapio = LoginActivity.carregarCardapioNewDaMemoria();

            if (cardapio == null || cardapio.id_bandeira != (Integer) params[0]) {
                cardapio = null;
            }
            if (cardapio == null) {
                cardapio = ConexaoNew.getCardapio((Integer) params[0], (Boolean) params[1]);
            }
            // With no menu the task returns early, so CarregaSegmentos later finds an empty
            // segment list and shows the sync button again.
            if (cardapio == null) {
                return null;
            } else {
                LoginActivity.Segmentos = cardapio.segmentos;
                LoginActivity.Tamanhos = cardapio.tamanhos;
                LoginActivity.Divisores = cardapio.divisores;
                LoginActivity.SubDivisores = cardapio.subDivisores;
                LoginActivity.Produtos = cardapio.produtos;
                LoginActivity.Balanca = cardapio.balanca;
                LoginActivity.Favoritos = cardapio.favoritos;
                LoginActivity.Extras = cardapio.extras;
                LoginActivity.Sabores = cardapio.sabores;
                LoginActivity.ProdutoTamanhoIngrediente = cardapio.produtoTamanhoIngredientes;
                LoginActivity.ProdutosTamanho = cardapio.produtoTamanhos;
                LoginActivity.Agrupamentos = cardapio.agrupamentos;
            }
            LoginActivity.SalvarCardapioNewNaMemoria(cardapio);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Carregando cardápio...").setMessage("Aguarde...");
            alertCardapio = builder.create();
            alertCardapio.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                alertCardapio.dismiss();
            } catch (Exception ex) {
            }

            // Reloads the segments either way, so the screen reflects whatever menu is now in
            // memory.
            taskSegmentos = new CarregaSegmentos();
            taskSegmentos.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Filters the current product list by a case-insensitive substring of "id-descricao", so
     * typing cal matches 12-Calabresa and 12 matches by id. Row 0 of lista_produtos is the blank
     * row that closes the list, so the loop starts at 1 and a fresh blank row is put first
     * instead. An empty filter keeps every product.
     */
    private class FiltraProdutos extends AsyncTask<String, Void, Boolean> {
        ArrayList<Produto> filtroProdutos;
        @Override
        protected Boolean doInBackground(String... strings) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            filtroProdutos = new ArrayList<Produto>();
            filtroProdutos.add(new Produto());
            if (lista_produtos != null) {
                for (int i = 1; i < lista_produtos.size(); i++) {
                    if ((lista_produtos.get(i).id_produto + "-" + lista_produtos.get(i).descricao).toUpperCase().contains(strings[0].toUpperCase())) {
                        filtroProdutos.add(lista_produtos.get(i));
                    }
                }
            }
            // The adapter is built on the background thread but only attached in onProgressUpdate,
            // which runs on the UI thread.
            adapterProdutos = new AdapterListProdutos(filtroProdutos, context);
            publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... v) {
            ltv_produtos.setLayoutManager(new GridLayoutManager(context, getColunasResolucaoProdutos()));
            ltv_produtos.setAdapter(adapterProdutos);
        }

        @Override
        protected void onPostExecute(Boolean result) {


        }
    }

    /**
     * Turns the current selection into an IdentificadoresItem and adds it to listaItens. Params
     * are the stay-on-screen flag and the printer id. Arrays are cloned so re-creating them for
     * the next item leaves this one intact. On success the screen is reset for the next item.
     */
    private class AnotarItemAtual extends AsyncTask<Object, Void, Boolean> {
        Boolean permanecer;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Fails when no divisor has been loaded, or after a normal note has nulled
            // porcentagensItens; picking a divisor again reruns CarregaProdutosTamanho and fills
            // it.
            if (nomesProdutos == null || produtosTamanho == null || porcentagensItens == null || produtosTamanho.length == 0) {
                return false;
            }
            permanecer = (Boolean) params[0];
            item_atual = new IdentificadoresItem();
            item_atual.imagens = imagens.clone();
            item_atual.descricaoSub = descricoesSub != null ? descricoesSub.clone() : new String[1];
            item_atual.Embalar = false;
            // The extras are copied: the menu's Extra objects are shared, and loading the next
            // product resets their selecionado.
            item_atual.extras = new ArrayList<>();
            for (Extra e : extrasSelecionados) {
                Extra copia = new Extra();
                copia.id_extra = e.id_extra;
                copia.descricao = e.descricao;
                copia.valor = e.valor;
                copia.selecionado = true;
                copia.id_produto_tamanho = e.id_produto_tamanho;
                item_atual.extras.add(copia);
            }
            item_atual.Id_Segmento = id_segmento;
            item_atual.Id_Tamanho = id_tamanho;
            item_atual.Id_Divisor = id_divisor;
            item_atual.Id_Impressora = (Integer) params[1];
            item_atual.Id_Sabor = id_sabor;
            item_atual.NomeSabor = sabor;
            item_atual.IdsProdutosTamanho = idsProdutosTamanho.clone();
            item_atual.Imprimir = produtosTamanho[0].impresso;
            item_atual.NomeProduto = nomesProdutos[0];
            item_atual.nomesProdutos = nomesProdutos.clone();
            item_atual.NomeSegmento = segmento;
            item_atual.segmento = LoginActivity.buscaSegmento(id_segmento);

            // Rename texts over 22 characters are cut to their first 21, e.g. a 30-character name
            // keeps characters 0 to 20.
            item_atual.Personalizacao = renomear_texto == null ? "" : renomear_texto.length() > 22 ? renomear_texto.substring(0, 21) : renomear_texto;

            item_atual.NomeTamanho = tamanho;
            item_atual.Observacao = observacao;
            item_atual.porcentagensItens = porcentagensItens.clone();
            item_atual.produtosSelecionados = produtosSelecionados.clone();
            item_atual.quantidade = quantidadeItem;
            item_atual.valoresItens = valoresProdutos;
            item_atual.isrodizio = produtosTamanho[0].isrodizio;
            // The extras total comes from the copies just made, so it matches what the item holds.
            double valorExtras = 0;//recalcula o valorda lista
            if (item_atual.extras != null) {
                for (int i = 0; i < item_atual.extras.size(); i++) {
                    valorExtras = valorExtras + item_atual.extras.get(i).valor;
                }
            }
            item_atual.valorExtras = valorExtras;
            item_atual.Valor_Embalagem = produtosTamanho[0].valor_embalagem;
            item_atual.ingredientes = new ArrayList<>();

            // An item with no ingredient rows still gets an empty list and one empty
            // IngredientesItem.
            if (lista_pti == null) lista_pti = new ArrayList<>();
            item_atual.pti = new ArrayList<>(lista_pti);
            IngredientesItem item = new IngredientesItem();
            SuperIngrediente ingrediente;
            for (int j = 0; j < lista_pti.size(); j++) {
                ingrediente = new SuperIngrediente();
                ingrediente.im = new Ingrediente();
                ingrediente.im.descricao = lista_pti.get(j).descricao;
                ingrediente.im.id_ingrediente = lista_pti.get(j).id_ingrediente;
                ingrediente.im.quantidade = lista_pti.get(j).quantidade_baixa;
                ingrediente.ipti = new ItemProdutoTamanhoIngrediente();
                ingrediente.ipti.com_sem = lista_pti.get(j).com_sem;
                ingrediente.ipti.id_ingrediente = lista_pti.get(j).id_ingrediente;
                ingrediente.ipti.id_produto_tamanho = lista_pti.get(j).id_produto_tamanho;
                ingrediente.ipti.modificado = lista_pti.get(j).modificado;

                ingrediente.ipti.quantidade = lista_pti.get(j).quantidade_adicionada;
                // An ingredient added more than once counts as modified even if the flag was not
                // set, matching the rule atualizaComSemItem uses to list it.
                if (!ingrediente.ipti.modificado && ingrediente.ipti.quantidade > 1) {
                    ingrediente.ipti.modificado = true;
                }
                ingrediente.pti = new ProdutoTamanhoIngrediente();
                ingrediente.pti.id_ingrediente = lista_pti.get(j).id_ingrediente;
                ingrediente.pti.obrigatorio = lista_pti.get(j).obrigatorio;
                // Here incluso takes the row's com_sem value rather than its own incluso flag.
                ingrediente.pti.incluso = lista_pti.get(j).com_sem;
                ingrediente.pti.modificado = lista_pti.get(j).modificado;
                item.ingredientes.add(ingrediente);
            }
            item_atual.ingredientes.add(item);
            item_atual.Embalar = embalar;

            // The stored value is the unit price; the quantity is kept separately in
            // item_atual.quantidade.
            item_atual.valor = CalcularValorItem(id_tamanho, produtosSelecionados, item_atual.porcentagensItens, item_atual.valoresItens);
            listaItens.add(item_atual);

            this.publishProgress();

            return true;
        }

        @Override
        protected void onProgressUpdate(Void... v) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            System.gc();
            if (result) {
                // Only a normal note closes the item area and clears segment, size, divisor,
                // flavour and texts; when staying, those choices remain so the same slots can be
                // refilled.
                if (!permanecer) {
                    porcentagensItens = null;
                    descricoesSub = null;
                    lnr_areaItem.setVisibility(View.GONE);
                    lnr_produtos.setVisibility(View.GONE);
                    lnr_divisao.setVisibility(View.GONE);
                    lnr_tamanho.setVisibility(View.GONE);
                    lnr_sabores.setVisibility(View.GONE);
                    txt_comSem.setVisibility(View.GONE);
                    txt_extras.setVisibility(View.GONE);

                    segmento = sabor = tamanho = divisao = "";
                    edt_observacaoCozinha.setText("");
                    edt_filtro.setText("");

                    atualizaDetalhesItem();
                }
                // Every slot is cleared before the arrays are re-created at the current subdivisor
                // count, so the next item starts empty.
                for (int j = 0; j < produtosSelecionados.length; j++) {
                    desSelecionarProduto(j);
                }
                imagens = new Drawable[lista_subDivisores.size()];
                produtosSelecionados = new Integer[lista_subDivisores.size()];
                nomesProdutos = new String[lista_subDivisores.size()];
                idsProdutosTamanho = new Integer[lista_subDivisores.size()];
                imagens = new Drawable[lista_subDivisores.size()];
                quantidadeSubDivisores = lista_subDivisores.size();
                precoItens = new Double[lista_subDivisores.size()];
                valoresProdutos = new Double[lista_subDivisores.size()];
                produtosTamanho = new ProdutoTamanho[lista_subDivisores.size()];
                extrasSelecionados = new ArrayList<>();
                id_sabor = 0;
                quantidadeItem = 1;
                num_quantidade.setNumber("1");
                txt_quantidade.setText("1");
                txt_quantidade.setTextSize(25);
                Toast.makeText(context, "Item Anotado", Toast.LENGTH_SHORT).show();

                ativarAcaoAnotar = false;
                atualizaQuantidadeItens(false);
            } else {
                Toast.makeText(context, "Falha ao anotar item!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs once every slot is filled. It loads the extras for all the slots' ProdutoTamanho ids,
     * and the flavours and ingredient rows for slot 0 only. It then sizes the extras panel,
     * preselects the first real flavour and shows the note controls. It also switches the quantity
     * controls between the scale and the +/- texts.
     */
    private class VerificaExtrasSaboresIngredientes extends AsyncTask<Object, Void, Boolean> {
        List<Sabor> lista_sabores;

        @Override
        protected Boolean doInBackground(Object... params) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            List<Integer> lista_produtos = Arrays.asList(idsProdutosTamanho);
            lista_extras = LoginActivity.buscaExtras(lista_produtos);
            lista_sabores = new ArrayList<>();
            // A blank Sabor sits at row 0; tapping it clears slot 0, so a real flavour exists only
            // when the list has more than one row.
            lista_sabores.add(new Sabor());
            if (idsProdutosTamanho != null && idsProdutosTamanho.length > 0 && idsProdutosTamanho[0] != null) {
                List<Sabor> sabores = LoginActivity.buscaSabores(idsProdutosTamanho[0]);
                lista_sabores.addAll(sabores);
                lista_pti = LoginActivity.buscaPTI(idsProdutosTamanho[0]);
            }
            adapterSabores = new AdapterListSabores(lista_sabores);
            adapterExtras = new AdapterListExtras(lista_extras);
            agrupamentoPosicoes.clear();
            if (lista_pti != null) {
                for (int i = 0; i < lista_pti.size(); i++) {
                    if (lista_pti.get(i).incluso) {
                        // Records the group and list index of each included ingredient.
                        agrupamentoPosicoes.add(new AgrupamentoPosicao(lista_pti.get(i).id_agrupamento, i));
                    }
                }
            }
            adapterIngredientes = new AdapterListIngredientes(lista_pti, context, new ArrayList<ProdutoTamanhoIngrediente>());
            publishProgress();
            return true;
        }

        @Override
        protected void onProgressUpdate(Void... v) {
            boolean contemAdicional = false;
            if (lista_extras.size() > 0) {
                ltv_extras.setLayoutManager(new GridLayoutManager(context, 1));
                ltv_extras.setAdapter(adapterExtras);
                if (lista_pti != null) {
                    if (lista_pti.size() > 0) {
                        // Extras share the height with ingredients (weight 1) or take more (weight
                        // 2) when there are none, and collapse to weight 0 when the product has no
                        // extras.
                        lnr_extras.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                    } else {
                        lnr_extras.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
                    }
                }
                contemAdicional = true;
            } else {
                lnr_extras.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0));
            }
            if ((lista_pti != null && lista_pti.size() > 0)) {
                contemAdicional = true;
            }
            // Decides in acaoAnotar whether the ingredient fragment opens before noting.
            possuiAdicionais = contemAdicional;
            if (lista_sabores.size() > 1) {

                ltv_sabores.setLayoutManager(new GridLayoutManager(context, getColunasResolucaoProdutos()));
                ltv_sabores.setAdapter(adapterSabores);
                lnr_sabores.setVisibility(View.VISIBLE);
                // The first real flavour is chosen by default and shown after the product name in
                // slot 0, e.g. Calabresa (Grande).
                id_sabor = lista_sabores.get(1).id_sabor;
                sabor = lista_sabores.get(1).descricao;
                saborSelecionado = lista_sabores.get(1);

                View view = gdv_ProdutosTamanho.getChildAt(0);

                TextView txt_descricao = view.findViewById(R.id.txt_descricao);

                if (nomesProdutos != null && nomesProdutos.length > 0) {
                    txt_descricao.setText(nomesProdutos[0] + " (" + sabor + ")");
                }

                adapterSabores.selecionaPosicao(1);
                atualizaValorItem();
            } else {
                saborSelecionado = null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            lnr_anotar.setVisibility(View.VISIBLE);
            btn_anotar.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)btn_anotar.getLayoutParams();
            ll.weight = 2;
            // The note button takes weight 2 alone; when LoginActivity.AnotarPermanecer is on,
            // both note buttons share the row at weight 1.
            btn_anotar.setLayoutParams(ll);

            try{
                if(produtosSelecionados != null && produtosSelecionados.length > 0
                        && LoginActivity.produtoFracional(produtosSelecionados[0])) {
                    btn_balanca.setVisibility(View.VISIBLE);
                    txt_mais.setVisibility(View.GONE);
                    txt_menos.setVisibility(View.GONE);
                    new PegarPeso().executeOnExecutor(Executors.newSingleThreadExecutor());
                } else {
                    btn_balanca.setVisibility(View.GONE);
                    txt_mais.setVisibility(View.VISIBLE);
                    txt_menos.setVisibility(View.VISIBLE);
                    if((quantidadeItem % 1) != 0){
                        quantidadeItem = 1;
                        txt_quantidade.setText(("" + quantidadeItem).replace(".0", ""));
                    }
                }
            }catch (Exception ex){}

            if(LoginActivity.AnotarPermanecer){
                ll.weight = 1;
                btn_anotar.setLayoutParams(ll);
                btn_anotarItemPermanecer.setLayoutParams(ll);
                btn_anotarItemPermanecer.setVisibility(View.VISIBLE);
            }

            if (!listenerSaborAtivo) {
                ltv_sabores.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_sabores, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position != 0) {
                            TextView txt_idSabor = view.findViewById(R.id.txt_idSabor);
                            TextView txt_descricao = view.findViewById(R.id.txt_descricao);
                            id_sabor = Integer.parseInt(txt_idSabor.getText().toString());
                            sabor = txt_descricao.getText().toString();
                            // The flavour is looked up for the ProdutoTamanho in slot 0, so its
                            // additional value applies to the whole item.
                            saborSelecionado = LoginActivity.buscaProdutoSabor(id_sabor, idsProdutosTamanho[0]);
                            TextView prod = gdv_ProdutosTamanho.getChildAt(0).findViewById(R.id.txt_descricao);
                            try {
                                prod.setText(nomesProdutos[0] + " (" + sabor + ")");
                            } catch (Exception ex) {
                                prod.setText("ERROR");
                                Toast.makeText(context, "SABOR NAO SELECIONADO " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                LoginActivity.erro.escreverLog("ERRO 966", ex.getMessage());
                            }

                            adapterSabores.selecionaPosicao(position);
                            atualizaValorItem();
                        } else {
                            desSelecionarProduto(0);
                        }


                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                listenerSaborAtivo = true;
            }

            // The extras listener is removed and added again on each run, so exactly one is
            // attached to the list.
            if (listenerExtras != null) {
                ltv_extras.removeOnItemTouchListener(listenerExtras);
            }
            listenerExtras = new RecyclerItemClickListener(context, ltv_extras, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    CheckBox ckb_descricao = view.findViewById(R.id.ckb_descricao);
                    TextView txt_idExtra = view.findViewById(R.id.txt_idExtra);
                    // The checkbox is toggled by hand because the tap is caught on the row, not on
                    // the box.
                    ckb_descricao.setChecked(!ckb_descricao.isChecked());
                    // The extra is marked selected too: SalvarPedidoActivity sends only those.
                    adapterExtras.setExtra(position);
                    if (!ckb_descricao.isChecked()) {//desmarcar
                        for (int i = 0; i < extrasSelecionados.size(); i++) {
                            // Unticking removes only the first entry with the same id; ticking
                            // appends the extra from the current list.
                            if (extrasSelecionados.get(i).id_extra == lista_extras.get(position).id_extra) {
                                extrasSelecionados.remove(i);
                                break;
                            }
                        }
                    } else {
                        extrasSelecionados.add(lista_extras.get(position));
                    }
                    atualizaValorItem();
                    atualizaExtrasItem();

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            });

            ltv_extras.addOnItemTouchListener(listenerExtras);

            atualizaValorItem();
        }

    }

    /**
     * Loads the products for the chosen segment, size and divisor under a blank row 0, and shows
     * the product area. A tap on row 0 closes the area and clears the whole selection. Other taps
     * are refused until CarregaProdutosTamanho has finished, since both are started together on
     * separate executors.
     */
    private class CarregaProdutos extends AsyncTask<Boolean, Void, Boolean> {
        boolean adicionarAdapter = false;

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            lista_produtos = new ArrayList<>();
            lista_produtos.add(new Produto());
            lista_produtos.addAll(LoginActivity.getProdutosAbertura(id_segmento, id_tamanho, id_divisor));
            adapterProdutos = new AdapterListProdutos(lista_produtos, context);
            this.publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... param) {


            ltv_produtos.setLayoutManager(new GridLayoutManager(context, getColunasResolucaoProdutos()));
            ltv_produtos.setAdapter(adapterProdutos);
            lnr_produtos.setVisibility(View.VISIBLE);
            lnr_areaItem.setVisibility(View.VISIBLE);

            atualizaQuantidadeItens(true);
        }

        @Override
        protected void onPostExecute(Boolean res) {


            variancia = 0;

            if (!listenerProdutoAtivo) {
                ltv_produtos.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_produtos, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {

                            // Any exception in the tap handler is swallowed, leaving the selection
                            // as it was at the point of failure.
                            if (position != 0) {
                                ImageView img_produto = view.findViewById(R.id.img_produto);
                                TextView txt_idProduto = view.findViewById(R.id.txt_idProduto);
                                TextView txt_descricao = view.findViewById(R.id.txt_descricao);
                                if (carregouProdutoTamanho) {
                                    selecionarProduto(Integer.parseInt(txt_idProduto.getText().toString()), txt_descricao.getText().toString(), img_produto.getDrawable());
                                } else {
                                    Toast.makeText(context, "Estamos carregando, só mais um momento!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                lnr_produtos.setVisibility(View.INVISIBLE);
                                lnr_areaItem.setVisibility(View.GONE);
                                txt_comSem.setVisibility(View.GONE);
                                txt_extras.setVisibility(View.GONE);
                                saborSelecionado = null;
                                nomesProdutos = null;
                                precoItens = null;
                                valoresProdutos = null;
                                extrasSelecionados = new ArrayList<>();
                                id_sabor = 0;
                                quantidadeItem = 1;
                                produtosSelecionados = null;
                                num_quantidade.setNumber("1");
                                lnr_anotar.setVisibility(View.GONE);
                                btn_anotar.setVisibility(View.GONE);
                                btn_anotarItemPermanecer.setVisibility(View.GONE);
                                txt_valorItem.setText("");
                                atualizaQuantidadeItens(false);

                            }

                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                listenerProdutoAtivo = true;
            }

        }
    }

    /**
     * Builds the slot grid for the chosen divisor. One subdivisor gets a vertical list; several
     * get a grid with one column each, e.g. 2 slots side by side. It then re-creates every
     * per-slot array at that size and copies each SubDivisor's description, valor and preco into
     * it. With no subdivisors the arrays are empty and the grid keeps its adapter.
     */
    private class CarregaProdutosTamanho extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            // Cleared before any slot data changes, so product taps made during the rebuild are
            // refused.
            carregouProdutoTamanho = false;
            lista_subDivisores = LoginActivity.getSubDivisoresDoDivisor(id_divisor);
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (lista_subDivisores.size() == 1) {
                adapterSubDivisorUnico = new AdapterSubDivisorUnico2(lista_subDivisores);
                gdv_ProdutosTamanho.setAdapter(adapterSubDivisorUnico);
                gdv_ProdutosTamanho.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }
            if (lista_subDivisores.size() > 1) {
                adapterSubDivisorComposto = new AdapterSubDivisorComposto2(lista_subDivisores);
                gdv_ProdutosTamanho.setAdapter(adapterSubDivisorComposto);
                gdv_ProdutosTamanho.setLayoutManager(new GridLayoutManager(context, lista_subDivisores.size()));
            }
            produtosSelecionados = new Integer[lista_subDivisores.size()];
            nomesProdutos = new String[lista_subDivisores.size()];
            idsProdutosTamanho = new Integer[lista_subDivisores.size()];
            imagens = new Drawable[lista_subDivisores.size()];
            quantidadeSubDivisores = lista_subDivisores.size();
            porcentagensItens = new Double[lista_subDivisores.size()];
            precoItens = new Double[lista_subDivisores.size()];
            valoresProdutos = new Double[lista_subDivisores.size()];
            descricoesSub = new String[lista_subDivisores.size()];

            produtosTamanho = new ProdutoTamanho[lista_subDivisores.size()];
            for (int i = 0; i < lista_subDivisores.size(); i++) {
                descricoesSub[i] = lista_subDivisores.get(i).descricao;
                porcentagensItens[i] = lista_subDivisores.get(i).valor;
                precoItens[i] = lista_subDivisores.get(i).preco;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!listenerProdutoTamanhoAtivo) {
                gdv_ProdutosTamanho.addOnItemTouchListener(new RecyclerItemClickListener(context, gdv_ProdutosTamanho, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tapping a filled slot empties it; the index given is the adapter
                        // position, which selecionarProduto and desSelecionarProduto also use as a
                        // child index.
                        desSelecionarProduto(position);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                listenerProdutoTamanhoAtivo = true;
            }
            carregouProdutoTamanho = true;
        }
    }

    /**
     * Lists the divisors of the chosen size under a blank row 0. The section shows only with two
     * or more real divisors. With exactly one real divisor it is chosen automatically, and
     * products and slots are loaded at once. With none the flow stops here.
     */
    private class CarregaDivisores extends AsyncTask<Void, Void, Boolean> {
        List<Divisor> lista_divisores;
        Boolean carregaAdapterDivisores = false;

        @Override
        protected Boolean doInBackground(Void... param) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            lista_divisores = new ArrayList<>();
            lista_divisores.add(new Divisor());
            lista_divisores.addAll(LoginActivity.getDivisoresDoTamanho(id_tamanho));
            adapterDivisores = new AdapterListDivisores(lista_divisores);
            this.publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... param) {
            ltv_divisao.setLayoutManager(new GridLayoutManager(context, getColunasResolucaoProdutos()));
            ltv_divisao.setAdapter(adapterDivisores);


            if (lista_divisores.size() > 2) {
                lnr_divisao.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(Boolean res) {

            if (!listenerDivisaoAtivo) {
                ltv_divisao.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_divisao, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position != 0) {
                            // Choosing a divisor starts both product loading and slot building,
                            // each on its own executor, so they may finish in either order.
                            TextView txt_nomeDivisor = view.findViewById(R.id.txt_descricao);
                            divisao = txt_nomeDivisor.getText().toString();
                            TextView txt_id = view.findViewById(R.id.txt_idDivisor);
                            id_divisor = Integer.parseInt(txt_id.getText().toString());
                            atualizaDetalhesItem();
                            taskProdutos = new CarregaProdutos();
                            taskProdutos.executeOnExecutor(Executors.newSingleThreadExecutor());
                            taskProdutosTamanho = new CarregaProdutosTamanho();
                            taskProdutosTamanho.executeOnExecutor(Executors.newSingleThreadExecutor());
                        } else {
                            lnr_divisao.setVisibility(View.INVISIBLE);
                            atualizaDetalhesItem();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                listenerDivisaoAtivo = true;
            }
            if (lista_divisores.size() == 2) {
                id_divisor = lista_divisores.get(1).id_divisor;
                divisao = lista_divisores.get(1).descricao;
                atualizaDetalhesItem();
                taskProdutos = new CarregaProdutos();
                taskProdutos.executeOnExecutor(Executors.newSingleThreadExecutor());
                taskProdutosTamanho = new CarregaProdutosTamanho();
                taskProdutosTamanho.executeOnExecutor(Executors.newSingleThreadExecutor());
            }

        }
    }

    /**
     * Lists the sizes of the chosen segment under a blank row 0, following the same rule as
     * divisors. The section shows with two or more real sizes; a single real size is chosen
     * automatically and its divisors are loaded.
     */
    private class CarregaTamanhos extends AsyncTask<Void, Void, Boolean> {
        List<Tamanho> lista_tamanhos;
        Boolean carregaAdapterTamanho = false;

        @Override
        protected Boolean doInBackground(Void... param) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            lista_tamanhos = new ArrayList<>();
            lista_tamanhos.add(new Tamanho());
            lista_tamanhos.addAll(LoginActivity.getTamanhosDoSegmento(id_segmento));
            adapterTamanhos = new AdapterListTamanhos(lista_tamanhos);
            this.publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... param) {
            ltv_tamanhos.setLayoutManager(new GridLayoutManager(context, getColunasResolucaoProdutos()));
            ltv_tamanhos.setAdapter(adapterTamanhos);
            if (lista_tamanhos.size() > 2) {
                lnr_tamanho.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {

            if (!listenerTamanhoAtivo) {
                ltv_tamanhos.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_tamanhos, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (position != 0) {
                            TextView txt_nomeTamanho = view.findViewById(R.id.txt_descricao);
                            tamanho = txt_nomeTamanho.getText().toString();
                            TextView txt_id = view.findViewById(R.id.txt_idTamanho);
                            id_tamanho = Integer.parseInt(txt_id.getText().toString());
                            atualizaDetalhesItem();
                            taskDivisores = new CarregaDivisores();
                            taskDivisores.executeOnExecutor(Executors.newSingleThreadExecutor());

                        } else {
                            lnr_tamanho.setVisibility(View.INVISIBLE);
                            atualizaDetalhesItem();
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                listenerTamanhoAtivo = true;
            }
            if (lista_tamanhos != null && lista_tamanhos.size() == 2) {
                id_tamanho = lista_tamanhos.get(1).id_tamanho;
                tamanho = lista_tamanhos.get(1).descricao;
                atualizaDetalhesItem();
                taskDivisores = new CarregaDivisores();
                taskDivisores.executeOnExecutor(Executors.newSingleThreadExecutor());
            }

        }

    }

    /**
     * Shows LoginActivity.Segmentos directly, with no blank row. It also preselects the sale's
     * accessory in the spinner. A single segment loads its sizes at once. An empty menu swaps the
     * list for the sync button, plus the call-waiter button when the user has a table.
     */
    private class CarregaSegmentos extends AsyncTask<Void, Void, Boolean> {
        List<Segmento> lista_segmentos;

        @Override
        protected Boolean doInBackground(Void... param) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            lista_segmentos = LoginActivity.Segmentos;
            adapterSegmentos = new AdapterListSegmentos(lista_segmentos);

            this.publishProgress();
            return false;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            ltv_segmentos.setLayoutManager(new GridLayoutManager(context, getColunasResolucaoProdutos()));
            ltv_segmentos.setAdapter(adapterSegmentos);


            // Marks the accessory whose description equals venda.acessorio; with no match, or no
            // sale loaded yet, entry 0 is marked and selected.
            if (LoginActivity.Acessorios != null && LoginActivity.Acessorios.size() > 0) {
                int posicao = 0;

                for (int i = 0; i < LoginActivity.Acessorios.size(); i++) {
                    LoginActivity.Acessorios.get(i).selecionado = false;
                }

                boolean achou = false;
                for (int i = 0; i < LoginActivity.Acessorios.size(); i++) {
                    if (venda != null && venda.acessorio != null && LoginActivity.Acessorios.get(i).descricao.equals(venda.acessorio)) {
                        LoginActivity.Acessorios.get(i).selecionado = true;
                        posicao = i;
                        achou = true;
                    }
                }
                LoginActivity.Acessorios.get(0).selecionado = !achou;
                posicao = achou ? posicao : 0;
                adapterAcessorios = new AdapterAcessorios(context, LoginActivity.Acessorios);
                spn_acessorios.setAdapter(adapterAcessorios);
                spn_acessorios.setSelection(posicao);
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {
            ltv_segmentos.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_segmentos, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping a segment clears flavour and extras before sizes load.
                    TextView txt_nomeSegmento = view.findViewById(R.id.txt_descricao);

                    segmento = txt_nomeSegmento.getText().toString();
                    TextView txt_id = view.findViewById(R.id.txt_idSegmento);
                    id_segmento = Integer.parseInt(txt_id.getText().toString());
                    // A new product starts with no extras and no flavour.
                    sabor = "";
                    id_sabor = 0;
                    saborSelecionado = null;
                    extrasSelecionados = new ArrayList<>();
                    atualizaExtrasItem();
                    atualizaDetalhesItem();
                    taskTamanhos = new CarregaTamanhos();
                    taskTamanhos.executeOnExecutor(Executors.newSingleThreadExecutor());

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
            if (lista_segmentos.size() == 1) {
                id_segmento = lista_segmentos.get(0).id_segmento;
                taskTamanhos = new CarregaTamanhos();
                taskTamanhos.executeOnExecutor(Executors.newSingleThreadExecutor());
            }

            if(lista_segmentos.size() == 0){
                btn_sincronizarCardapio.setVisibility(View.VISIBLE);
                if (LoginActivity.usuario != null && LoginActivity.usuario.id_mesa > 0) {
                    btn_chamarGarcom.setVisibility(View.VISIBLE);
                }
                ltv_segmentos.setVisibility(View.GONE);

            } else  {
                btn_sincronizarCardapio.setVisibility(View.GONE);
                btn_chamarGarcom.setVisibility(View.GONE);
                ltv_segmentos.setVisibility(View.VISIBLE);
            }

        }
    }

    public enum estadoIngrediente {
        NORMAL,
        ADICIONADO,
        REMOVIDO
    }

    /**
     * Reads a weight from the scale and uses it as the quantity; a reading over 20 or exactly 0
     * becomes 1, and the quantity text drops to size 15.
     */
    private class PegarPeso extends AsyncTask<Integer, Void, Void> {
        double peso = 1.0;

        @Override
        protected Void doInBackground(Integer... params) {
            peso = ConexaoNew.getPeso();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            quantidadeItem = peso;
            quantidadeItem = (quantidadeItem > 20 || quantidadeItem == 0) ? 1 : quantidadeItem;
            txt_quantidade.setText(("" + quantidadeItem).replace(",", "."));
            atualizaValorItem();
            txt_quantidade.setTextSize(15);

        }

        @Override
        protected void onProgressUpdate(Void... voids) {

        }
    }

    /**
     * Saves the picked accessory on the sale, then reloads the sale so the title shows the new
     * value.
     */
    private class AtualizaAcessorio extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            ConexaoNew.setAcessorioVenda(id_Venda, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            taskObterDados = new ObterDados();
            taskObterDados.executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        @Override
        protected void onProgressUpdate(Void... voids) {

        }
    }

    /**
     * Fetches the sale and shows its client and address when their ids are non-zero, e.g. the
     * address as rua, numero - bairro. A table title combines descricaoMesa (or MESA), the table
     * id, the user login in multi-user mode and, with extenderVenda, the accessory. A null sale
     * leaves the screen unchanged.
     */
    private class ObterDados extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            venda = ConexaoNew.getVenda(id_Venda);

            this.publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if (venda != null) {
                if (venda.cliente != null && venda.cliente.id != 0) {
                    txt_cliente.setText(venda.cliente.nome);
                    lnr_clienteEndereco.setVisibility(View.VISIBLE);
                    lnr_cliente.setVisibility(View.VISIBLE);
                }
                if (venda.endereco != null && venda.endereco.id_endereco != 0) {
                    lnr_clienteEndereco.setVisibility(View.VISIBLE);
                    lnr_endereco.setVisibility(View.VISIBLE);
                    txt_endereco.setText(venda.endereco.rua + ", " + venda.endereco.numero + " - " + venda.endereco.bairro);
                }
                if (id_Mesa > 0) {
                    txt_titulo.setText((venda.descricaoMesa == null ? "MESA" : venda.descricaoMesa) + " " + id_Mesa + (LoginActivity.modoMultiUsuario ? "(" + LoginActivity.usuario.login + ") " : "") + (LoginActivity.extenderVenda && venda.acessorio != null && venda.acessorio.length() > 0 ? " - " + venda.acessorio : ""));
                }
            }
        }

        @Override
        protected void onPostExecute(Void v) {

        }
    }

}
