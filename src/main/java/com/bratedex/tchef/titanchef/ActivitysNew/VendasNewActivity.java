/*
 * Runs the main sales screen, with one tab each for open tables, open tabs (comandas), closed
 * sales and calls; each tab's list comes from the server through ConexaoNew and refreshes on a
 * timer. onCreate wires the views and starts Reload, a loop that every ten seconds starts an
 * AtualizarLista pass (and InfoConexao on newer services). AtualizarLista fetches on a worker
 * thread and then refreshes adapters, the connection panel and the menu on the UI thread. Tapping
 * a row opens an options dialog that starts other screens or background tasks. Most shared state
 * lives in static fields of LoginActivity; the pausar flag keeps refresh passes from overlapping.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.robohorse.gpversionchecker.GPVersionChecker;
import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.Cardapio2Activity;
import com.bratedex.tchef.titanchef.Activitys.ClienteEnderecoActivity;
import com.bratedex.tchef.titanchef.Activitys.ConfiguracoesActivity;
import com.bratedex.tchef.titanchef.Activitys.ErrosActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Activitys.NovaVendaMesaActivity;
import com.bratedex.tchef.titanchef.Activitys.SenhaTerminalActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterImpressoras;
import com.bratedex.tchef.titanchef.Adapters.AdapterLigacoes;
import com.bratedex.tchef.titanchef.Adapters.AdapterListBandeiras;
import com.bratedex.tchef.titanchef.Adapters.AdapterListComandas;
import com.bratedex.tchef.titanchef.Adapters.AdapterListHistorico;
import com.bratedex.tchef.titanchef.Adapters.AdapterListMesas2;
import com.bratedex.tchef.titanchef.Adapters.AdapterMarcador;
import com.bratedex.tchef.titanchef.ClassesEspeciais.CheckMarcador;
import com.bratedex.tchef.titanchef.ClassesEspeciais.CountDrawable;
import com.bratedex.tchef.titanchef.ClassesEspeciais.HorizontalListView;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Fragments.BalancaFavoritosFragment;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Comanda;
import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.Objetos.Ligacao;
import com.bratedex.tchef.titanchef.Objetos.Marcador;
import com.bratedex.tchef.titanchef.Objetos.Notificacao;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;
import com.bratedex.tchef.titanchef.Threads.ExibePing;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class VendasNewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener  {

    /**
     * Request code for the QR scanner; onActivityResult uses it to tell the scan result apart from
     * the settings (60) and user switch (9) results.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;
    private View novaComandaView;

    /**
     * Tab currently shown; set by the bottom navigation listener and read by the new-sale button,
     * the bill action and AtualizarLista when it is created.
     */
    tipoSelecionado tipo;
    FancyButton btn_novaVenda;
    ListView ltv_mesas2;
    RecyclerView ltv_comandas,ltv_historico,ltv_ligacoes;
    HorizontalListView ltv_marcadores;
    private SearchView menuFiltro;
    private MenuItem menuFiltro2, menuFavoritos, menuBalanca;
    AdapterListMesas2 adapterMesas;
    AdapterListComandas adapterComandas;
    AdapterListHistorico adapterHistorico;
    AdapterLigacoes adapterLigacoes;
    BottomNavigationView navigation;
    TextView txt_ultimaAtualizacao,txt_aviso_rede1,txt_aviso_rede2,txt_conexao,txt_logWifi,txt_semResultados,txt_semConexao, txt_ip_semConexao,
            txt_ipServidor_semConexao, txt_ultimaConexao_semConexao, txt_redeAtual_semConexao,
            txt_ping, txt_ultimaRede_semConexao, txt_sugestao, btn_permissao, txt_versao;
    ConstraintLayout lnr_sem_conexao;
    ImageView img_contatos;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    private MenuItem menuCardapio, menuModoMultiUsuario,menuPassador, menuSincCardapio, menuQR, menuConexao, menuImpressora, menuContatos, menuNotificacao;
    private WifiManager wifiManager;
    /**
     * Gate for the periodic refresh: Reload starts a new AtualizarLista only while this is false,
     * sets it true at once, and AtualizarLista sets it false when its UI update ends. onPause sets
     * it true, so no timed refresh starts while the screen is hidden.
     */
    boolean pausar;
    Context context;
    ArrayList<Venda> mesas;
    ArrayList<Venda> comandas;
    ArrayList<Venda> historico;
    ArrayList<Ligacao> ligacoes;
    ArrayList<Notificacao> notificacoes;
    Activity act;
    Button btn_qrCode;
    AdapterImpressoras adapterImpressoras;
    /**
     * Current text of the toolbar filter, kept so each refresh of the tabs list can apply it
     * again; starts empty, which matches every description.
     */
    String textoFiltro;

    /**
     * Appends a timestamped line to the on-screen Wi-Fi log when Wi-Fi turns fully on or off.
     * Registered in onStart and removed in onStop, so the log only grows while the screen is
     * visible.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);


            final String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            }
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            String ipAddress =
                    String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));

            Calendar rightNow = Calendar.getInstance();
            int HOUR = rightNow.get(Calendar.HOUR_OF_DAY);
            int MINUTE = rightNow.get(Calendar.MINUTE);
            int SECOND = rightNow.get(Calendar.SECOND);
            // Only the final states are logged; the enabling and disabling steps fall through with
            // no output. Time parts are not zero-padded, so 9:05:03 is written as "9h:5m:3s".
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLING:

                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                case (WifiManager.WIFI_STATE_DISABLED):
                    txt_logWifi.append(HOUR+"h:"+MINUTE+"m:"+SECOND+"s: -> Wifi desconectado"+"\n");
                    break;
                case (WifiManager.WIFI_STATE_ENABLED):
                    txt_logWifi.append(HOUR+"h:"+MINUTE+"m:"+SECOND+"s: -> Wifi conectado"+"\n");
                    break;
            }
        }
    };

    AdapterMarcador adapterMarcador;
    EditText edtTroco;
    /**
     * menssagem carries the change note chosen in the change dialog to the bill request. It is not
     * reset when that dialog opens, so printing without a new choice sends the last value set,
     * empty at first.
     */
    String idVenda, idMesa, descricaoAcessorio, menssagem = "";
    SolicitarConta taskSolicitarConta;
    AtualizarLista taskAtualizarLista;
    InfoConexao taskinfoConexao;
    RadioGroup radioGroup1, radioGroup2;
    RadioButton rb_troco100, rb_troco50, rb_troco20, rb_troco30, rb_troco40, rb_troco10;
    View telaTroco, alertView, titleView;
    FancyButton btn_confirmar, btn_imprimir,  btn_cancelar;
    private View recadoView;
    AlertDialog ad, ad_telaTroco;
    NovaComanda taskNovaComanda;
    Reload taskReload;
    Venda vendaSelecionada;

    /**
     * Number given to this instance of the screen; Reload keeps looping only while it still equals
     * LoginActivity.ID_TELA_MESAS.
     */
    int id_tela;

    /**
     * Builds the screen and chooses the tabs and drawer items by role and by LoginActivity flags.
     * It starts the refresh loop and a first list load, then loads the menu. Many static
     * LoginActivity fields (fun, VersaoServico, the Exibir* flags) must already be filled by the
     * login flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendas_new);

        context = this;
        act = this;
        // Each new instance takes the next id, which makes the Reload loop of any older instance
        // see a mismatch and stop.
        LoginActivity.ID_TELA_MESAS++;
        id_tela = LoginActivity.ID_TELA_MESAS;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LoginActivity.logado = true;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // Coarse location is the single permission checked by the connection panel and asked for
        // by its button; Android needs it to report the Wi-Fi network name.
        PERMISSIONS = new String[1];
        PERMISSIONS[0] = Manifest.permission.ACCESS_COARSE_LOCATION;

        // Starts the version-check library's store update check for this activity.
        new GPVersionChecker.Builder(this).create();


        if (LoginActivity.fun != null){
            setTitle(LoginActivity.fun.nome);
        }
        textoFiltro = "";
        navigation = (BottomNavigationView) findViewById(R.id.nav_vendas);
        txt_ultimaAtualizacao = (TextView) findViewById(R.id.txt_ultimaAtualizacao);
        txt_aviso_rede1 = (TextView) findViewById(R.id.txt_aviso_rede1);
        txt_aviso_rede2 = (TextView) findViewById(R.id.txt_aviso_rede2);
        txt_conexao = (TextView) findViewById(R.id.txt_conexao);
        txt_logWifi = (TextView) findViewById(R.id.txt_logWifi);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ltv_mesas2 = (ListView) findViewById(R.id.ltv_mesas2);
        ltv_comandas = (RecyclerView) findViewById(R.id.ltv_comandas);
        ltv_historico = (RecyclerView) findViewById(R.id.ltv_historico);
        ltv_ligacoes = (RecyclerView) findViewById(R.id.ltv_ligacoes);
        txt_semConexao = (TextView) findViewById(R.id.txt_semConexao);
        lnr_sem_conexao = (ConstraintLayout) findViewById(R.id.lnr_sem_conexao);
        txt_ip_semConexao = (TextView) findViewById(R.id.txt_ip_semConexao);
        txt_ipServidor_semConexao = (TextView) findViewById(R.id.txt_ipServidor_semConexao);
        txt_ultimaConexao_semConexao = (TextView) findViewById(R.id.txt_ultimaConexao_semConexao);
        txt_redeAtual_semConexao = (TextView) findViewById(R.id.txt_redeAtual_semConexao);
        txt_ping = (TextView) findViewById(R.id.txt_ping);
        txt_ultimaRede_semConexao = (TextView) findViewById(R.id.txt_ultimaRede_semConexao);
        txt_sugestao = (TextView) findViewById(R.id.txt_sugestao);
        btn_permissao = (TextView) findViewById(R.id.btn_permissao);
        txt_semResultados = (TextView) findViewById(R.id.txt_semResultados);
        btn_qrCode = (Button) findViewById(R.id.btn_qrCode);
        btn_novaVenda = (FancyButton) findViewById(R.id.btn_novaVenda);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_menu_esquerdo);
        // Drawer items are taken by position (item 2 is a group whose submenu is indexed), so
        // reordering the drawer menu resource changes which entries these fields point at.
        menuCardapio = navigationView.getMenu().getItem(0);
        menuModoMultiUsuario = navigationView.getMenu().getItem(1);
        menuPassador = navigationView.getMenu().getItem(2).getSubMenu().getItem(0);
        menuSincCardapio = navigationView.getMenu().getItem(2).getSubMenu().getItem(1);
        menuContatos = navigationView.getMenu().getItem(2).getSubMenu().getItem(4);

        navigationView.setNavigationItemSelectedListener(this);

        menuCardapio.setVisible(false);
        menuModoMultiUsuario.setVisible(false);

        View header = navigationView.getHeaderView(0);

        txt_versao = (TextView) header.findViewById(R.id.txt_versao);
        img_contatos = (ImageView) header.findViewById(R.id.img_contatos);

        txt_versao.setText("Versão 3.10.0");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        LinearLayoutManager manager_comandas = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        LinearLayoutManager manager_historico = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        LinearLayoutManager manager_ligacoes = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        ltv_comandas.setLayoutManager(manager_comandas);
        ltv_historico.setLayoutManager(manager_historico);
        ltv_ligacoes.setLayoutManager(manager_ligacoes);

        tipo = tipoSelecionado.MESAS;

        LoginActivity.Bandeiras = LoginActivity.carregarBandeirasDaMemoria();
        LoginActivity.Impressoras = LoginActivity.carregarImpressorasDaMemoria();
        // A session with no employee, or with function id 1, keeps the history tab; contacts then
        // need service version 1.3 or later. Any other function loses both the history tab and the
        // contacts entry.
        if (LoginActivity.fun == null || LoginActivity.fun.id_Funcao == 1){
            if (LoginActivity.VersaoServico < 1.3){
                navigationView.getMenu().findItem(R.id.nav_contatos).setVisible(false);
            }
            LoginActivity.ExibirHistorico = true;
        }else {
            navigation.getMenu().removeItem(R.id.nav_historico);
            navigationView.getMenu().findItem(R.id.nav_contatos).setVisible(false);
            LoginActivity.ExibirHistorico = false;
        }

        // Tabs turned off in the login settings are removed from the bar. If tables is removed,
        // onCreateOptionsMenu moves the screen to the first tab that is left.
        if (!LoginActivity.ExibirComandas){
            navigation.getMenu().removeItem(R.id.nav_comandas);
        }
        if (!LoginActivity.ExibirMesas){
            navigation.getMenu().removeItem(R.id.nav_mesas);
        }
        if (!LoginActivity.ReceberLigacoes){
            navigation.getMenu().removeItem(R.id.nav_ligacoes);
        }

        // The header image opens contacts only for function id 1; for others the tap does nothing.
        img_contatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginActivity.fun != null && LoginActivity.fun.id_Funcao == 1){
                    Intent i = new Intent(context, ContatosActivity.class);
                    startActivity(i);
                }
            }
        });

        btn_permissao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(act, PERMISSIONS, 1);
            }
        });

        btn_qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acaoQrCode();
            }
        });

        // The new-sale button acts on the current tab: tables open a separate screen, while tabs
        // open an inline dialog. HISTORICO and LIGACOES have no case, but the button is hidden on
        // those tabs.
        btn_novaVenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (tipo){
                    case MESAS: {
                        Intent intent = new Intent(context, NovaVendaMesaActivity.class);
                        intent.putExtra("PASSADOR", false);
                        startActivity(intent);
                        break;
                    }
                    // Builds the new-tab dialog. Its confirm button starts NovaComanda, which
                    // reads the markers loaded by BuscaMarcadores, started at the end of this
                    // case.
                    case COMANDAS: {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        novaComandaView = inflater.inflate(R.layout.nova_comanda, null);

                        AlertDialog.Builder builder
                                = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                        builder.setCancelable(true);
                        builder.setView(novaComandaView);

                        // The dialog is kept in the shared field ad, so NovaComanda can close it
                        // when it ends.
                        ad = builder.show();

                        btn_confirmar = (FancyButton) novaComandaView.findViewById(R.id.btn_confirmarComanda);
                        FancyButton btn_cancelar = (FancyButton) novaComandaView.findViewById(R.id.btn_cancelarComanda);
                        final EditText edt_descricao = (EditText) novaComandaView.findViewById(R.id.edt_descricao);
                        final CheckMarcador ckb_vincularServicos = (CheckMarcador) novaComandaView.findViewById(R.id.ckb_vincularServicos);
                        final CheckMarcador ckb_embalarItens = (CheckMarcador) novaComandaView.findViewById(R.id.ckb_embalarItens);
                        ckb_vincularServicos.setOffBorderColor(Color.BLACK);
                        ckb_embalarItens.setOffBorderColor(Color.BLACK);
                        RadioButton rbEntrega = (RadioButton) novaComandaView.findViewById(R.id.rb_entrega);
                        RadioButton rbParaLevar = (RadioButton) novaComandaView.findViewById(R.id.rb_paraLevar);
                        RadioButton rbComanda = (RadioButton) novaComandaView.findViewById(R.id.rb_comanda);
                        Button btn_apagaTexto = (Button) novaComandaView.findViewById(R.id.btn_apagaTexto);
                        ltv_marcadores = (HorizontalListView) novaComandaView.findViewById(R.id.ltv_marcadores);

                        btn_apagaTexto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edt_descricao.setText("");
                            }
                        });

                        // Each preset rewrites the description and sets the two checkboxes:
                        // Comanda clears both, Para levar packs only, Entrega links services and
                        // packs. The user can still change the checkboxes afterwards.
                        rbComanda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    edt_descricao.setText("Comanda ");
                                    ckb_vincularServicos.setChecked(false);
                                    ckb_embalarItens.setChecked(false);
                                }
                            }
                        });


                        rbParaLevar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    edt_descricao.setText("Para levar ");
                                    ckb_vincularServicos.setChecked(false);
                                    ckb_embalarItens.setChecked(true);
                                }
                            }
                        });

                        rbEntrega.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked){
                                    edt_descricao.setText("Entrega ");
                                    ckb_vincularServicos.setChecked(true);
                                    ckb_embalarItens.setChecked(true);
                                }
                            }
                        });


                        btn_confirmar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds a sale of type "COMANDA" for the logged employee;
                                // LoginActivity.fun must be set, since its id is read here.
                                Venda venda = new Venda(0,0,1, LoginActivity.fun.id_Funcionario, 0.0, 0.0, 0.0, null, null, edt_descricao.getText().toString(),"COMANDA",0,0);
                                venda.vincularServicos = ckb_vincularServicos.isChecked();
                                venda.embalar = ckb_embalarItens.isChecked();

                                // An empty description becomes "COMANDA", so the server always
                                // gets a non-empty name.
                                if(venda.descricao.length() == 0){
                                    venda.descricao = "COMANDA";
                                }

                                // The keyboard is hidden before the task starts, so it does not
                                // stay over the products screen that NovaComanda opens.
                                InputMethodManager inputManager = (InputMethodManager)
                                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(
                                        edt_descricao.getWindowToken(), 0);

                                taskNovaComanda = new NovaComanda();
                                // Each task here gets its own single-thread executor, so it runs
                                // beside the endless Reload loop instead of queuing behind it on
                                // the shared serial executor.
                                taskNovaComanda.executeOnExecutor(Executors.newSingleThreadExecutor(),venda);
                            }
                        });

                        btn_cancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ad.dismiss();
                            }
                        });

                        // In multi-user mode the terminal password screen opens over the dialog
                        // just shown; its result comes back with request code 1.
                        if (LoginActivity.modoMultiUsuario){
                            Intent i = new Intent(context, SenhaTerminalActivity.class);
                            startActivityForResult(i, 1);
                        }

                        new BuscaMarcadores().executeOnExecutor(Executors.newSingleThreadExecutor());
                        break;
                    }
                }
            }
        });

        // Reload runs for the life of this screen, so it must have its own thread; the first
        // AtualizarLista starts right away instead of waiting ten seconds.
        taskReload = new Reload();
        taskReload.executeOnExecutor(Executors.newSingleThreadExecutor());

        taskAtualizarLista = new AtualizarLista();
        taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());

        // true lets the chosen menu come from local storage when the stored copy matches the
        // chosen brand, so no server fetch is needed.
        alterarBandeira(true);
    }


    /**
     * The receiver listens for Wi-Fi state, connectivity and network state broadcasts, but logs
     * only Wi-Fi on and off.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * Unregistering here pairs with the register in onStart; a second register without this call
     * would leave two receivers writing to the log.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(wifiStateReceiver);
    }

    /**
     * Looks for "<name>.mp4" in the Gravacoes folder of external storage and returns it only if it
     * exists, else null. The folder is created when missing, even if no file is then found.
     */
    private File getFile(String file)
    {
        File nomeArquivo = null;
        File armazenamento = Environment.getExternalStorageDirectory();
        String path = armazenamento.getPath();
        File pasta = new File(path, "Gravacoes") ;
        if (!pasta.exists())
        {
            pasta.mkdir();
        }

        nomeArquivo = new File(pasta.getAbsolutePath() + "/" + file +".mp4");
        if (nomeArquivo.exists())
        {
            return nomeArquivo;
        }
        else
        {
            return null;
        }
    }

    /**
     * Runs for a tap on any tab's row. For calls it first plays the recording named by the row's
     * notification code. Then it reads ids stored in hidden TextViews of the tapped row and shows
     * the options dialog, whose choices carry those ids to other screens or tasks. Any exception
     * while building the dialog is caught and ignored, so the tap then shows nothing.
     */
    public void acaoClickVenda(View view , int position, tipoSelecionado tipoClick){

        switch (tipoClick){
            case MESAS:
                vendaSelecionada = adapterMesas.getVenda(position);
                break;
            case COMANDAS:
                vendaSelecionada = adapterComandas.getVenda(position);
                break;
            case HISTORICO:
                vendaSelecionada = adapterHistorico.getVenda(position);
                break;
            case LIGACOES:
                // The recording file is named after the call's notification code; with no such
                // file nothing plays and no message is shown. Playback errors are only printed.
                TextView txt_notificacao = (TextView) view.findViewById(R.id.txt_codigo_notificacao);

                File file = getFile(txt_notificacao.getText().toString());

                if (file != null){
                    MediaPlayer mp = new MediaPlayer();

                    try
                    {
                        mp.setDataSource(file.getAbsolutePath());
                        mp.prepare();
                        mp.start();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }

        try
        {
            // Falls back to the login screen's context when this one was cleared, since every
            // dialog and intent below needs one.
            if (context == null)
            {
                context = LoginActivity.context;
            }

            TextView txt_idVenda = (TextView)view.findViewById(R.id.txt_idVenda);
            TextView txt_idMesa = (TextView)view.findViewById(R.id.txt_idMesa);
            TextView txt_descricao = (TextView)view.findViewById(R.id.txt_descricao);
            // idMesa, idVenda and descricaoAcessorio are fields, not locals, because the dialog's
            // click listeners read them after this method returns.
            idMesa = txt_idMesa.getText().toString();
            idVenda = txt_idVenda.getText().toString();
            descricaoAcessorio = txt_descricao.getText().toString();

            // txt_numero_contador is the tab's visible number; for tabs it is sent as
            // DescricaoComanda in place of the sale id.
            final String numeroContador = ((TextView) view.findViewById(R.id.txt_numero_contador)).getText().toString();

            final FancyButton btn_recado;

            LayoutInflater inflater = LayoutInflater.from(context);
            alertView = inflater.inflate(R.layout.opcoes_venda, null);
            titleView = inflater.inflate(R.layout.title_opcoes_venda, null);
            TextView txt_titulo = (TextView) titleView.findViewById(R.id.txt_titulo);
            ImageView img_acessorio = (ImageView) titleView.findViewById(R.id.img_acessorio);
            btn_recado =  (FancyButton) titleView.findViewById(R.id.btn_recado);

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

            txt_titulo.setText(descricaoAcessorio);
            builder.setNegativeButton("Cancelar", null);
            builder.setCancelable(true);
            ImageView img_ambiente = (ImageView) view.findViewById(R.id.img_ambiente);
            img_acessorio.setImageDrawable(img_ambiente.getDrawable());
            builder.setView(alertView);
            builder.setCustomTitle(titleView);

            View lnr_addProduto, lnr_detalharConsumo, lnr_imprimirConta, lnr_addCliente, vw_linha2, lnr_pagamento;
            // ad now holds this dialog; each option closes it through the same field, so opening
            // another dialog that stores into ad first changes what they close.
            ad = builder.show();

            lnr_addProduto = alertView.findViewById(R.id.lnr_addProduto);
            lnr_detalharConsumo = alertView.findViewById(R.id.lnr_detalharConsumo);
            lnr_imprimirConta = alertView.findViewById(R.id.lnr_imprimirConta);
            TextView txt_imprimirConta = (TextView)alertView.findViewById(R.id.txt_imprimirVisualizarConta);
            lnr_addCliente = alertView.findViewById(R.id.lnr_addClinteEndereco);
            lnr_pagamento = alertView.findViewById(R.id.lnr_pagamento);


            // The bill row reads "Visualizar conta" under the same test SolicitarConta uses to
            // show the bill on screen instead of printing it.
            if (LoginActivity.VisualizarContaNaTela && LoginActivity.fun != null && LoginActivity.fun.id_Funcao == 1){
                txt_imprimirConta.setText("Visualizar conta");
            }else{
                txt_imprimirConta.setText("Imprimir conta");
            }

            // Closed sales keep only the details and bill rows, since nothing can be added or paid
            // on them.
            if (tipoClick == tipoSelecionado.HISTORICO){

                lnr_addCliente.setVisibility(View.GONE);
                lnr_addProduto.setVisibility(View.GONE);
                lnr_pagamento.setVisibility(View.GONE);
            }
            // Payment is offered only to employees with gerencia, and only from service version
            // 1.4. A session with no employee gets none.
            if (LoginActivity.fun == null || !LoginActivity.fun.gerencia || LoginActivity.VersaoServico < 1.4){
                lnr_pagamento.setVisibility(View.GONE);
            }


            vw_linha2 = alertView.findViewById(R.id.vw_linha2);

            // Client address and its divider appear only for tabs, and this also hides them again
            // for closed sales.
            lnr_addCliente.setVisibility((tipoClick == tipoSelecionado.COMANDAS ? View.VISIBLE : View.GONE));

            vw_linha2.setVisibility((tipoClick == tipoSelecionado.COMANDAS ? View.VISIBLE : View.GONE));

            // The message button appears only when the server sent message subjects to pick from.
            btn_recado.setVisibility((LoginActivity.titulosRecado != null ? View.VISIBLE : View.GONE));

            btn_recado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                    exibeDialogRecado(descricaoAcessorio, idVenda);
                }
            });

            lnr_addProduto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, AdicionarProdutosActivity2.class);
                    i.putExtra("Id_Venda", idVenda);
                    // Id_Mesa is the table id as a String for tables and the int 0 otherwise, so
                    // the receiving screen gets either type under the same key.
                    i.putExtra("Id_Mesa", (tipoClick == tipoSelecionado.MESAS ? idMesa : 0));
                    i.putExtra("DescricaoComanda", (tipoClick == tipoSelecionado.COMANDAS ? numeroContador : idVenda));
                    startActivity(i);
                    ad.dismiss();
                }
            });

            lnr_addCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ClienteEnderecoActivity.class);
                    i.putExtra("Id_Venda", idVenda);
                    i.putExtra("DescricaoComanda", (tipoClick == tipoSelecionado.COMANDAS ? numeroContador : idVenda));
                    startActivity(i);
                    ad.dismiss();
                }
            });

            lnr_detalharConsumo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, DetalhesActivity.class);
                    i.putExtra("Id_Venda", idVenda);
                    i.putExtra("Id_Mesa", (tipoClick == tipoSelecionado.MESAS ? idMesa : 0));
                    i.putExtra("DescricaoAcessorio", (tipoClick == tipoSelecionado.MESAS ? descricaoAcessorio : ""));
                    i.putExtra("DescricaoComanda", (tipoClick == tipoSelecionado.COMANDAS ? numeroContador : idVenda));
                    // Closed sales open the details screen read-only; every other tab may edit.
                    i.putExtra("PodeEditar", !(tipoClick == tipoSelecionado.HISTORICO));
                    startActivity(i);
                    ad.dismiss();
                }
            });

            lnr_imprimirConta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The change screen depends on the tab on display (tipo), not on the tapped
                    // row's tipoClick. Without change for that tab, the bill is asked for at once
                    // with the sale id alone and no note.
                    if ((LoginActivity.TrocoMesa && tipo == tipoSelecionado.MESAS) ||
                            (LoginActivity.TrocoComanda && tipo == tipoSelecionado.COMANDAS)){
                        exibeTelaTroco(idVenda);
                    }else {
                        taskSolicitarConta = new SolicitarConta();
                        taskSolicitarConta.executeOnExecutor(Executors.newSingleThreadExecutor(), idVenda);
                    }
                    ad.dismiss();
                }
            });

            lnr_pagamento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PagamentoActivity.class);
                    i.putExtra("Id_Venda", idVenda);
                    startActivity(i);
                    ad.dismiss();
                }
            });


            // Same password step as for a new tab: in multi-user mode the password screen opens
            // over the options dialog.
            if (LoginActivity.modoMultiUsuario){
                Intent i = new Intent(context, SenhaTerminalActivity.class);
                startActivityForResult(i, 1);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Shows a dialog to send a free-text message about a sale to a chosen printer, with a subject
     * from the server's list. Sending runs EnviarRecado in the background with the sale id,
     * printer id, subject, text and employee name.
     */
    public void exibeDialogRecado(final String descricao, final String id_venda){
        LayoutInflater inflater = LayoutInflater.from(context);

        recadoView = inflater.inflate(R.layout.enviar_recado, null);

        final Spinner spn_impressoras = (Spinner) recadoView.findViewById(R.id.spn_impressoras);
        final Spinner spn_assunto = (Spinner) recadoView.findViewById(R.id.spn_assunto);
        final EditText edt_recado = (EditText) recadoView.findViewById(R.id.edt_recado);

        // Printer names are added in the order of LoginActivity.Impressoras, so a spinner position
        // is also an index into that list when the chosen printer id is looked up.
        ArrayList<String> impressoras = new ArrayList<>();

        for (int i = 0; i < LoginActivity.Impressoras.size(); i++){
            impressoras.add(LoginActivity.Impressoras.get(i).descricao);
        }


        adapterImpressoras = new AdapterImpressoras(context, LoginActivity.Impressoras);

        spn_assunto.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_simples, LoginActivity.titulosRecado));
        spn_impressoras.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_simples, impressoras));

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        builder.setTitle("Recado sobre (" + descricao + ")");
        builder.setNegativeButton("Cancelar", null);
        builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sale id must parse as an int, or this throws on the UI thread. With no printer
                // to pick (position -1) there is nowhere to send it.
                if (spn_impressoras.getSelectedItemPosition() < 0)
                    return;
                new EnviarRecado().executeOnExecutor(Executors.newSingleThreadExecutor(),
                        Integer.parseInt(id_venda),
                        LoginActivity.Impressoras.get(spn_impressoras.getSelectedItemPosition()).id_impressora,
                        spn_assunto.getSelectedItem().toString(),
                        edt_recado.getText().toString(),
                        LoginActivity.fun.nome);
            }
        });
        builder.setCancelable(true);
        builder.setView(recadoView);
        ad = builder.show();
    }

    /**
     * Shows the change picker before a bill is printed: two radio groups of preset amounts and a
     * free-value field. The three inputs exclude each other through listener1, listener2 and
     * watcher, and the last one used leaves its text in menssagem. Imprimir sends the sale id with
     * that note through SolicitarConta.
     */
    public void exibeTelaTroco(final String id_venda){
        LayoutInflater inflater = LayoutInflater.from(context);

        telaTroco = inflater.inflate(R.layout.impressao_troco, null);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

        radioGroup1 = (RadioGroup) telaTroco.findViewById(R.id.radioGroup1);
        radioGroup2 = (RadioGroup) telaTroco.findViewById(R.id.radioGroup2);
        rb_troco10 = (RadioButton) telaTroco.findViewById(R.id.rb_troco10);
        rb_troco20 = (RadioButton) telaTroco.findViewById(R.id.rb_troco20);
        rb_troco30 = (RadioButton) telaTroco.findViewById(R.id.rb_troco30);
        rb_troco40 = (RadioButton) telaTroco.findViewById(R.id.rb_troco40);
        rb_troco50 = (RadioButton) telaTroco.findViewById(R.id.rb_troco50);
        rb_troco100 = (RadioButton) telaTroco.findViewById(R.id.rb_troco100);

        btn_imprimir = (FancyButton) telaTroco.findViewById(R.id.btn_imprimir);
        btn_cancelar = (FancyButton) telaTroco.findViewById(R.id.btn_cancelar);
        edtTroco = (EditText) telaTroco.findViewById(R.id.edtTroco);

        radioGroup1.setOnCheckedChangeListener(listener1);
        radioGroup2.setOnCheckedChangeListener(listener2);
        edtTroco.addTextChangedListener(watcher);

        builder.setCancelable(true);
        builder.setView(telaTroco);
        ad_telaTroco = builder.show();

        btn_imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskSolicitarConta = new SolicitarConta();
                // Passing two parameters makes SolicitarConta take the second one as the note
                // printed with the bill.
                taskSolicitarConta.executeOnExecutor(Executors.newSingleThreadExecutor(), id_venda, menssagem);
                ad_telaTroco.dismiss();
            }
        });

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_telaTroco.dismiss();
            }
        });
    }
    /**
     * A typed amount clears both radio groups and builds the note from the raw text, for example
     * "75" gives "Troco para R$75". Deleting the text still leaves "Troco para R$" with no value.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Each group's listener is detached while it is cleared and then put back, so the
            // clear cannot fire it.
            radioGroup2.setOnCheckedChangeListener(null);
            radioGroup2.clearCheck();
            radioGroup2.setOnCheckedChangeListener(listener2);
            radioGroup1.setOnCheckedChangeListener(null);
            radioGroup1.clearCheck();
            radioGroup1.setOnCheckedChangeListener(listener1);
            menssagem = "Troco para R$"+s.toString();
        }
    };

    /**
     * A preset in the first group clears the second group and the text field and uses the button's
     * label as the note. The clear makes the group call back with -1, which the guard ignores.
     */
    private RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1){
                radioGroup2.setOnCheckedChangeListener(null);
                radioGroup2.clearCheck();
                radioGroup2.setOnCheckedChangeListener(listener2);

                // The watcher is removed while the field is emptied; left attached, its
                // afterTextChanged would clear this group again and replace the note with "Troco
                // para R$".
                edtTroco.removeTextChangedListener(watcher);
                edtTroco.setText("");
                edtTroco.addTextChangedListener(watcher);

                int selectedId = radioGroup1.getCheckedRadioButtonId();
                RadioButton rb_troco = telaTroco.findViewById(selectedId);
                menssagem = rb_troco.getText().toString();
            }
        }
    };

    /**
     * Mirror of listener1 for the second group of presets; the same detach, clear and reattach
     * order keeps the three inputs from clearing each other in a loop.
     */
    private RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1){
                radioGroup1.setOnCheckedChangeListener(null);
                radioGroup1.clearCheck();

                radioGroup1.setOnCheckedChangeListener(listener1);
                edtTroco.removeTextChangedListener(watcher);
                edtTroco.setText("");
                edtTroco.addTextChangedListener(watcher);

                int selectedId = radioGroup2.getCheckedRadioButtonId();
                RadioButton rb_troco = telaTroco.findViewById(selectedId);
                menssagem = rb_troco.getText().toString();
            }
        }
    };

    /**
     * Inflates the toolbar menu and keeps its items in fields, which AtualizarLista, setCount and
     * SincronizaCardapio change later; until this runs they are null, and those callers check for
     * null or catch the failure.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vendas, menu);

        menuQR = menu.findItem(R.id.action_QR);
        menuConexao = menu.findItem(R.id.action_status);
        menuImpressora = menu.findItem(R.id.action_impressora);
        menuFavoritos = menu.findItem(R.id.action_favoritos);
        menuBalanca = menu.findItem(R.id.action_balanca);
        menuFiltro2 = menu.findItem(R.id.action_filtro);
        menuNotificacao = menu.findItem(R.id.action_notificacao);
        // The printer picker is offered only when Bluetooth printing is enabled in the login
        // settings.
        menuImpressora.setVisible(LoginActivity.ImpressoraBluetooth);

        menuFiltro = (SearchView) menu.findItem(R.id.action_filtro).getActionView();
        menuFiltro.setQueryHint("Filtrar");
        menuFiltro.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is a case-insensitive substring test on the description, so "lev"
                // keeps "Para levar 12". The text is also saved so the next refresh filters the
                // new list the same way.
                textoFiltro = newText;

                ArrayList<Venda> comandasTemp = new ArrayList<>();

                // Filtering needs both the adapter and the list from a tabs load; before the first
                // tabs load the text is only stored.
                if (adapterComandas != null && comandas != null && comandas.size() > 0){
                    for (int i =0; i < comandas.size(); i++){
                        if (comandas.get(i).descricao.toLowerCase().contains(textoFiltro.toLowerCase())){
                            comandasTemp.add(comandas.get(i));
                        }
                    }

                    adapterComandas.setVendas(comandasTemp);
                }
                return false;
            }
        });

        // Without the tables tab, the screen starts on the first tab that remains. This waits for
        // the options menu, since the tab switch shows or hides its filter.
        if (!LoginActivity.ExibirMesas && navigation.getMenu().size() > 0) {
            mOnNavigationItemSelectedListener.onNavigationItemSelected(navigation.getMenu().getItem(0));
        }

        return true;
    }

    /**
     * Shows the pending-notification count as a badge on the bell icon and hides the item when the
     * count is 0. It returns early while the menu is not built yet; any other failure is ignored.
     */
    public void setCount(Context context, int count) {
        try
        {
            if (menuNotificacao == null){
                return;
            }

            menuNotificacao.setVisible(count != 0);

            LayerDrawable icon = (LayerDrawable) menuNotificacao.getIcon();

            CountDrawable badge;

            // Reuse drawable if possible
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
            if (reuse != null && reuse instanceof CountDrawable) {
                badge = (CountDrawable) reuse;
            } else {
                badge = new CountDrawable(context);
            }

            badge.setCount(count+"");
            icon.setDrawableByLayerId(R.id.ic_group_count, badge);
            icon.setDrawableByLayerId(R.id.ic_icon, getResources().getDrawable(R.drawable.notificacao));

        }catch (Exception ex){

        }
    }

    /**
     * Handles toolbar items; each branch that consumes its item returns true, and anything
     * unmatched falls to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings open with request code 60; onActivityResult then restarts this screen so new
        // settings take effect.
        if (id == R.id.action_settings) {
            Intent i = new Intent(this, ConfiguracoesActivity.class);
            startActivityForResult(i,60);
            return true;
        }

        if (id == R.id.action_alterarCardapio){
            alterarBandeira(false);
            return true;
        }

        // The status item is shown only while the server is unreachable; it lists checks to try
        // and offers closing the whole process.
        if (id == R.id.action_status) {
            final AlertDialog.Builder dialogo =
                    new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            dialogo.setTitle("Sem conexão com a máquina servidor!");
            dialogo.setMessage("1 - Verifique se você está conectado a uma rede Wifi.\n" +
                    "2 - Verifique se você está conectado a mesma rede que a máquina servidor.\n" +
                    "3 - Verifique se o aplicativo está em execução na máquina servidor.\n" +
                    "4 - Tente reiniciar o aplicativo");

            dialogo.setNeutralButton("Fechar app", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    System.exit(0);
                }
            });

            dialogo.setCancelable(true);
            dialogo.show();
            return true;
        }


        // Lists paired Bluetooth devices as "name\naddress". On a choice the text after the
        // newline is matched against the paired addresses, and the matching device becomes the
        // global printer device.
        if (id == R.id.action_impressora) {

            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setTitle("Impressoras pareadas");

            final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices){
                arrayAdapter.add(device.getName() + "\n" + device.getAddress() );
            }

            builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);
                    if (strName.contains("\n")){
                        strName = strName.split("\n")[1];
                    }
                    Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
                    for (BluetoothDevice device : pairedDevices) {
                        if (strName.equals(device.getAddress())) {
                            LoginActivity.mBtDevice = device;
                        }
                    }
                }
            });
            builderSingle.show();
        }
        if (id == R.id.action_atualizar){
            taskAtualizarLista = new AtualizarLista();
            taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());
            return true;
        }

        // Opens one dialog per pending notification, all stacked; pressing OK on one marks it read
        // on the server through SetNotificacao, using its id.
        if (id == R.id.action_notificacao){
            for(int i = 0; i < notificacoes.size(); i++){
                final int pos = i;
                SweetAlertDialog dlg = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                dlg.setTitleText(notificacoes.get(i).titulo)
                        .setContentText(notificacoes.get(i).texto)
                        .setConfirmText("OK")
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    new SetNotificacao().executeOnExecutor(Executors.newSingleThreadExecutor(), notificacoes.get(pos).id);
                                }catch (Exception ex){

                                }
                                sweetAlertDialog.cancel();
                            }
                        })
                        .show();
            }
            return true;
        }

        // Logging out clears the stored employee and sets vivo false, which also ends the Reload
        // loop, then ends the process.
        if (id == R.id.action_deslogar){
            LoginActivity.ApagarFuncionarioNaMemoria();
            LoginActivity.vivo = false;
            System.exit(0);
            return true;
        }

        if (id == R.id.action_favoritos){
            BalancaFavoritosFragment balancaFavoritosFragment = new BalancaFavoritosFragment();
            // The second argument selects the list kind: 0 for favourites here, 1 for scale
            // products below; both replace the container and can be undone with Back.
            balancaFavoritosFragment.setProdutos(LoginActivity.Favoritos, 0);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.direita,R.anim.esquerda,R.anim.esquerda,R.anim.esquerda);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, balancaFavoritosFragment);
            fragmentTransaction.commit();
            return true;
        }

        if (id == R.id.action_balanca){
            BalancaFavoritosFragment balancaFavoritosFragment = new BalancaFavoritosFragment();
            balancaFavoritosFragment.setProdutos(LoginActivity.Balanca, 1);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.direita,R.anim.esquerda,R.anim.esquerda,R.anim.esquerda);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.container, balancaFavoritosFragment);
            fragmentTransaction.commit();
            return true;
        }

        if (id == R.id.action_QR){
            acaoQrCode();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When camera permission is missing this only asks for it, and the scanner does not open; once
     * granted, a later tap opens it and the result arrives under REQUEST_CODE_QR_SCAN.
     */
    private void acaoQrCode() {
        String[] PERMISSIONS_FOR_QR_CODE = { Manifest.permission.CAMERA };

        if (!hasPermissions(this, PERMISSIONS_FOR_QR_CODE)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_FOR_QR_CODE, 1);
        }else{
            startActivityForResult(new Intent(this, QrCodeActivity.class),REQUEST_CODE_QR_SCAN);
        }
    }

    /**
     * Returns true below Android 6, where permissions are granted at install. It also returns true
     * when the context or the array is null, and otherwise false at the first permission not
     * granted.
     */
    public static boolean hasPermissions(Context context, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Filled in onCreate with the one location permission; read by the permission button and by
     * the connection panel in AtualizarLista.
     */
    String[] PERMISSIONS;

    /**
     * Handles the side drawer; every path closes the drawer after acting, except those that end
     * the process first.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_cardapio) {
            startActivity(new Intent(this, Cardapio2Activity.class));
        }

        if (id == R.id.nav_log) {
            startActivity(new Intent(this, ErrosActivity.class));
        }

        if (id == R.id.nav_configuracoes) {
            Intent i = new Intent(this, ConfiguracoesActivity.class);
            startActivityForResult(i,60);
        }

        if (id == R.id.nav_sincCardapio) {
            alterarBandeira(false);
        }

        if (id == R.id.nav_produtoPassador) {
            Toast.makeText(context, "Não ajustado ainda", Toast.LENGTH_LONG).show();
        }

        if (id == R.id.nav_sair) {
            LoginActivity.ApagarFuncionarioNaMemoria();
            LoginActivity.vivo = false;
            System.exit(0);
        }

        if (id == R.id.nav_limparsair) {
            clearAppData();
        }

        if (id == R.id.nav_contatos) {
            Intent i = new Intent(this, ContatosActivity.class);
            startActivity(i);
        }

        // The login screen opens in user-switch mode with request code 9; a result of 1 makes
        // onActivityResult call finish.
        if (id == R.id.nav_trocar_usuario) {
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("TrocarMesa", true);
            startActivityForResult(i, 9);
        }

        // Restarts the app: an alarm starts the login screen half a second later, and the process
        // ends right away so the new start begins clean.
        if (id == R.id.nav_reiniciar) {
            Intent i = new Intent(context, LoginActivity.class);
            PendingIntent intent = PendingIntent.getActivity(context, 123456, i,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, intent);
            System.exit(0);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * From Android 4.4 the system call wipes the app's data and ends it. On older versions the
     * package manager's clear command is run for this package. Failures are only printed.
     */
    private void clearAppData() {
        try {
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {

                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear "+packageName);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first closes an open drawer. Otherwise the superclass calls finish, which this class
     * overrides to ask before exiting.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Timer for the screen: it loads the accessory list once, then publishes every ten seconds
     * until logout (vivo false) or a newer instance of this screen. Each publish, on the UI
     * thread, starts a list refresh unless one is running or the screen is paused.
     */
    private class Reload extends AsyncTask<Integer, Boolean, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            LoginActivity.Acessorios = ConexaoNew.getAcessorios();

            //enquanto a tela não tiver mudado, atualiza pelo servidor
            while (LoginActivity.vivo && id_tela == LoginActivity.ID_TELA_MESAS){
                try {
                    // An interrupt only prints the trace; the loop then refreshes early and keeps
                    // going.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(true);
                Log.e("CONTAGEM",Thread.activeCount() + "");

            }
            //quando a tela for alterada, avisa que o laço terminou
            publishProgress(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // false is the final publish after the loop ends; it still falls through and may start
            // one last refresh.
            if (!values[0]){
                Toast.makeText(context, "TELA ALTERADA", Toast.LENGTH_LONG).show();
            }
            // pausar is set before the task starts and cleared by AtualizarLista at the end of its
            // UI update, so at most one timed refresh is in progress at once.
            if (!pausar){
                pausar = true;

                taskAtualizarLista = new AtualizarLista();
                taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());

                // The connection report, and with it the server's request to reload the menu,
                // exists only on services newer than 1.4.
                if (LoginActivity.VersaoServico > 1.4) {
                    taskinfoConexao = new InfoConexao();
                    taskinfoConexao.executeOnExecutor(Executors.newSingleThreadExecutor());
                }
            }
        }
    }

    /**
     * AtualizarLista fetches only the list of the tab current when it is created, plus
     * notifications, and then updates the screen.
     */
    private class AtualizarLista extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in the UI step: whether the shown tab is empty, and the time text for the last
         * update line.
         */
        boolean semResultados, atualizou;
        String ultimaAtualizacao;
        // A tab switched while this runs starts its own load.
        tipoSelecionado aba = tipo;

        @Override
        protected Void doInBackground(Void... params) {

            switch (aba){
                case MESAS:
                    mesas = ConexaoNew.getVendasStatusTipo(1, "MESA");
                    ArrayList<Integer> idsAcessorio = new ArrayList<>();
                    ArrayList<Venda> mesas_Tratadas = new ArrayList<>();
                    if (mesas != null) {

                        // The server sends one row per table, so a sale spanning several tables
                        // arrives several times. idsAcessorio and mesas_Tratadas grow in step, so
                        // the same index finds the merged sale. For rows (sale 7, table 3) and
                        // (sale 7, table 4) one entry stays, with ids_acessorios [3, 4].
                        for (int i = 0; i < mesas.size(); i++) {
                            if (idsAcessorio.contains(mesas.get(i).id_Venda)) {
                                mesas_Tratadas.get(idsAcessorio.indexOf(mesas.get(i).id_Venda)).descricaoMesa = ", "+  mesas.get(i).id_Mesa;
                                mesas_Tratadas.get(idsAcessorio.indexOf(mesas.get(i).id_Venda)).ids_acessorios.add(mesas.get(i).id_Mesa);
                            }else{
                                idsAcessorio.add(mesas.get(i).id_Venda);
                                mesas.get(i).ids_acessorios.add(mesas.get(i).id_Mesa);
                                mesas.get(i).acessorio = mesas.get(i).descricaoMesa;
                                mesas_Tratadas.add(mesas.get(i));
                            }
                        }
                        mesas = mesas_Tratadas;
                    }
                    break;
                case COMANDAS:
                    comandas = ConexaoNew.getVendasStatusTipo(1, "COMANDA");
                    ArrayList<Venda> comandasTemp = new ArrayList<>();
                    // The saved filter is applied again, so a refresh does not undo what the user
                    // typed; an empty filter keeps every tab.
                    if (comandas != null && comandas.size() > 0){
                        for (int i =0; i < comandas.size(); i++){
                            if (comandas.get(i).descricao.toLowerCase().contains(textoFiltro.toLowerCase())){
                                comandasTemp.add(comandas.get(i));
                            }
                        }
                        comandas = comandasTemp;
                    }
                    break;
                case HISTORICO:
                    historico = ConexaoNew.getVendasStatusTipo(2, "HISTORICO");
                    break;
                case LIGACOES:
                    ligacoes = ConexaoNew.getLigacoes();
                    break;
            }

            try
            {
                // Notifications need service version 1.1 or later and an entity IP that does not
                // start with "0". A failure leaves the previous list in place.
                if (LoginActivity.VersaoServico >= 1.1 && !LoginActivity.IP_Entidade.startsWith("0")){
                    notificacoes = ConexaoNew.getNotificacao(LoginActivity.fun.id_Funcionario, LoginActivity.IP_Entidade);
                }

            }catch (Exception ex){

            }
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread after the fetch. The first load of a tab creates its adapter
            // and click handler. Later loads only swap the data, so click listeners are not added
            // twice.
            ultimaAtualizacao = "";

            switch (aba){
                case MESAS:
                    if (adapterMesas == null){
                        adapterMesas = new AdapterListMesas2(mesas, context);
                        ltv_mesas2.setAdapter(adapterMesas);
                        ltv_mesas2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                acaoClickVenda(view, position,tipoSelecionado.MESAS);
                            }
                        });
                    }else{
                        adapterMesas.setVendas(mesas);
                    }
                    semResultados = adapterMesas.getCount() == 0;
                    break;
                case COMANDAS:
                    if (adapterComandas == null){

                        adapterComandas = new AdapterListComandas(context, comandas);
                        ltv_comandas.setAdapter(adapterComandas);

                        ltv_comandas.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_comandas ,new RecyclerItemClickListener.OnItemClickListener() {
                            @Override public void onItemClick(View view, int position) {
                                acaoClickVenda(view, position,tipoSelecionado.COMANDAS);
                            }

                            @Override public void onLongClick(View view, int position) {
                            }
                        }));
                    }else

                    {
                        adapterComandas.setVendas(comandas);
                    }
                    semResultados = adapterComandas.getItemCount() == 0;
                    break;
                case HISTORICO:
                    if (adapterHistorico == null){
                        adapterHistorico = new AdapterListHistorico(historico);

                        ltv_historico.setAdapter(adapterHistorico);
                        ltv_historico.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_historico ,new RecyclerItemClickListener.OnItemClickListener() {
                            @Override public void onItemClick(View view, int position) {
                                acaoClickVenda(view, position,tipoSelecionado.HISTORICO);
                            }

                            @Override public void onLongClick(View view, int position) {
                            }
                        }));
                    }else
                    {
                        adapterHistorico.setVendas(historico);
                    }
                    semResultados = adapterHistorico.getItemCount() == 0;
                    break;
                case LIGACOES:
                    if (adapterLigacoes == null)
                    {
                        adapterLigacoes = new AdapterLigacoes(ligacoes, context);
                        ltv_ligacoes.setAdapter(adapterLigacoes);
                        ltv_ligacoes.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_ligacoes ,new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                acaoClickVenda(view, position,tipoSelecionado.LIGACOES);
                            }

                            @Override
                            public void onLongClick(View view, int position) {

                            }
                        }));
                    }
                    else
                    {
                        adapterLigacoes.setLigacoes(ligacoes);
                    }
                    semResultados = (adapterLigacoes.getItemCount() == 0);
                    break;
            }

            // The badge count comes from the latest notification list; a null list counts as none.
            setCount(context,(notificacoes == null ? 0 : notificacoes.size()));
            txt_conexao.setVisibility(LoginActivity.conectado ? View.VISIBLE : View.GONE);
            txt_semResultados.setVisibility((LoginActivity.conectado && semResultados ? View.VISIBLE : View.GONE));
            txt_semConexao.setVisibility((LoginActivity.conectado ? View.GONE : View.VISIBLE));
            if (lnr_sem_conexao != null) {
                Log.e("EXIBICAO", "Conectado: " + LoginActivity.conectado + "  TEM MESAS: " + (adapterMesas != null && adapterMesas.getCount() > 0));
                // The offline panel stays hidden while tables from an earlier load are still
                // shown, whichever tab is open.
                lnr_sem_conexao.setVisibility((LoginActivity.conectado || (adapterMesas != null && adapterMesas.getCount() > 0) ? View.GONE : View.VISIBLE));
            }
            // Offline with no tables loaded, this fills the diagnostic panel: own and server IPs,
            // current and last Wi-Fi, time since the last contact, ping and a hint. It also shows
            // the status and QR items.
            if (!LoginActivity.conectado && (adapterMesas == null || adapterMesas.getCount() <= 0)) {
                btn_novaVenda.setVisibility(View.GONE);

                // The permission button appears only while location is denied, since without it
                // the network name cannot be read.
                if (!hasPermissions(context, PERMISSIONS)){
                    btn_permissao.setVisibility(View.VISIBLE);
                }else{
                    btn_permissao.setVisibility(View.GONE);
                }

                txt_ip_semConexao.setText(LoginActivity.IP_Entidade);
                txt_ipServidor_semConexao.setText(LoginActivity.config.IP_servidor);

                String wifi = wifiManager.getConnectionInfo().getSSID();

                txt_redeAtual_semConexao.setText(wifi.equals("<unknown ssid>") ? "Desconectado da rede wifi" : wifi);
                // The last network comes from the login screen's record when it has at least 3
                // characters. Otherwise it comes from the saved settings, unless either holds
                // Android's "<unknown ssid>" placeholder.
                if (LoginActivity.Ultimo_SSID != null && LoginActivity.Ultimo_SSID.length() >= 3) {
                    txt_ultimaRede_semConexao.setText(LoginActivity.Ultimo_SSID.equals("<unknown ssid>") ? "" : LoginActivity.Ultimo_SSID);
                } else {
                    if (LoginActivity.config != null && LoginActivity.config.SSID != null && !LoginActivity.config.SSID.equals("<unknown ssid>")){
                        txt_ultimaRede_semConexao.setText(LoginActivity.config.SSID);
                    }
                }
                Date dataAtual = Calendar.getInstance().getTime();

                // The elapsed time is the difference between now and the saved last connection, in
                // milliseconds, formatted by diferencaDatas.
                txt_ultimaConexao_semConexao.setText(diferencaDatas(dataAtual.getTime(), LoginActivity.config.ultimaConexao));
                txt_ping.setText(LoginActivity.PING);

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // When the active network's extra info differs from the Wi-Fi name shown, it is
                // appended after " - ".
                if (activeNetwork != null && activeNetwork.isConnected()){
                    if (activeNetwork.getExtraInfo() != null){
                        if (!activeNetwork.getExtraInfo().equals(txt_redeAtual_semConexao.getText().toString())) {
                            txt_redeAtual_semConexao.append(" - " + activeNetwork.getExtraInfo());
                        }
                    }
                }

                if (txt_redeAtual_semConexao.getText().toString().equals(txt_ultimaRede_semConexao.getText().toString())){
                    txt_sugestao.setText("Sem comunicação com o computador servidor!");
                }

                if (txt_redeAtual_semConexao.getText().toString().contains("Desconectado da rede wifi")){
                    txt_sugestao.setText("Tente se conectar a rede wifi " + txt_ultimaRede_semConexao.getText().toString());
                }else{
                    try{
                        if (LoginActivity.IP_Entidade.split("\\.")[2].equals(LoginActivity.config.IP_servidor.split("\\.")[2])){

                        }else{
                            txt_sugestao.setText("Parece que você está conectado a rede wifi incorreta!");
                        }
                    }catch (Exception ex){

                    }

                }



                if(LoginActivity.fun != null) {

                    try{
                        String corpo = LoginActivity.config.empresa != null ? "Empresa: " + LoginActivity.config.empresa + "\n" : "" + "Funcionário: " + LoginActivity.fun.nome + "\nIP Servidor: " + txt_ipServidor_semConexao.getText().toString() + "\nÚltima rede wifi: " + txt_ultimaRede_semConexao.getText().toString() + "\nIP Terminal: " + txt_ip_semConexao.getText().toString();
                    }catch (Exception ex){

                    }

                }


                if (menuConexao != null)
                    menuConexao.setVisible(true);

                if (menuQR != null)
                    menuQR.setVisible(true);

            } else {
                // When connected, or offline with cached tables, the update time is shown,
                // unpadded, and the diagnostic menu items are hidden.
                Calendar rightNow = Calendar.getInstance();
                int HOUR = rightNow.get(Calendar.HOUR_OF_DAY);
                int MINUTE = rightNow.get(Calendar.MINUTE);
                int SECOND = rightNow.get(Calendar.SECOND);
                ultimaAtualizacao = "Última atualização ás " + HOUR + "h:" + MINUTE + "m:" + SECOND + "s";

                if (menuConexao != null)
                    menuConexao.setVisible(false);

                if (menuQR != null)
                    menuQR.setVisible(false);

                // The new-sale button is offered only on the tables and tabs tabs.
                if (tipo == tipoSelecionado.HISTORICO || tipo == tipoSelecionado.LIGACOES){
                    btn_novaVenda.setVisibility(View.GONE);
                }else {
                    btn_novaVenda.setVisibility(View.VISIBLE);
                }
            }

            txt_ultimaAtualizacao.setText(ultimaAtualizacao);

            if (LoginActivity.nomenclatura != null && navigation != null) {
                MenuItem itemMesas = navigation.getMenu().findItem(R.id.nav_mesas);
                if (itemMesas != null) {
                    // The tables tab takes the server's name for its places; "MESA" keeps the
                    // default "Mesas".
                    itemMesas.setTitle((LoginActivity.nomenclatura.equals("MESA") ? "Mesas" : LoginActivity.nomenclatura));
                }
            }

            // A custom tab icon arrives as a Base64 image. If it cannot be decoded, the current
            // icon stays; "MESA" or no image restores the standard icon.
            if (LoginActivity.imagemNomenclatura != null && navigation != null && !LoginActivity.imagemNomenclatura.equals("MESA")){
                try {
                    Bitmap imagem = CarregarImagem.decodeBase64(LoginActivity.imagemNomenclatura);
                    navigation.getMenu().findItem(R.id.nav_mesas).setIcon(RoundedBitmapDrawableFactory.create(context.getResources(), imagem));
                }catch (Exception ex){}
            }else{
                if (navigation != null && navigation.getMenu().findItem(R.id.nav_mesas) != null){
                    navigation.getMenu().findItem(R.id.nav_mesas).setIcon((R.drawable.ic_mesa));
                }
            }


            // The first refresh only records the server's sync time. Later ones parse both times
            // as "dd/MM/yyyy HH:mm:ss". If the stored time is older, the cached menu lists are
            // cleared and the current brand is downloaded again from the server, not from storage.
            // A parse failure skips the reload but still records the new time.
            if (LoginActivity.ultimaSincronizacao == null || LoginActivity.ultimaSincronizacao.length() == 0){
                LoginActivity.ultimaSincronizacao = LoginActivity.sincronizacao;
            }else{
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date dataUltimaSincronizacao = dateFormat.parse(LoginActivity.ultimaSincronizacao);
                    Date dataSincronizacao = dateFormat.parse(LoginActivity.sincronizacao);

                    if (dataUltimaSincronizacao.compareTo(dataSincronizacao) < 0){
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

                        if (LoginActivity.Bandeiras != null && LoginActivity.Bandeiras.size() > 0){
                            selecionaCardapio(LoginActivity.getBandeira(LoginActivity.id_Bandeira).descricao, LoginActivity.id_Bandeira,false);
                        }
                    }
                }catch (Exception ex){

                }
                LoginActivity.ultimaSincronizacao = LoginActivity.sincronizacao;

            }

            // Clearing the gate here, at the very end of the UI step, lets the next Reload tick
            // start another refresh.
            pausar = false;

            // *****  INICIAR A TAREFA DE EXIBIR O PING
            ExibePing exibePing = new ExibePing();
            // Each refresh also starts a ping task that writes into txt_conexao.
            exibePing.executeOnExecutor(Executors.newSingleThreadExecutor(), txt_conexao, true);

        }
    }

    /**
     * Switches tabs: it shows one list, updates tipo, the new-sale button label and filter
     * visibility, then starts a load of just that tab. menuFiltro2 must already exist, which is
     * why onCreateOptionsMenu is the earliest place that calls this directly.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_mesas:
                    ltv_mesas2.setVisibility(View.VISIBLE);
                    ltv_comandas.setVisibility(View.GONE);
                    ltv_historico.setVisibility(View.GONE);
                    ltv_ligacoes.setVisibility(View.GONE);
                    tipo = tipoSelecionado.MESAS;
                    btn_novaVenda.setVisibility((LoginActivity.conectado ? View.VISIBLE : View.GONE));
                    btn_novaVenda.setText("Abrir Mesa");
                    menuFiltro2.setVisible(false);

                    break;
                case R.id.nav_comandas:
                    ltv_mesas2.setVisibility(View.GONE);
                    ltv_comandas.setVisibility(View.VISIBLE);
                    ltv_historico.setVisibility(View.GONE);
                    ltv_ligacoes.setVisibility(View.GONE);
                    tipo = tipoSelecionado.COMANDAS;
                    btn_novaVenda.setVisibility((LoginActivity.conectado ? View.VISIBLE : View.GONE));
                    btn_novaVenda.setText("Abrir Conta");
                    menuFiltro2.setVisible(true);

                    break;
                case R.id.nav_historico:
                    ltv_mesas2.setVisibility(View.GONE);
                    ltv_comandas.setVisibility(View.GONE);
                    ltv_historico.setVisibility(View.VISIBLE);
                    ltv_ligacoes.setVisibility(View.GONE);
                    tipo = tipoSelecionado.HISTORICO;
                    btn_novaVenda.setVisibility(View.GONE);
                    menuFiltro2.setVisible(false);
                    break;
                case R.id.nav_ligacoes:
                    ltv_mesas2.setVisibility(View.GONE);
                    ltv_comandas.setVisibility(View.GONE);
                    ltv_historico.setVisibility(View.GONE);
                    ltv_ligacoes.setVisibility(View.VISIBLE);
                    tipo = tipoSelecionado.LIGACOES;
                    btn_novaVenda.setVisibility(View.GONE);
                    menuFiltro2.setVisible(false);
                    break;
            }

            taskAtualizarLista = new AtualizarLista();
            taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());

            return true;
        }
    };

    /**
     * Loads one brand's menu into the global LoginActivity lists and saves it to storage.
     * Parameters are the brand id, alphabetical order and whether local storage may be used. A
     * loading dialog is shown first; when it ends, the scale and favourites items appear if their
     * lists are filled and enabled.
     */
    private class SincronizaCardapio extends AsyncTask<Object, Void, Void>
    {
        Cardapio cardapio;
        AlertDialog alertCardapio;
        @Override
        protected Void doInBackground(Object... params) {
            // publishProgress runs onProgressUpdate on the UI thread, which shows the loading
            // dialog before the slow load starts.
            publishProgress();
            // A stored menu is used only if it belongs to the requested brand; otherwise it is
            // dropped and the server is asked.
            if ((Boolean) params[2]){
                cardapio = LoginActivity.carregarCardapioNewDaMemoria();
                if (cardapio == null || cardapio.id_bandeira != (Integer) params[0]){
                    cardapio = null;
                }
            }


            if (cardapio == null){
                // Services newer than 1.4 use the second menu call, which also sends the terminal
                // IP; version 1.4 itself uses the older call.
                if (LoginActivity.VersaoServico > 1.4){
                    cardapio = ConexaoNew.getCardapio2(((Integer) params[0]),(Boolean) params[1], LoginActivity.IP_Entidade);
                }else{
                    cardapio = ConexaoNew.getCardapio((Integer) params[0], (Boolean) params[1]);
                }
            }


            // If no menu could be had, the globals stay as they are, and selecionaCardapio has
            // already emptied most of them.
            if (cardapio == null)
                return null;

            LoginActivity.Segmentos = cardapio.segmentos;
            LoginActivity.Tamanhos = cardapio.tamanhos;
            LoginActivity.Divisores = cardapio.divisores;
            LoginActivity.SubDivisores = cardapio.subDivisores;
            LoginActivity.Produtos = cardapio.produtos;
            LoginActivity.Favoritos = cardapio.favoritos;
            LoginActivity.Balanca = cardapio.balanca;
            LoginActivity.Extras = cardapio.extras;


            LoginActivity.Sabores = cardapio.sabores;
            LoginActivity.ProdutoTamanhoIngrediente = cardapio.produtoTamanhoIngredientes;
            LoginActivity.ProdutosTamanho = cardapio.produtoTamanhos;
            LoginActivity.Agrupamentos = cardapio.agrupamentos;

            // Saving after the globals are set keeps the stored copy in step with what the screen
            // uses, so the next start can load from storage.
            LoginActivity.SalvarCardapioNewNaMemoria(cardapio);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Carregando cardápio...")
                    .setMessage("Aguarde...");
            alertCardapio = builder.create();
            alertCardapio.show();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The menu items may still be null if the options menu was not built yet; that failure
            // is caught and the items stay hidden.
            try{
                alertCardapio.dismiss();
                if (LoginActivity.Balanca != null && LoginActivity.Balanca.size() > 0 && LoginActivity.ProdutosBalanca)
                    menuBalanca.setVisible(true);
                if (LoginActivity.Favoritos != null && LoginActivity.Favoritos.size() > 0 && LoginActivity.ProdutosFavoritos)
                    menuFavoritos.setVisible(true);
            }catch (Exception ex){

            }
        }
    }

    /**
     * Asks for a sale's bill in the background. Parameters are the sale id as a String and an
     * optional change note. Only when exactly one printer id is configured does it call
     * SolicitarConta and show the printing toast; with none or several it does nothing.
     */
    private class SolicitarConta extends AsyncTask<String, Void, Void>
    {
        Integer id_venda;
        String rec = "";
        List<Impressora> impressoras;
        ArrayList<String> ids, descricoes, imagens;

        @Override
        protected Void doInBackground(String... params) {
            impressoras = new ArrayList<>();
            ids = new ArrayList<>();
            descricoes = new ArrayList<>();
            imagens = new ArrayList<>();
            // The id must parse as an int; a failure ends the task on its worker thread.
            id_venda = Integer.parseInt(params[0]);

            if (params.length == 2){
                rec = params[1];
            }
            if (LoginActivity.IdsImpressoras.size() == 1){
                SolicitarConta(id_venda, LoginActivity.IdsImpressoras.get(0), rec);
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            System.gc();
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            // The toast is skipped when the bill is shown on screen, which is the same test
            // SolicitarConta uses.
            if (!LoginActivity.VisualizarContaNaTela || (LoginActivity.fun != null && LoginActivity.fun.id_Funcao != 1)){
                Toast.makeText(context, "Imprimindo conta...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a bill request built from the sale, printer, note and logged employee, and is called
     * from SolicitarConta's worker thread. Managers (function id 1) with on-screen bills get the
     * text back and open it in ExibeContaActivity; others print. LoginActivity.fun must be set, as
     * it is read before the later null check.
     */
    public void SolicitarConta(int id_venda, int id_impressora, String recado){

        Comanda comanda = new Comanda();

        comanda.id_Funcionario = LoginActivity.fun.id_Funcionario;
        comanda.id_Impressora = id_impressora;
        comanda.id_Venda = id_venda;
        comanda.recado = recado;
        comanda.funcionario = LoginActivity.fun.nome;
        comanda.ip = LoginActivity.IP_Entidade;

        if ((LoginActivity.VisualizarContaNaTela && LoginActivity.fun != null && LoginActivity.fun.id_Funcao == 1)){
            String[] conta = ConexaoNew.imprimirComandatela(comanda);

            Intent i = new Intent(context, ExibeContaActivity.class);
            i.putExtra("Conta", conta);
            i.putExtra("ID_VENDA", id_venda);
            startActivity(i);
        }else{
            ConexaoNew.imprimirComanda(comanda);
        }
    }

    /**
     * Handles results from settings (60), user switch (9) and the QR scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super.finish closes this instance without the exit prompt of the overridden finish,
        // after a fresh copy is started to apply the new settings.
        if (requestCode == 60){
            startActivity(new Intent(this, VendasNewActivity.class));
            super.finish();
        }
        if (requestCode == 9)
        {
            if (resultCode == 1)
            {
                // This finish is the overridden one, so it asks whether to leave the app instead
                // of closing quietly.
                finish();
            }
        }

        if (requestCode == REQUEST_CODE_QR_SCAN) {
            if (data == null)
                return;
            //Getting the passed result
            String result = data.getStringExtra("com.blikoon.qrcodescanner.got_qr_scan_relult");

            // Only scans starting with "192" are taken as the server address; it is stored as a
            // manual IP in the saved settings, and other scan text is ignored.
            if (result.startsWith("192")){
                LoginActivity.IP_Server = result;

                LoginActivity.config.IP_servidor = LoginActivity.IP_Server;
                LoginActivity.config.IP_manual = true;

                LoginActivity.SalvarConfiguracoesNaMemoria(LoginActivity.config);
            }

        }
    }

    /**
     * Overridden so that every finish, including Back, asks first. "Sim" stops the Reload loop and
     * ends the process; "Não" keeps the screen. Code that needs a plain close calls super.finish.
     */
    @Override
    public void finish()
    {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Saindo...")
                .setContentText("Deseja realmente sair da aplicação?")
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
                        LoginActivity.vivo = false;
                        sDialog.cancel();
                        System.exit(0);
                    }
                });
        dialog.show();

    }

    /**
     * Reloads settings, employee and user from storage, clears the refresh gate and loads the
     * current tab at once instead of waiting for the next tick.
     */
    @Override
    public void onResume()
    {
        try
        {
            LoginActivity.config = LoginActivity.carregarConfiguracoes();
            LoginActivity.fun =  LoginActivity.carregarFuncionarioDaMemoria();
            LoginActivity.usuario = LoginActivity.carregarUsuarioDaMemoria();
        }catch (Exception ex){

        }

        pausar = false;
        taskAtualizarLista = new AtualizarLista();
        taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());

        // Com o título padrão da activity, reinicia pelo login
        if (getTitle() != null && getTitle().equals("VendasNewActivity")){
            startActivity(new Intent(this, LoginActivity.class));
            super.finish();
        }
        super.onResume();
    }

    /**
     * Sets the gate so Reload's ticks start no refresh until onResume clears it.
     */
    @Override
    public void onPause()
    {
        pausar = true;
        super.onPause();
    }

    /**
     * Formats end minus start, both in milliseconds, as days, hours, minutes and seconds with "
     * atrás" appended. A part appears when the total in that unit is positive, so exactly 86400 s
     * gives "1 dias, 0 horas, 0 min, 0 seg atrás". 93784 s gives "1 dias, 2 horas, 3 min, 4 seg
     * atrás", and zero or negative gives " atrás".
     */
    public String diferencaDatas(long fim, long inicio) {
        int segundos = (int) ((fim - inicio) / 1000);
        String text = "";
        int days = segundos / 60 / 60 / 24;
        if (days > 0) {
            text = text + days + " dias, ";
        }
        int hours = segundos / 60 / 60;
        if (hours > 0) {
            text = text + hours % 24 + " horas, ";
        }
        int min = segundos / 60;
        if (min > 0) {
            text = text + min % 60 + " min, ";
        }
        if (segundos > 0) {
            text = text + segundos % 60 + " seg";
        }
        text += " atrás";
        return text;
    }

    /**
     * Sends a message to a printer. Parameters in order: sale id, printer id, subject, text and
     * sender name.
     */
    private class EnviarRecado extends AsyncTask<Object, Void, Void>
    {
        @Override
        protected Void doInBackground(Object... params) {
            // Empty text is sent as a single space instead.
            ConexaoNew.enviaRecado((Integer) params[0], (Integer) params[1],(String) params[2], ((String) params[3]).length() == 0 ? " " :(String) params[3], (String) params[4]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The toast shows once the call returns, whatever the server answered.
            Toast.makeText(context, "Recado enviado!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }
    }

    /**
     * Opens a new tab on the server, sends the chosen markers for it and opens the products screen
     * for the new sale. The confirm button is disabled while this runs; a returned id of 0 means
     * the sale was not opened and shows a warning.
     */
    private class NovaComanda extends AsyncTask<Venda, Void, Boolean>
    {
        Dialog dialog;
        @Override
        protected Boolean doInBackground(Venda... venda) {
            publishProgress();

            int id_venda = ConexaoNew.novaComanda(LoginActivity.id_Entidade, venda[0].id_Funcionario, venda[0].descricao, venda[0].vincularServicos, 0, 0, 0, venda[0].embalar);
            if (id_venda == 0){
                return false;
            }
            // adapterMarcador is created by BuscaMarcadores when the dialog opens, so it must
            // finish before confirm. Markers are tied to the new id only after the sale exists.
            ConexaoNew.enviaMarcadores(adapterMarcador.getSelecionados(id_venda));

            // The products screen opens from the worker thread; DescricaoComanda here is the new
            // sale id as an int.
            Intent i = new Intent(context, AdicionarProdutosActivity2.class);
            i.putExtra("Id_Venda", id_venda);
            i.putExtra("Id_Mesa", 0);
            i.putExtra("DescricaoComanda", id_venda);
            i.putExtra("Embalar", venda[0].embalar);

            startActivity(i);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (!result){
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setContentText("Não foi possível abrir a venda! Verifique se a sessão do caixa está aberta!").setConfirmText("OK").showCancelButton(false).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                }).show();
            }

            // Success or failure, the button is enabled again and the dialog closed, so a failed
            // attempt leaves nothing half open.
            if (btn_confirmar != null)
                btn_confirmar.setEnabled(true);

            if (ad != null)
                ad.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            if (btn_confirmar != null)
            {
                btn_confirmar.setText("Abrindo...");
                btn_confirmar.setEnabled(false);
            }

            System.gc();
        }
    }

    /**
     * Loads the tab markers for the new-tab dialog. The first call fetches and caches them in
     * LoginActivity.Marcadores; later calls reuse the cache with every selection reset. The
     * adapter then goes onto the marker list of the dialog opened most recently.
     */
    private class BuscaMarcadores extends AsyncTask<Venda, Void, Boolean>
    {
        ArrayList<Marcador> marcadores;
        @Override
        protected Boolean doInBackground(Venda... venda) {
            publishProgress();

            // A null result is cached as null, so the next dialog tries the server again.
            if (LoginActivity.Marcadores == null){
                marcadores = ConexaoNew.getMarcadores();
                LoginActivity.Marcadores = marcadores;
            }else{
                //Re-setando os selecionados para false e passando para o adapter
                marcadores = LoginActivity.Marcadores;

                for (int i = 0; i < marcadores.size(); i++){
                    marcadores.get(i).selecionado = false;
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            adapterMarcador = new AdapterMarcador(context, marcadores);

            ltv_marcadores.setAdapter(adapterMarcador);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }
    }

    /**
     * Marks one notification read on the server for the logged employee; the parameter is its id.
     */
    private class SetNotificacao extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params) {
            ConexaoNew.setNotificacao(LoginActivity.fun.id_Funcionario, LoginActivity.IP_Entidade, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {

        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }
    }

    /**
     * Reports this terminal's IP and employee name to the server. When the server answers true,
     * the current brand's menu is downloaded again without using local storage.
     */
    private class InfoConexao extends AsyncTask<Void, Void, Void>
    {
        boolean recarregarCardapio;
        @Override
        protected Void doInBackground(Void... params) {
            recarregarCardapio = ConexaoNew.infoConexao(LoginActivity.IP_Entidade, LoginActivity.fun.nome);

            publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            if (recarregarCardapio)
            {
                // Unlike selecionaCardapio, the cached lists are not cleared first, so the old
                // menu stays in use until the download replaces it.
                new SincronizaCardapio().executeOnExecutor(Executors.newSingleThreadExecutor(),LoginActivity.id_Bandeira,LoginActivity.ordemAlfabetica, false);
            }
        }
    }

    /**
     * The four tabs of the bottom bar; each tab load in AtualizarLista and each row tap dispatch
     * on it.
     */
    enum tipoSelecionado{
        MESAS,COMANDAS,HISTORICO,LIGACOES
    }

    /**
     * Picks the menu brand to load. With several brands a list dialog asks; tapping a row reads
     * the brand id from its hidden TextView. With one brand it is picked at once, and with none
     * nothing is loaded.
     */
    private void alterarBandeira(boolean pegarDaMemoria) {
        View alertView;
        final AlertDialog ad;
        LayoutInflater inflater = LayoutInflater.from(context);
        alertView = inflater.inflate(R.layout.bandeira, null);

        if (LoginActivity.Bandeiras.size() > 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            ListView ltv_bandeiras = (ListView) alertView.findViewById(R.id.ltv_bandeiras);
            ltv_bandeiras.setAdapter(new AdapterListBandeiras(context, LoginActivity.Bandeiras));

            builder.setTitle("Selecione o cardápio");
            builder.setNegativeButton("Cancelar", null);

            builder.setCancelable(false);
            builder.setView(alertView);

            ad = builder.show();

            ltv_bandeiras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    TextView txt_idBandeira = (TextView)view.findViewById(R.id.txt_idBandeira);
                    TextView txt_bandeira = (TextView)view.findViewById(R.id.txt_bandeira);
                    selecionaCardapio(txt_bandeira.getText().toString(),Integer.parseInt(txt_idBandeira.getText().toString()) , pegarDaMemoria);
                    ad.dismiss();
                }
            });
        }else{
            if (LoginActivity.Bandeiras == null || LoginActivity.Bandeiras.size() <= 0){
                return;
            }
            selecionaCardapio(LoginActivity.Bandeiras.get(0).descricao, LoginActivity.Bandeiras.get(0).id_bandeira, pegarDaMemoria);
        }
    }

    /**
     * Sets the current brand, empties the global menu lists, gives favourites and scale fresh
     * lists, and starts SincronizaCardapio. Until that ends, other screens see an empty menu.
     * Errors here are ignored, so a failure leaves the lists however far the clearing got.
     */
    private void selecionaCardapio(String descricaoBandeira, int id_Bandeira, boolean pegarDaMemoria){

        try {
            LoginActivity.id_Bandeira = id_Bandeira;
            LoginActivity.Produtos.clear();
            LoginActivity.Favoritos = new ArrayList<>();
            LoginActivity.Balanca = new ArrayList<>();
            LoginActivity.ProdutosTamanho.clear();
            LoginActivity.ProdutoTamanhoIngrediente.clear();
            LoginActivity.Segmentos.clear();
            LoginActivity.Tamanhos.clear();
            LoginActivity.Sabores.clear();
            LoginActivity.SubDivisores.clear();
            LoginActivity.Divisores.clear();
            LoginActivity.Ingredientes.clear();
            LoginActivity.Extras.clear();

            Toast.makeText(context, "O cardápio \"" + descricaoBandeira + "\" " + "será sincronizado", Toast.LENGTH_LONG).show();
            // The drawer's menu entry shows the chosen brand's name in brackets.
            menuCardapio.setTitle("Cardápio" + " (" + descricaoBandeira + ")");

            new SincronizaCardapio().executeOnExecutor(Executors.newSingleThreadExecutor(),id_Bandeira,LoginActivity.ordemAlfabetica, pegarDaMemoria);
        }catch (Exception ex){

        }
    }

}
