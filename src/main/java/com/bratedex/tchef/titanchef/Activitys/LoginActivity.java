/*
 * Runs the app's entry screen. It restores saved settings and any saved session, starts background
 * listeners and a connection monitor, then either sends a restored employee straight to a work
 * screen chosen by function code or shows a login form. Many public static fields hold shared
 * state (catalog lists, setting flags, server address, connection status) that the static lookup
 * helpers here and other screens read. The static load and save helpers store Gson JSON in the
 * activity preferences held by mPrefs, so onCreate must run before any of them. Login runs in
 * UserLoginTask, while AtualizaStatus polls the server every few seconds and refreshes the status
 * views and config.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratedex.tchef.titanchef.ActivitysNew.Insumos2Activity;
import com.bratedex.tchef.titanchef.ActivitysNew.VendasNewActivity;
import com.bratedex.tchef.titanchef.Banco.BancoController;
import com.bratedex.tchef.titanchef.Banco.LogErro;
import com.bratedex.tchef.titanchef.Comunicaue7ue3o.ReceberMulticast;
import com.bratedex.tchef.titanchef.Comunicaue7ue3o.ReceberUnicast;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Acessorio;
import com.bratedex.tchef.titanchef.Objetos.Agrupamento;
import com.bratedex.tchef.titanchef.Objetos.Bandeira;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Configuracoes;
import com.bratedex.tchef.titanchef.Objetos.Divisor;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.Funcionario;
import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.ItemCardapio;
import com.bratedex.tchef.titanchef.Objetos.ItensFila;
import com.bratedex.tchef.titanchef.Objetos.Marcador;
import com.bratedex.tchef.titanchef.Objetos.Parametros;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanho;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Sabor;
import com.bratedex.tchef.titanchef.Objetos.Segmento;
import com.bratedex.tchef.titanchef.Objetos.SubDivisor;
import com.bratedex.tchef.titanchef.Objetos.Tamanho;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.AtualizaConexao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Most state is static and outlives any one instance. A later instance's onCreate resets the lists
 * and flags, except when opened with the TrocarMesa extra.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Not assigned anywhere in this class; it is only held statically here.
     */
    public static BluetoothDevice mBtDevice;

    /**
     * Created in onCreate and run on its own single-thread executor with this activity as its
     * context argument.
     */
    public static AtualizaConexao atualizaConexao;

    /**
     * Keep track of the login task to ensure we can cancel it if requested.
     */
    private UserLoginTask mAuthTask = null;

    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private TextView txt_ipServidor;
    private TextView txt_ipAndroid;
    private TextView txt_versao;
    private TextView txt_statusConexao;
    private TextView txt_wifi;
    private ProgressBar pgr_conexao;
    private LinearLayout lnr_conexaoServidor;
    private ViewFlipper fli_dicas;
    private LinearLayout lnr_dicas;
    /**
     * Username captured by attemptLogin with quote and backslash characters replaced.
     * UserLoginTask reads it on a background thread, so it must be set before the task starts.
     */
    private String mUsuario;
    /**
     * Password as typed, read by UserLoginTask on its background thread.
     */
    private String mPassword;
    public static Uri caminhoAlterarImagem;
    public static Integer idAlteraImagem;
    public static String tipoAlteraImagem;
    public static String nomeAlteraImagem;
    private WifiManager wifiManager;
    /**
     * View of the connection-options dialog, inflated again on each click of the connection area.
     */
    private View alertView;
    /**
     * Dialog shown by the connection-area click. It is rebuilt each time the area is clicked.
     */
    AlertDialog ad;
    /**
     * Null until onCreateOptionsMenu runs, so the status updates check it before toggling
     * visibility.
     */
    private MenuItem menuQR;

    /**
     * Request code that lets onActivityResult tell a scanner result apart from other results.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;

    /**
     * The status loop runs only while this is true and saiu is false. onCreate sets it true on the
     * normal start path.
     */
    public static boolean vivo = false;
    /**
     * When true, finish() ends the whole process unless trocarMesa is set. Every path that opens
     * another screen sets it false before calling finish().
     */
    boolean sairAplicacao = true;
    /**
     * Static so the static load/save helpers can reach it. It is assigned in onCreate, so the
     * helpers fail (and most swallow the error) before the first normal onCreate.
     */
    static SharedPreferences mPrefs;
    /**
     * Default app preferences, where onCreate reads the user-facing settings; not where the JSON
     * caches are kept.
     */
    SharedPreferences sharedPrefs;

    /**
     * Points at the most recently created instance. The connection dialog and AtualizaConexao use
     * it.
     */
    public static Context context;

    /**
     * Milliseconds taken by the last version request in the status loop.
     */
    public static long ping;
    public static int codError;
    /**
     * Written by the status loop from the version response; other screens can read the last known
     * state.
     */
    public static boolean conectado = false;
    /**
     * The catalog lists below are replaced with fresh empty lists in each normal onCreate and
     * filled elsewhere. The lookup helpers treat a null list as empty.
     */
    public static List<Segmento> Segmentos;
    public static List<Tamanho> Tamanhos;
    public static List<Divisor> Divisores;
    public static List<SubDivisor> SubDivisores;
    public static List<Produto> Produtos;
    public static List<Produto> ProdutosCardapio;
    public static List<ProdutoTamanho> ProdutosTamanho;
    public static List<Sabor> Sabores;
    public static List<Extra> Extras;
    public static List<Ingrediente> Ingredientes;
    public static List<ProdutoTamanhoIngrediente> ProdutoTamanhoIngrediente;
    public static List<Cliente> Clientes;
    public static List<Agrupamento> Agrupamentos;
    public static List<Integer> IdsImpressoras;
    public static List<Impressora> Impressoras;
    public static List<Acessorio> Acessorios;
    public static List<Bandeira> Bandeiras;
    public static ArrayList<Marcador> Marcadores;
    public static List<ItensFila> ItensFila;

    public static List<Produto> Balanca;
    public static List<Produto> Favoritos;

    /**
     * Current employee, either restored from preferences or fetched at login. Its id_Funcao picks
     * which screen opens next.
     */
    public static Funcionario fun;
    public static Usuario usuario;
    public static Boolean modoMultiUsuario;

    public static int id_Funcionario;
    /**
     * Server address in use. It is empty when the automatic option is chosen; the dialog and the
     * QR scan set a manual value.
     */
    public static String IP_Server = "";
    public static String PORTA = "777";
    // Port on which the server's XML messages (Comunicaue7ue3o) reach the app.
    public static int PORTA_ESCUTA = 7777;
    public static String IP_Entidade;
    public static String Ultimo_IP_Server_valido = "";
    /**
     * Cleared whenever the server address changes. The status loop copies it into config on its
     * periodic save.
     */
    public static String ConexaoGerencia = "";
    public static String Ultima_ConexaoGerencia_valida = "";
    public static String UsuarioGerencia;
    public static String SenhaGerencia;
    public static String BancoDeDados;
    public static String Ultimo_SSID = "";

    public static Thread recebeMulticast;
    public static Thread recebeUnicast;

    public static Configuracoes config;

    public static Boolean logAtivo;

    /**
     * Once true, the status loop stops at its next check. It is set by finish(), by a successful
     * login and by the restored-session path.
     */
    public static boolean saiu;

    public static Boolean precoMedio;
    public static int ID_TELA_MESAS;

    public static Integer idServicoDefault;
    public static String ddd;

    public static String sincronizacao;
    public static String ultimaSincronizacao;
    public static BancoController imagensController;

    public static String PING = "";
    /**
     * Pending manual/automatic choice shared by the dialog's listeners. It reaches config only
     * when Save is pressed.
     */
    boolean IP_manual;
    public static LogErro erro;

    public static Integer id_Entidade;
    public static boolean ReceberLigacoes;
    public static boolean ExibirMesas;
    public static boolean ExibirComandas;
    public static boolean ExibirHistorico;
    public static boolean AnotarPermanecer;
    public static boolean TrocoComanda;
    public static boolean TrocoMesa;
    public static boolean ImpressoraBluetooth;
    public static boolean ocultarValor;
    public static boolean ordemAlfabetica;
    public static boolean ProdutosFavoritos;
    public static boolean ProdutosBalanca;
    public static boolean VisualizarContaNaTela;

    public static String nomenclatura;
    public static String imagemNomenclatura;
    public static boolean extenderVenda;

    public static String CNPJ;
    public static String EMPRESA;

    public static int id_Bandeira;
    /**
     * True while this screen is showing. The status updates skip the login views once finish()
     * clears it.
     */
    public static boolean login_viva;
    public static List<String> titulosRecado;

    /**
     * Set true when a saved employee and user were found, so the session was restored without the
     * form.
     */
    public static boolean verificarLogin = false;
    public static boolean logado = false;
    /**
     * Numeric server version from the last successful probe. It stays at its previous value when
     * the response is not a number, such as "OK".
     */
    public static double VersaoServico = 0;

    /**
     * Application context returned by getContext(), so static callers do not hold the activity
     * itself.
     */
    private static Context sContext;
    /**
     * Read from the TrocarMesa intent extra. When true the screen opens as a secondary screen: up
     * navigation is enabled and onCreate skips all initialization.
     */
    boolean trocarMesa = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);
        // Must be set before the dialog listener, AtualizaConexao and the animation load use it.
        context = this;
        // Lets the status updates write to this screen's views.
        login_viva = true;
        VersaoServico = 0;
        // Taken from the application context. The status loop uses it for the device IP and the
        // network SSID.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mEmailView = (EditText) findViewById(R.id.email);
        txt_ipServidor = (TextView)findViewById(R.id.txt_ipServidor);
        txt_ipAndroid = (TextView)findViewById(R.id.txt_ipAndroid);
        txt_statusConexao = (TextView)findViewById(R.id.txt_statusConexao);
        txt_versao = (TextView)findViewById(R.id.txt_versao);
        txt_wifi = (TextView)findViewById(R.id.txt_wifi);
        fli_dicas = (ViewFlipper) findViewById(R.id.fli_dicas);
        pgr_conexao = (ProgressBar)findViewById(R.id.pgr_conexao);
        lnr_conexaoServidor = (LinearLayout) findViewById(R.id.lnr_conexaoServidor);
        lnr_dicas = (LinearLayout) findViewById(R.id.lnr_dicas);

        final String versao = "3.10.0";
        txt_versao.setText("Versão " + versao);
        // Kept for the camera check at the end of onCreate, which decides whether to open the
        // connection dialog at once.
        final PackageManager packageManager = context.getPackageManager();

        // Opens a dialog to choose an automatic or manual server address. Edits stay in this
        // listener's fields and reach config and IP_Server only on Save.
        lnr_conexaoServidor.setOnClickListener(new View.OnClickListener() {

            RadioButton radio_automatico;
            RadioButton radio_manual;
            LinearLayout lnr_ipServidor;
            EditText edt_ipServidor;
            String IP_servidor;


            @Override
            public void onClick(View view) {
                LayoutInflater li = LayoutInflater.from(context);
                LoginActivity.this.alertView = li.inflate(R.layout.opcoes_conexao, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Selecione o tipo de conexão");
                // Save copies the pending choice into config and clears ConexaoGerencia, so the
                // new address starts without the old management connection. It then persists both
                // config and IP_Server.
                builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        config.IP_manual = IP_manual;
                        config.IP_servidor = IP_servidor;
                        ConexaoGerencia = "";
                        IP_Server = IP_manual ? IP_servidor : "";
                        // Also writes the raw IP_Server key, and SalvarIPServer right after writes
                        // the JSON-quoted form to the same key, which is the last value written.
                        SalvarConfiguracoesNaMemoria(config);
                        SalvarIPServer(IP_Server);
                    }
                });
                builder.setCancelable(true);

                builder.setView(LoginActivity.this.alertView);
                LoginActivity.this.ad = builder.show();
                // The dialog has only a Save button and is set non-cancelable after showing, so
                // back presses and outside taps do not close it; Save is the way out.
                LoginActivity.this.ad.setCancelable(false);

                radio_automatico = (RadioButton) alertView.findViewById(R.id.radio_automatico);
                radio_manual = (RadioButton) alertView.findViewById(R.id.radio_manual);
                lnr_ipServidor = (LinearLayout) alertView.findViewById(R.id.lnr_ipServidor);
                edt_ipServidor = (EditText) alertView.findViewById(R.id.edt_ipServidor);
                // The pending values start from the saved config each time, so changes discarded
                // earlier do not carry over.
                IP_manual = config.IP_manual;
                IP_servidor = config.IP_servidor;

                // The address field is shown only for a manual connection. The radios start from
                // the saved choice.
                lnr_ipServidor.setVisibility(config.IP_manual ? View.VISIBLE : View.GONE);
                radio_automatico.setChecked(!config.IP_manual);
                radio_manual.setChecked(config.IP_manual);
                edt_ipServidor.setText(config.IP_servidor);

                // Only afterTextChanged is used; it keeps the pending address equal to the field's
                // full text after each edit.
                edt_ipServidor.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        IP_servidor = s.toString();
                    }
                });

                // Either radio recomputes the manual flag from its own checked state and shows or
                // hides the address field to match.
                radio_automatico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IP_manual = !radio_automatico.isChecked();
                        lnr_ipServidor.setVisibility(IP_manual ? View.VISIBLE : View.GONE);
                    }
                });

                radio_manual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IP_manual = radio_manual.isChecked();
                        lnr_ipServidor.setVisibility(IP_manual ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });

        // Tips rotate every 10 seconds with a slide-in from the left. The status loop hides them
        // while connected.
        fli_dicas.startFlipping();
        fli_dicas.setFlipInterval(10000);
        Animation in = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        fli_dicas.setInAnimation(in);

        mEmailView.setText(mUsuario);

        mPasswordView = (EditText) findViewById(R.id.password);

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Intent intent = getIntent();
        // Defaults to false, so a plain launch runs the full startup below.
        trocarMesa = intent.getBooleanExtra("TrocarMesa",false);

        // The else branch holds all of onCreate's startup. A TrocarMesa launch only enables up
        // navigation and keeps the static state from the earlier instance; no status loop starts
        // for it.
        if(trocarMesa){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }else{

        vivo = true;
        logAtivo = true;
        verificarLogin = false;

        // Reset until the status loop reads the server parameters.
        precoMedio = false;
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Activity-private preferences. Every static load and save helper
        // goes through mPrefs, so they only work after this line has run in some instance.
        mPrefs = getPreferences(MODE_PRIVATE);
        /**
         * Bloco para buscar as configurações do app
         */
        id_Entidade = Integer.parseInt(sharedPrefs.getString("Id_Entidade", "1"));
        id_Bandeira = Integer.parseInt(sharedPrefs.getString("Id_Bandeira", "1"));
        ReceberLigacoes = sharedPrefs.getBoolean("Receber_Ligacao", false);
        ExibirMesas = sharedPrefs.getBoolean("Exibir_Mesas", true);
        ExibirComandas = sharedPrefs.getBoolean("Exibir_Comandas", true);
        ordemAlfabetica = sharedPrefs.getBoolean("Ordem_Alfabetica", false);
        TrocoComanda = sharedPrefs.getBoolean("Troco_Comanda", false);
        TrocoMesa = sharedPrefs.getBoolean("Troco_Mesa", false);
        ImpressoraBluetooth = sharedPrefs.getBoolean("Impressora_Bluetooth", false);
        AnotarPermanecer = sharedPrefs.getBoolean("Anotar_Permanecer", false);
        ProdutosFavoritos = sharedPrefs.getBoolean("Produtos_Favoritos", false);
        ProdutosBalanca = sharedPrefs.getBoolean("Produtos_Balanca", false);
        VisualizarContaNaTela = sharedPrefs.getBoolean("Visualizar_Conta_Tela", false);

        // Stored before the helpers and threads below can call getContext().
        sContext = getApplicationContext();
        imagensController  = new BancoController(getApplicationContext());
        erro = new LogErro(getApplicationContext());
        // The listener threads are static, so they are started once per process; later instances
        // find recebeUnicast set and skip this.
        if (recebeUnicast == null) {
            recebeUnicast = new Thread(new ReceberUnicast(PORTA_ESCUTA));
            recebeUnicast.start();
            recebeMulticast = new Thread(new ReceberMulticast(PORTA_ESCUTA));
            recebeMulticast.start();
        }
        /**
         * Bloco para inicializar todas as listas de itens que serao usados na venda
         */
        Segmentos = new ArrayList<>();
        Tamanhos = new ArrayList<>();
        Divisores = new ArrayList<>();
        SubDivisores = new ArrayList<>();
        Produtos = new ArrayList<>();
        Favoritos = new ArrayList<>();
        Balanca = new ArrayList<>();
        ProdutosCardapio = new ArrayList<>();
        ProdutosTamanho = new ArrayList<>();
        Sabores = new ArrayList<>();
        Extras = new ArrayList<>();
        Ingredientes = new ArrayList<>();
        ProdutoTamanhoIngrediente = new ArrayList<>();
        Clientes = new ArrayList<>();
        IdsImpressoras = new ArrayList<>();
        Impressoras = new ArrayList<>();
        Bandeiras = new ArrayList<>();
        Acessorios = new ArrayList<>();
        Agrupamentos = new ArrayList<>();
        modoMultiUsuario = false;
        ItensFila = new ArrayList<>();
        try {
            // IDs das impressoras configuradas, separados por ';'
            IdsImpressoras.clear();
            // Printer IDs are split on ';', so "1;3" gives [1, 3]. Any entry that fails to parse,
            // as in "1;x", sends the catch below to reset the list to [1].
            String [] ids = sharedPrefs.getString("Id_Impressora", "1").split(";");
            for(String id:ids){
                IdsImpressoras.add(Integer.parseInt(id));
            }
        } catch (Exception e) {
            IdsImpressoras.clear();
            IdsImpressoras.add(1);
        }
        // Placeholder only; replaced by the stored employee a few lines below.
        fun = new Funcionario();

        mUsuario = "";

        /**
         * Bloco para buscar da memoria as configurações
         */
        config = carregarConfiguracoes();

        // Started on its own single-thread executor, separate from the status loop below, once
        // config is loaded.
        atualizaConexao = new AtualizaConexao();
        // Started only after config is loaded.
        atualizaConexao.executeOnExecutor(Executors.newSingleThreadExecutor(), context);

        // Both loaders return null when nothing is stored, because Gson gives null for the empty
        // default string. The null check below depends on that.
        fun = carregarFuncionarioDaMemoria();

        usuario = carregarUsuarioDaMemoria();
        // A saved employee and user restore the session and skip the form. The routing by function
        // code must match onPostExecute in UserLoginTask.
        if (fun != null && usuario != null) {
            verificarLogin = true;
            // 5 opens MesaActivity; 6 opens VendasNewActivity with the PASSADOR flag; 7 opens
            // Insumos2Activity; any other code opens VendasNewActivity.
            switch (fun.id_Funcao) {
                case 5:
                    intent = new Intent(this, MesaActivity.class);
                    startActivity(intent);
                    break;
                default:
                    if (fun.id_Funcao == 6) {
                        intent = new Intent(this, VendasNewActivity.class);
                        intent.putExtra("PASSADOR", true);
                        startActivity(intent);
                    } else if (fun.id_Funcao == 7) {
                        intent = new Intent(this, Insumos2Activity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(this, VendasNewActivity.class);
                        startActivity(intent);
                    }
            }

            // sairAplicacao is cleared first so that finish() below closes only this screen and
            // does not end the process.
            sairAplicacao = false;
            saiu = true;
            finish();
        }else{
            try{
                // With no camera the QR option cannot be used. If no server address of at least 5
                // characters is saved, the connection dialog opens at once; errors in this check
                // are ignored.
                if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && (config == null || config.IP_servidor == null || config.IP_servidor.length() < 5) ){
                    Log.e("SEM CAMERA", "SEM CAMERA");
                    lnr_conexaoServidor.performClick();
                }
            } catch (Exception e){

            }

        }

        // Runs on both branches, including after finish() above, so saiu is false again and the
        // status loop starts either way.
        saiu = false;
        ID_TELA_MESAS = 0;
        // On its own single-thread executor, so the endless loop does not block other AsyncTasks.
        new AtualizaStatus().executeOnExecutor(Executors.newSingleThreadExecutor());
        }
     }

    /**
     * Loader pattern shared by the list loaders below: read the key's JSON, parse it with a
     * TypeToken, and return an empty list when the key is missing (Gson gives null for "") or
     * parsing throws. The result is never null.
     */
    public static List<Segmento> carregarSegmentosDaMemoria(){
        List<Segmento> segmentos = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Segmentos", "");
            Type listaTipo = new TypeToken<ArrayList<Segmento>>() {
            }.getType();
            segmentos = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            segmentos = new ArrayList<>();
        }

        return segmentos == null? new ArrayList<>() : segmentos;
    }

    /**
     * Saver pattern shared by the list savers below: serialize with Gson and commit synchronously,
     * so the caller blocks until the write ends. Any exception is swallowed without a log.
     */
    public static void SalvarSegmentosNaMemoria(List<Segmento> segmentos){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(segmentos);
            prefsEditor.putString("Segmentos", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as the other loaders, under the "Historico" key.
     */
    public static List<Venda> carregarHistoricoDaMemoria(){
        List<Venda> ItensVendaLocal = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Historico", "");
            Type listaTipo = new TypeToken<ArrayList<Venda>>() {
            }.getType();
            ItensVendaLocal = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            ItensVendaLocal = new ArrayList<>();
        }

        return ItensVendaLocal == null? new ArrayList<>() : ItensVendaLocal;
    }

    /**
     * Writes the "Historico" key that carregarHistoricoDaMemoria reads.
     */
    public static void SalvarHistoricoNaMemoria(List<Venda> resultado){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(resultado);
            prefsEditor.putString("Historico", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    public static void SalvarIPServer(String IP_Server){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(IP_Server);
            prefsEditor.putString("IP_Server", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Sales kept for tables, under the "VendasMesa" key.
     */
    public static List<Venda> carregarVendasMesasDaMemoria(){
        List<Venda> vendas = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("VendasMesa", "");
            Type listaTipo = new TypeToken<ArrayList<Venda>>() {
            }.getType();
            vendas = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            vendas = new ArrayList<>();
        }

        return vendas == null? new ArrayList<>() : vendas;
    }

    /**
     * Counterpart of carregarVendasMesasDaMemoria; same key and commit behaviour.
     */
    public static void SalvarVendasMesasNaMemoria(List<Venda> vendas){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(vendas);
            prefsEditor.putString("VendasMesa", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Sales kept for comandas, under the "VendasComanda" key, separate from the table sales.
     */
    public static List<Venda> carregarVendasComandaDaMemoria(){
        List<Venda> vendas = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("VendasComanda", "");
            Type listaTipo = new TypeToken<ArrayList<Venda>>() {
            }.getType();
            vendas = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            vendas = new ArrayList<>();
        }

        return vendas == null? new ArrayList<>() : vendas;
    }

    /**
     * Counterpart of carregarVendasComandaDaMemoria.
     */
    public static void SalvarVendasComandaNaMemoria(List<Venda> vendas){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(vendas);
            prefsEditor.putString("VendasComanda", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Declared with List rather than ArrayList in the TypeToken; Gson still builds an ArrayList
     * for a List type, so callers get the same kind of list.
     */
    public static List<ItemCardapio> carregarCardapioDaMemoria(){
        List<ItemCardapio> cardapio = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Cardapio", "");
            Type listaTipo = new TypeToken<List<ItemCardapio>>() {
            }.getType();
            cardapio = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            cardapio = new ArrayList<>();
        }

        return cardapio == null? new ArrayList<>() : cardapio;
    }

    /**
     * Writes the "Cardapio" key, which is a different key from the "CardapioNew" object saved by
     * SalvarCardapioNewNaMemoria.
     */
    public static void SalvarCardapioNaMemoria(List<ItemCardapio> cardapio){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(cardapio);
            prefsEditor.putString("Cardapio", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Sizes cache under "Tamanhos"; same empty-list fallback.
     */
    public static List<Tamanho> carregarTamanhosDaMemoria(){
        List<Tamanho> tamanhos = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Tamanhos", "");
            Type listaTipo = new TypeToken<ArrayList<Tamanho>>() {
            }.getType();
            tamanhos = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            tamanhos = new ArrayList<>();
        }

        return tamanhos == null? new ArrayList<>() : tamanhos;
    }

    /**
     * Counterpart of carregarTamanhosDaMemoria.
     */
    public static void SalvarTamanhosNaMemoria(List<Tamanho> tamanhos){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(tamanhos);
            prefsEditor.putString("Tamanhos", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Divider cache under "Divisores".
     */
    public static List<Divisor> carregarDivisoresDaMemoria(){
        List<Divisor> divisores = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Divisores", "");
            Type listaTipo = new TypeToken<ArrayList<Divisor>>() {
            }.getType();
            divisores = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            divisores = new ArrayList<>();
        }

        return divisores == null? new ArrayList<>() : divisores;
    }

    /**
     * Counterpart of carregarDivisoresDaMemoria.
     */
    public static void SalvarDivisoresNaMemoria(List<Divisor> divisores){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(divisores);
            prefsEditor.putString("Divisores", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Sub-divider cache under "SubDivisores".
     */
    public static List<SubDivisor> carregarSubDivisoresDaMemoria(){
        List<SubDivisor> subDivisores = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("SubDivisores", "");
            Type listaTipo = new TypeToken<ArrayList<SubDivisor>>() {
            }.getType();
            subDivisores = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            subDivisores = new ArrayList<>();
        }

        return subDivisores == null? new ArrayList<>() : subDivisores;
    }

    /**
     * Counterpart of carregarSubDivisoresDaMemoria.
     */
    public static void SalvarSubDivisoresNaMemoria(List<SubDivisor> subDivisores){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(subDivisores);
            prefsEditor.putString("SubDivisores", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Full product rows under "Produtos". One product can appear in several rows, one per size,
     * which getProdutos(int) later groups.
     */
    public static List<Produto> carregarProdutosDaMemoria(){
        List<Produto> produtos = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Produtos", "");
            Type listaTipo = new TypeToken<ArrayList<Produto>>() {
            }.getType();
            produtos = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            produtos = new ArrayList<>();
        }

        return produtos == null? new ArrayList<>() : produtos;
    }

    /**
     * Counterpart of carregarProdutosDaMemoria.
     */
    public static void SalvarProdutosNaMemoria(List<Produto> produtos){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(produtos);
            prefsEditor.putString("Produtos", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Kept under its own "ProdutosCardapio" key, apart from the full product cache.
     */
    public static List<Produto> carregarProdutosCardapioDaMemoria(){
        List<Produto> produtos = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("ProdutosCardapio", "");
            Type listaTipo = new TypeToken<ArrayList<Produto>>() {
            }.getType();
            produtos = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            produtos = new ArrayList<>();
        }

        return produtos == null? new ArrayList<>() : produtos;
    }

    /**
     * Counterpart of carregarProdutosCardapioDaMemoria.
     */
    public static void SalvarProdutosCardapioNaMemoria(List<Produto> produtos){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(produtos);
            prefsEditor.putString("ProdutosCardapio", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Product-size rows under "ProdutosTamanho". Its saver is further down, after the client
     * methods.
     */
    public static List<ProdutoTamanho> carregarProdutosTamanhoDaMemoria(){
        List<ProdutoTamanho> produtos = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("ProdutosTamanho", "");
            Type listaTipo = new TypeToken<ArrayList<ProdutoTamanho>>() {
            }.getType();
            produtos = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            produtos = new ArrayList<>();
        }

        return produtos == null? new ArrayList<>() : produtos;
    }

    /**
     * Clients under "Clientes". UserLoginTask refreshes and saves this cache at each login.
     */
    public static List<Cliente> carregarClientesDaMemoria(){
        List<Cliente> clientes = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Clientes", "");
            Type listaTipo = new TypeToken<ArrayList<Cliente>>() {
            }.getType();
            clientes = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            clientes = new ArrayList<>();
        }

        return clientes == null? new ArrayList<>() : clientes;
    }

    /**
     * Called from UserLoginTask's background thread, so the synchronous commit does not block the
     * UI.
     */
    public static void SalvarClientesNaMemoria(List<Cliente> clientes){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(clientes);
            prefsEditor.putString("Clientes", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Counterpart of carregarProdutosTamanhoDaMemoria.
     */
    public static void SalvarProdutosTamanhoNaMemoria(List<ProdutoTamanho> produtos){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(produtos);
            prefsEditor.putString("ProdutosTamanho", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Stored as a decimal string, such as 42 as "42", for carregaID_produtoPassador to parse.
     */
    public static void SalvarIdProdutoPassador(int id){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putString("ID_PRODUTO_PASSADOR", id+"");
            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 both when nothing is stored and when the stored text does not parse.
     */
    public static int carregaID_produtoPassador(){
        int id = 0;

        try {
            String valor = mPrefs.getString("ID_PRODUTO_PASSADOR", "0");
            id = Integer.parseInt(valor);
        } catch (Exception e) {

        }

        return id;
    }

    /**
     * Flags under "Bandeiras". getBandeira searches the in-memory list, not this cache.
     */
    public static List<Bandeira> carregarBandeirasDaMemoria(){
        List<Bandeira> bandeiras = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Bandeiras", "");
            Type listaTipo = new TypeToken<ArrayList<Bandeira>>() {
            }.getType();
            bandeiras = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            bandeiras = new ArrayList<>();
        }

        return bandeiras == null? new ArrayList<>() : bandeiras;
    }

    /**
     * Written at each login, after the flags are fetched.
     */
    public static void SalvarBandeirasNaMemoria(List<Bandeira> bandeiras){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(bandeiras);
            prefsEditor.putString("Bandeiras", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Printers under "Impressoras"; the in-memory list is filled at login.
     */
    public static List<Impressora> carregarImpressorasDaMemoria(){
        List<Impressora> impressoras = new ArrayList<>();
        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Impressoras", "");
            Type listaTipo = new TypeToken<ArrayList<Impressora>>() {
            }.getType();
            impressoras = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            impressoras = new ArrayList<>();
        }

        return impressoras == null? new ArrayList<>() : impressoras;
    }

    /**
     * Written at each login, after the printers are fetched.
     */
    public static void SalvarImpressorasNaMemoria(List<Impressora> impressoras){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(impressoras);
            prefsEditor.putString("Impressoras", json);

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Unlike the list loaders, this returns null when the key is missing, because Gson gives null
     * for "". onCreate treats null as no saved session. Only a parse exception yields an empty
     * Funcionario.
     */
    public static Funcionario carregarFuncionarioDaMemoria(){
        Funcionario funcionario = new Funcionario();

        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Funcionario", "");
            Type listaTipo = new TypeToken<Funcionario>() {
            }.getType();
            funcionario = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            funcionario = new Funcionario();
        }

        return funcionario;
    }

    /**
     * Never returns null. A missing key or bad JSON both give a default Configuracoes.
     */
    public static Configuracoes carregarConfiguracoes(){
        Configuracoes configuracoes = new Configuracoes();

        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Configuracoes", "");
            Type listaTipo = new TypeToken<Configuracoes>() {
            }.getType();
            configuracoes = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            configuracoes = new Configuracoes();
        }

        return configuracoes == null? new Configuracoes(): configuracoes;
    }

    /**
     * Overwrites configuracoes.empresa with the current EMPRESA, which stays null until the status
     * loop reads the parameters, so an early save stores null there. It uses apply, so the disk
     * write is asynchronous, and errors are logged through erro, which onCreate creates.
     */
    public static void SalvarConfiguracoesNaMemoria(Configuracoes configuracoes){
        try {
            configuracoes.empresa = EMPRESA;
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(configuracoes);
            prefsEditor.putString("Configuracoes", json);

            prefsEditor.apply();

        } catch (Exception e) {
            erro.escreverLog("Salvar Configuracoes", e.getMessage());
        }

        // Runs even when the save above failed, and writes the address without JSON quotes.
        SalvarIP_ServerNaMemoria(configuracoes.IP_servidor);
    }

    /**
     * Stores the address raw, unlike SalvarIPServer, under the same "IP_Server" key.
     */
    public static  void SalvarIP_ServerNaMemoria(String IP_servidor){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putString("IP_Server", IP_servidor);

            prefsEditor.apply();

        } catch (Exception e) {
            erro.escreverLog("Salvar Configuracoes", e.getMessage());
        }
    }

    /**
     * Saves a single Cardapio object under "CardapioNew"; failures are logged rather than
     * swallowed.
     */
    public static void SalvarCardapioNewNaMemoria(Cardapio cardapio){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(cardapio);
            prefsEditor.putString("CardapioNew", json);

            prefsEditor.commit();

        } catch (Exception e) {
            erro.escreverLog("Salvar Cardapio", e.getMessage());
        }
    }

    /**
     * The saved employee is what lets the next onCreate skip the login form.
     */
    public static void SalvarFuncionarioNaMemoria(Funcionario funcionario){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(funcionario);
            prefsEditor.putString("Funcionario", json);

            prefsEditor.commit();

        } catch (Exception e) {
            erro.escreverLog("Salvar Funcionario", e.getMessage());
        }
    }

    /**
     * In SharedPreferences a null value in putString acts as a removal, so the key ends up absent
     * either way. The next carregarFuncionarioDaMemoria then returns null and onCreate shows the
     * login form.
     */
    public static void ApagarFuncionarioNaMemoria(){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = null;

            prefsEditor.putString("Funcionario", json);

            prefsEditor.remove("Funcionario");

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Like carregarFuncionarioDaMemoria, this returns null for a missing key. onCreate needs both
     * this and the employee to be non-null to restore a session.
     */
    public static Usuario carregarUsuarioDaMemoria(){
        Usuario usuario = new Usuario();

        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("Usuario", "");
            Type listaTipo = new TypeToken<Usuario>() {
            }.getType();
            usuario = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            usuario = new Usuario();
        }

        return usuario;
    }

    /**
     * Returns null when "CardapioNew" was never saved, and an empty Cardapio only on a parse
     * error.
     */
    public static Cardapio carregarCardapioNewDaMemoria(){
        Cardapio cardapio = new Cardapio();

        try {
            Gson gson = new Gson();
            String retorno = "";
            retorno = mPrefs.getString("CardapioNew", "");
            Type listaTipo = new TypeToken<Cardapio>() {
            }.getType();
            cardapio = gson.fromJson(retorno, listaTipo);
        } catch (Exception e) {
            cardapio = new Cardapio();
        }

        return cardapio;
    }

    /**
     * Paired with SalvarFuncionarioNaMemoria at login. Both must be present for a session to be
     * restored.
     */
    public static void SalvarUsuarioNaMemoria(Usuario usuario){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = gson.toJson(usuario);
            prefsEditor.putString("Usuario", json);

            prefsEditor.commit();

        } catch (Exception e) {
            erro.escreverLog("Salvar Usuario", e.getMessage());
        }
    }

    /**
     * Same removal as ApagarFuncionarioNaMemoria, for the "Usuario" key.
     */
    public static void ApagarUsuarioNaMemoria(){
        try {

            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            Gson gson = new Gson();
            String json = null;

            prefsEditor.putString("Usuario", json);

            prefsEditor.remove("Usuario");

            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    /**
     * Linear filter over the static list; it returns a new list holding the same element objects.
     * The filters below work the same way and return an empty list when the source is null or
     * nothing matches.
     */
    public static List<Tamanho> getTamanhosDoSegmento(int id_segmento){
        List<Tamanho> tamanhos = new ArrayList<>();
        if (Tamanhos != null) {
            for (int i = 0; i < Tamanhos.size(); i++) {
                if (Tamanhos.get(i).id_segmento == id_segmento) {
                    tamanhos.add(Tamanhos.get(i));
                }
            }
        }

        return tamanhos;
    }

    /**
     * Product-size rows of one product, in the order of the static list.
     */
    public static List<ProdutoTamanho> getTamanhosDoProduto(int id_produto){
        List<ProdutoTamanho> tamanhos = new ArrayList<>();
        if (ProdutosTamanho != null) {
            for (int i = 0; i < ProdutosTamanho.size(); i++) {
                if (ProdutosTamanho.get(i).id_produto == id_produto) {
                    tamanhos.add(ProdutosTamanho.get(i));
                }
            }
        }

        return tamanhos;
    }

    /**
     * Dividers of one size, matched on id_tamanho.
     */
    public static List<Divisor> getDivisoresDoTamanho(int id_tamanho){
        List<Divisor> divisores = new ArrayList<>();
        if (Divisores != null) {
            for (int i = 0; i < Divisores.size(); i++) {
                if (Divisores.get(i).id_tamanho == id_tamanho) {
                    divisores.add(Divisores.get(i));
                }
            }
        }

        return divisores;
    }

    /**
     * Sub-dividers belonging to one divider.
     */
    public static List<SubDivisor> getSubDivisoresDoDivisor(int id_divisor){
        List<SubDivisor> divisores = new ArrayList<>();
        if (SubDivisores != null) {
            for (int i = 0; i < SubDivisores.size(); i++) {
                if (SubDivisores.get(i).id_divisor == id_divisor) {
                    divisores.add(SubDivisores.get(i));
                }
            }
        }

        return divisores;
    }

    /**
     * Rows matching all three IDs at once. The two variants below add an acompanhamento or an
     * abertura flag test.
     */
    public static List<Produto> getProdutos(int id_segmento, int id_tamanho, int id_divisor){
        List<Produto> produtos = new ArrayList<>();
        if (Produtos != null) {
            for (Produto produto : Produtos) {
                if (produto.id_segmento == id_segmento && produto.id_tamanho == id_tamanho && produto.id_divisor == id_divisor) {
                    produtos.add(produto);
                }
            }
        }

        return produtos;
    }

    /**
     * Same match as getProdutos with three IDs, keeping only rows marked acompanhamento.
     */
    public static List<Produto> getProdutosAcompanhamento(int id_segmento, int id_tamanho, int id_divisor){
        List<Produto> produtos = new ArrayList<>();
        if (Produtos != null) {
            for (Produto produto : Produtos) {
                if (produto.id_segmento == id_segmento && produto.id_tamanho == id_tamanho && produto.id_divisor == id_divisor && produto.acompanhamento) {
                    produtos.add(produto);
                }
            }
        }

        return produtos;
    }

    /**
     * Same match, keeping only rows marked abertura.
     */
    public static List<Produto> getProdutosAbertura(int id_segmento, int id_tamanho, int id_divisor){
        List<Produto> produtos = new ArrayList<>();
        if (Produtos != null) {
            for (Produto produto : Produtos) {
                if (produto.id_segmento == id_segmento && produto.id_tamanho == id_tamanho && produto.id_divisor == id_divisor && produto.abertura) {
                    produtos.add(produto);
                }
            }
        }

        return produtos;
    }

    /**
     * Returns the first row with that ID, or a new empty Produto, so callers never get null.
     */
    public static Produto getProduto(int id_produto){
        if (Produtos != null) {
            for (Produto produto : Produtos) {
                if (produto.id_produto == id_produto) {
                    return produto;
                }
            }
        }

        return new Produto();
    }

    /**
     * First match, or a new empty Segmento. buscaSegmento below gives the same result.
     */
    public static Segmento getSegmento(int id_segmento){
        if (Segmentos != null) {
            for (Segmento segmento : Segmentos) {
                if (segmento.id_segmento == id_segmento) {
                    return segmento;
                }
            }
        }

        return new Segmento();
    }

    /**
     * Groups consecutive rows of the same product into one entry, where i counts the entries
     * added. Example: rows A(size 1), A(size 2), B(size 1) give [A, B], with A's pt list holding
     * both sizes. The pt lists added to are those of the shared objects in Produtos, and the
     * contains check keeps repeated calls from adding duplicates.
     */
    public static List<Produto> getProdutos(int id_segmento){
        List<Produto> produtos = new ArrayList<>();
        if (Produtos != null) {
            int i = 0;
            for (Produto produto : Produtos) {
                if (produto.id_segmento == id_segmento) {
                    // Linhas seguidas do mesmo produto são agrupadas, juntando os tamanhos
                    if(i == 0 || produtos.get(i-1).id_produto != produto.id_produto){
                        produtos.add(produto);
                        ProdutoTamanho pt = obterPT(produto.id_produto, produto.id_tamanho);
                        if (pt != null && !produtos.get(i).pt.contains(pt)){
                            produtos.get(i).pt.add(pt);
                        }
                        i++;
                    }
                    else{
                        ProdutoTamanho pt = obterPT(produto.id_produto, produto.id_tamanho);
                        if (pt != null && !produtos.get(i-1).pt.contains(pt)){
                            produtos.get(i-1).pt.add(pt);
                        }
                    }
                }
            }
        }

        return produtos;
    }

    /**
     * True if any row with that ID allows renaming; false when none does or the list is null.
     */
    public static boolean produtoPodeRenomear(int id_produto){
        if (Produtos != null) {
            for (int i = 0; i < Produtos.size(); i++) {
                if (Produtos.get(i).id_produto == id_produto) {
                    if(Produtos.get(i).renomear) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * First matching flag, or a new empty Bandeira when none matches.
     */
    public static Bandeira getBandeira(int id_bandeira) {
        if (Bandeiras != null) {
            for (int i = 0; i < Bandeiras.size(); i++) {
                if (Bandeiras.get(i).id_bandeira == id_bandeira) {
                    return Bandeiras.get(i);
                }
            }
        }
        return new Bandeira();
    }

    /**
     * True if any row of the product is marked fracional.
     */
    public static boolean produtoFracional(int id_produto){
        if (Produtos != null) {
            for (int i = 0; i < Produtos.size(); i++) {
                if (Produtos.get(i).id_produto == id_produto) {
                    if(Produtos.get(i).fracional) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Keeps one row per description, the first one met. Two rows with different IDs but the same
     * descricao collapse into one.
     */
    public static List<Produto> getProdutosPorSegmento(int id_segmento){
        List<Produto> produtos = new ArrayList<>();
        List<String> nomeProdutos = new ArrayList<>();

        if (Produtos != null) {
            for (int i = 0; i < Produtos.size(); i++) {
                if (Produtos.get(i).id_segmento == id_segmento){
                    if(!nomeProdutos.contains(Produtos.get(i).descricao)) {
                        produtos.add(Produtos.get(i));
                        nomeProdutos.add(Produtos.get(i).descricao);
                    }
                }
            }
        }

        return produtos;
    }

    /**
     * Returns a new empty Agrupamento when the ID is not found.
     */
    public static Agrupamento obterAgrupamento(int id_agrupamento) {
        if (Agrupamentos != null) {
            for (int i = 0; i < Agrupamentos.size(); i++) {
                if (Agrupamentos.get(i).id_agrupamento== id_agrupamento) {
                    return Agrupamentos.get(i);
                }
            }
        }
        return new Agrupamento();
    }

    /**
     * Writes 1.0 into any null step or minimum quantity of the shared object before returning it.
     * It returns null when not found, which getProdutos(int) checks for.
     */
    public static ProdutoTamanho obterPT(int id_produto, int id_tamanho) {
        if (ProdutosTamanho != null) {
            for (ProdutoTamanho pt : ProdutosTamanho) {
                if (pt.id_produto == id_produto && pt.id_tamanho == id_tamanho) {
                    pt.quantidade_salto = pt.quantidade_salto == null? 1.0 : pt.quantidade_salto;
                    pt.quantidade_minima = pt.quantidade_minima == null? 1.0 : pt.quantidade_minima;
                    return pt;
                }
            }
        }
        return null;
    }

    /**
     * Same defaulting, but a miss returns a new empty ProdutoTamanho instead of null.
     */
    public static ProdutoTamanho obterPT(int id_pt) {
        if (ProdutosTamanho != null) {
            for (ProdutoTamanho pt : ProdutosTamanho) {
                if (pt.id_produto_tamanho == id_pt) {
                    pt.quantidade_salto = pt.quantidade_salto == null? 1.0 : pt.quantidade_salto;
                    pt.quantidade_minima = pt.quantidade_minima == null? 1.0 : pt.quantidade_minima;
                    return pt;
                }
            }
        }
        return new ProdutoTamanho();
    }

    /**
     * First sabor with the ID, whatever its product size; buscaProdutoSabor also matches the size.
     */
    public static Sabor buscaSabor(int id_sabor){
        Sabor sabor = new Sabor();
        if (Sabores != null) {
            for (int i = 0; i < Sabores.size(); i++) {
                if(Sabores.get(i).id_sabor==id_sabor){
                    return Sabores.get(i);
                }
            }
        }
        return sabor;
    }

    public static Segmento buscaSegmento(int id_segmento){
        Segmento segmento = new Segmento();
        if (Segmentos != null) {
            for (int i = 0; i < Segmentos.size(); i++) {
                if(Segmentos.get(i).id_segmento==id_segmento){
                    return Segmentos.get(i);
                }
            }
        }
        return segmento;
    }

    /**
     * Needs both the sabor ID and the product-size ID to match. Otherwise it returns a new empty
     * Sabor.
     */
    public static Sabor buscaProdutoSabor(int id_sabor, int id_pt){
        Sabor sabor = new Sabor();
        if (Sabores != null) {
            for (int i = 0; i < Sabores.size(); i++) {
                if(Sabores.get(i).id_sabor==id_sabor && Sabores.get(i).id_produto_tamanho == id_pt){
                    return Sabores.get(i);
                }
            }
        }
        return sabor;
    }

    /**
     * Collects extras of any of the given product sizes, keeping one per id_extra. Example: extra
     * 5 linked to sizes 10 and 11, with sizes [10, 11] asked for, appears once. It also clears
     * selecionado on the shared objects it returns.
     */
    public static List<Extra> buscaExtras(List<Integer> id_pts) {
        List<Extra> extras = new ArrayList<>();
        List<Integer> id_exportados = new ArrayList<>();
        if (Extras != null) {
            for (int i = 0; i < Extras.size(); i++) {
                if (id_pts.contains(Extras.get(i).id_produto_tamanho) && !id_exportados.contains(Extras.get(i).id_extra)) {
                    Extras.get(i).selecionado = false;
                    extras.add(Extras.get(i));
                    id_exportados.add(Extras.get(i).id_extra);
                }
            }
        }
        return extras;
    }

    /**
     * Returns each requested printer once, in the order of the static list rather than of the
     * request.
     */
    public static List<Impressora> buscaImpressoras(List<Integer> id_impressoras) {
        List<Impressora> impressoras = new ArrayList<>();
        List<Integer> id_exportados = new ArrayList<>();
        if (Impressoras != null) {
            for (int i = 0; i < Impressoras.size(); i++) {
                if (id_impressoras.contains(Impressoras.get(i).id_impressora) && !id_exportados.contains(Impressoras.get(i).id_impressora)) {
                    impressoras.add(Impressoras.get(i));
                    id_exportados.add(Impressoras.get(i).id_impressora);
                }
            }
        }
        return impressoras;
    }

    /**
     * All sabores of one product size, in list order.
     */
    public static List<Sabor> buscaSabores(int id_pt){
        List<Sabor> sabor = new ArrayList<>();
        if (Sabores != null) {
            for (int i = 0; i < Sabores.size(); i++) {
                if(Sabores.get(i).id_produto_tamanho==id_pt){
                    sabor.add(Sabores.get(i));
                }
            }
        }
        return sabor;
    }

    /**
     * Returns copies of the non-mandatory ingredients of a product size, so edits to com_sem,
     * modificado or visivel leave the catalog rows untouched. com_sem starts equal to incluso,
     * modificado starts false and visivel starts true.
     */
    public static List<ProdutoTamanhoIngrediente> buscaPTI(int id_produto_tamanho){
        List<ProdutoTamanhoIngrediente> ingredientes = new ArrayList<>();
        if (ProdutoTamanhoIngrediente != null) {
            for (int i = 0; i < ProdutoTamanhoIngrediente.size(); i++) {
                if(ProdutoTamanhoIngrediente.get(i).id_produto_tamanho==id_produto_tamanho && !ProdutoTamanhoIngrediente.get(i).obrigatorio){
                    ProdutoTamanhoIngrediente ingrediente = new ProdutoTamanhoIngrediente();
                    ingrediente.com_sem = ProdutoTamanhoIngrediente.get(i).incluso;
                    ingrediente.modificado = false;
                    ingrediente.id_ingrediente = ProdutoTamanhoIngrediente.get(i).id_ingrediente;
                    ingrediente.descricao = ProdutoTamanhoIngrediente.get(i).descricao;
                    ingrediente.incluso = ProdutoTamanhoIngrediente.get(i).incluso;
                    ingrediente.obrigatorio = ProdutoTamanhoIngrediente.get(i).obrigatorio;
                    ingrediente.id_produto_tamanho = ProdutoTamanhoIngrediente.get(i).id_produto_tamanho;
                    ingrediente.quantidade_baixa = ProdutoTamanhoIngrediente.get(i).quantidade_baixa;
                    ingrediente.valor = ProdutoTamanhoIngrediente.get(i).valor;
                    ingrediente.cor = ProdutoTamanhoIngrediente.get(i).cor;
                    ingrediente.id_agrupamento = ProdutoTamanhoIngrediente.get(i).id_agrupamento;
                    ingrediente.pode_zerar = ProdutoTamanhoIngrediente.get(i).pode_zerar;
                    ingrediente.quantidade_limite = ProdutoTamanhoIngrediente.get(i).quantidade_limite;
                    ingrediente.limite = ProdutoTamanhoIngrediente.get(i).limite;
                    ingrediente.quantidade_adicionada = ProdutoTamanhoIngrediente.get(i).quantidade_adicionada;
                    ingrediente.maximo_livre = ProdutoTamanhoIngrediente.get(i).maximo_livre;
                    ingrediente.visivel = true;
                    ingredientes.add(ingrediente);
                }
            }
        }
        return ingredientes;
    }

    /**
     * Null until the first normal onCreate has run.
     */
    public static Context getContext(){
        return sContext;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Kept so the status loop can hide the QR option while connected and show it again while
        // disconnected.
        menuQR = menu.findItem(R.id.action_QR);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_Log){
            Intent intent;

            intent = new Intent(this, ErrosActivity.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.action_QR){
            // Without camera permission this tap only requests it and does not open the scanner;
            // the user has to tap again after granting.
            String [] permissions = new String[]{Manifest.permission.CAMERA};
            if(!hasPermissions(this, permissions)){
                ActivityCompat.requestPermissions( this, permissions, 1 );
                return true;
            }else{
                Intent cameraIntent = new Intent(this, QrCodeActivity.class);
                startActivityForResult(cameraIntent, REQUEST_CODE_QR_SCAN);
                return true;
            }
        }
        else if(id == R.id.action_Sair){
            // Ends the whole process at once, without going through finish().
            System.exit(0);
        }
        // After clearing, control falls through to the home check and the superclass call.
        if(id == R.id.action_LimparDados){
            clearAppData();
        }
        // Up navigation only appears on TrocarMesa launches, and finish() does not end the process
        // for those.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports true below Android M, and also when the context or permission array is null.
     * Otherwise it needs every listed permission to be granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Passes when the result is OK or data came back. Only a non-null scanner result is used
        // after that.
        if(resultCode == RESULT_OK || data != null){

            if (requestCode == REQUEST_CODE_QR_SCAN){
                if(data==null)
                    return;
                //Getting the passed result
                String result = data.getStringExtra("com.blikoon.qrcodescanner.got_qr_scan_relult");
                // Only scanned text beginning with "192" is used, and it is applied as a manual
                // server address exactly as the dialog's Save would. Any other text is ignored.
                if(result.startsWith("192")){
                    config.IP_manual = true;
                    config.IP_servidor = result;
                    ConexaoGerencia = "";
                    IP_Server = config.IP_manual ? result : "";
                    SalvarConfiguracoesNaMemoria(config);
                    SalvarIPServer(IP_Server);
                }
            }
        }
    }

    /**
     * On API 19 and later this uses ActivityManager.clearApplicationUserData. Older versions run
     * the "pm clear" shell command for this package. Failures are only printed.
     */
    private void clearAppData() {
        try {
            // clearing app data
            if (Build.VERSION.SDK_INT >= 19) {
                ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData(); // note: it has a return value!
            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear "+packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Marked after super.finish() so the status loop stops and its updates skip this screen's
        // views.
        saiu = true;
        login_viva = false;
        // Closing the login screen from a plain launch ends the process. Paths that open another
        // screen clear sairAplicacao first.
        if (sairAplicacao && !trocarMesa){
            System.exit(0);
        }
    }

    public void attemptLogin() {
        // Only one login task at a time; onPostExecute and onCancelled clear mAuthTask to allow
        // the next.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mUsuario = mEmailView.getText().toString();
        // Single quotes, double quotes and backslashes become 'x', so o'neil is sent as oxneil.
        mUsuario = mUsuario.replace('\'', 'x');
        mUsuario = mUsuario.replace('"', 'x');
        mUsuario = mUsuario.replace('\\', 'x');
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // A password shorter than 4 characters is rejected here with the same message a server
        // rejection shows.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError("Campo Obrigatório");
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 4) {
            mPasswordView.setError("Senha incorreta");
            focusView = mPasswordView;
            cancel = true;
        }

        // Checked last, so when both fields fail, focus goes to the username field.
        if (TextUtils.isEmpty(mUsuario)) {
            mEmailView.setError("Campo Obrigatório");
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.setText("Entrando...");
            showProgress(true);
            // Each attempt runs on a new single-thread executor.
            mAuthTask = new UserLoginTask();
            mAuthTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Cross-fades the progress view and the form over the platform's short animation time.
            // The end listeners set the final visibility so the faded-out view stops taking
            // touches.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            Usuario usu = null;
            try {
                usu = ConexaoNew.getUsuario(mUsuario, mPassword);
                // An id_usuario of 0 means the credentials were rejected.
                if (usu.id_usuario == 0) {
                    return 1;
                }
                else if (usu.id_funcionario != 0){

                    // The shared statics are set from this background thread, and everything is
                    // saved before onPostExecute routes to the next screen.
                    usuario = usu;

                    fun = ConexaoNew.getFuncionario(usuario.id_funcionario);

                    Bandeiras = ConexaoNew.getBandeiras();
                    Impressoras = ConexaoNew.getImpressoras();
                    Clientes = ConexaoNew.getClientes();

                    id_Funcionario = usuario.id_funcionario;
                    SalvarFuncionarioNaMemoria(fun);
                    SalvarImpressorasNaMemoria(Impressoras);
                    SalvarBandeirasNaMemoria(Bandeiras);
                    SalvarUsuarioNaMemoria(usu);
                    SalvarClientesNaMemoria(Clientes);

                    saiu = true;

                    return 0;
                } else {
                    // A valid user with id_funcionario 0 gets the same result as a wrong password.
                    return 1;
                }
            }
            catch (Exception e){
                // A null user from getUsuario also ends here, through the exception thrown on
                // id_usuario.
                return 2;
            }
        }

        @Override
        protected void onPostExecute(final Integer success) {
            // Cleared first so a new attempt is possible even if routing returns early.
            mAuthTask = null;
            showProgress(false);

            if (success == 0) {
                Intent intent;

                // With no employee, the form reappears with no error message.
                if(fun == null)
                    return;

                // Same mapping as the restored-session path in onCreate, and the two must be kept
                // in step.
                switch (fun.id_Funcao) {
                    case 5:
                        intent = new Intent(LoginActivity.this, MesaActivity.class);
                        LoginActivity.this.startActivity(intent);
                        break;
                    default:
                        if (fun.id_Funcao == 6) {
                            intent = new Intent(LoginActivity.this, VendasNewActivity.class);
                            intent.putExtra("PASSADOR", true);
                            LoginActivity.this.startActivity(intent);
                        } else if (fun.id_Funcao == 7) {
                            intent = new Intent(LoginActivity.this, Insumos2Activity.class);
                            LoginActivity.this.startActivity(intent);
                        }else {
                            intent = new Intent(LoginActivity.this, VendasNewActivity.class);
                            LoginActivity.this.startActivity(intent);
                        }
                }
                /**
                 * Salva o usuario para a proxima entrada
                 */
                config.nomeUsuario = mEmailView.getText().toString();
                SalvarConfiguracoesNaMemoria(config);

                // Gives result code 1 to a caller that started this screen for a result.
                setResult(1);
                // Keeps finish() from ending the process now that another screen is open.
                sairAplicacao = false;
                LoginActivity.this.finish();

            } else {
                if (success == 1) {
                    mPasswordView.setError("Senha incorreta");
                    mPasswordView.requestFocus();
                }
                if (success == 2) {
                    mEmailView.setError("Conexão não estabelecida!");
                    mEmailView.requestFocus();
                }
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }

    /**
     * Every 30 seconds, walks the queue from the end and tries to save the first entry seen for
     * each id_venda, removing it once saved. Later-walked duplicates of that sale are removed
     * without saving. Example: [v1a, v2, v1b] tries v1b and v2, then drops v1a. It loops until an
     * exception, which is logged and ends the task.
     */
    private class SalvaPedidosFila extends AsyncTask<Void, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                List<Integer> ids = new ArrayList<>();
                while (true){
                    for (int i = ItensFila.size()-1; i >=0; i--){
                        if(!ids.contains(ItensFila.get(i).id_venda)){
                            ids.add(ItensFila.get(i).id_venda);
                            ItensFila.get(i).salvo = SalvarPedidoActivity.ItemSalvar(ItensFila.get(i).listaItens, false, ItensFila.get(i).id_venda);
                            if(ItensFila.get(i).salvo)
                                ItensFila.remove(i);
                        }else{
                            ItensFila.remove(i);
                        }
                    }
                    // The seen-IDs list is reset each round, so an unsaved entry is retried on the
                    // next pass.
                    ids = new ArrayList<>();
                    Thread.sleep(30000);
                }

            } catch (Exception e) {
                erro.escreverLog("Salvar Fila de pedidos", e.getMessage());
                e.printStackTrace();
                return true;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            return;
        }
    }

    /**
     * Polls the server while vivo is true and saiu is false. Each pass reads the device IP, probes
     * the service version, loads parameters when connected, and publishes the status to the UI
     * thread.
     */
    private class AtualizaStatus extends AsyncTask<Void, Boolean, Boolean>{
        /**
         * Countdown between config saves in onProgressUpdate. Starting at 0 makes the first
         * connected update save.
         */
        int salvar = 0;
        int progressao = 1;
        @Override
        protected Boolean doInBackground(Void... voids) {

            while (vivo && !saiu) {
                progressao++;
                try {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int wifiip = wifiInfo.getIpAddress();

                    IP_Entidade = String.format("%d.%d.%d.%d",
                            (wifiip & 0xff),
                            (wifiip >> 8 & 0xff),
                            (wifiip >> 16 & 0xff),
                            (wifiip >> 24 & 0xff));

                    long tempoAgora = System.currentTimeMillis();
                    String versao = ConexaoNew.getVersaoServico();
                    // Quotes are stripped before comparing. "\"1.5\"" counts as connected and sets
                    // VersaoServico to 1.5. "OK" counts as connected, but the parse below fails
                    // and VersaoServico keeps its value.
                    conectado = versao.replace("\"", "").equals("OK") || versao.replace("\"", "").startsWith("1");
                    ping = System.currentTimeMillis() - tempoAgora;

                    Log.e("CONECTADO", versao + "");
                    if (conectado) {
                        try {
                            VersaoServico = Double.parseDouble(versao.replace("\"", ""));
                        }catch (Exception e){

                        }
                        // Published before the parameters request so the UI turns green at once.
                        // The publish after this block sends true a second time.
                        publishProgress(true);
                        Parametros parametros = ConexaoNew.getParametros();
                        // When the parameters come back null, the earlier values of these statics
                        // are kept.
                        if(parametros!=null){
                            precoMedio = parametros.preco_Medio;
                            idServicoDefault = parametros.id_Servico_Default;
                            ddd = parametros.ddd;
                            sincronizacao = parametros.sincronizacao;
                            nomenclatura = parametros.nomenclatura;
                            imagemNomenclatura = parametros.imagemNomenclatura;
                            extenderVenda = parametros.extenderVenda;
                            titulosRecado = parametros.tituloRecado;
                            ocultarValor = parametros.ocultarValor;
                            CNPJ = parametros.cnpj;
                            EMPRESA = parametros.empresa;
                        }
                    }
                    publishProgress(conectado);
                    // The catch path has no sleep, so a failing request is retried straight away.
                    Thread.sleep(3000);
                } catch (Exception error) {
                    Log.e("CONEXAO", error.getMessage());
                    publishProgress(conectado);
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Boolean... conectado) {

            if(login_viva) {
                txt_ipServidor.setText(IP_Server);
                txt_ipAndroid.setText(IP_Entidade);

                if(conectado[0]){
                    // Connected: a full determinate bar, green text, and the tips and QR option
                    // hidden. Disconnected: an indeterminate bar with the tips and QR option shown
                    // again.
                    pgr_conexao.setIndeterminate(false);
                    pgr_conexao.setProgress(100);
                    txt_statusConexao.setText("Conectado!");
                    txt_statusConexao.setTextColor(Color.parseColor("#2E7D32"));
                    lnr_dicas.setVisibility(View.GONE);
                    if(menuQR!=null){
                        menuQR.setVisible(false);
                    }
                }
                else{
                    pgr_conexao.setIndeterminate(true);
                    pgr_conexao.setProgress(0);
                    txt_statusConexao.setTextColor(Color.DKGRAY);
                    txt_statusConexao.setText("Tentando conexão...");
                    lnr_dicas.setVisibility(View.VISIBLE);
                    if(menuQR!=null){
                        menuQR.setVisible(true);
                    }
                }
            }


            // Each connected update stamps the current time into config, but it reaches storage
            // only on the periodic save.
            if(conectado[0]) {
                Ultimo_SSID = wifiManager.getConnectionInfo().getSSID();
                Date ultimaConexao = Calendar.getInstance().getTime();
                config.ultimaConexao = ultimaConexao.getTime();
                // Persiste as configurações a cada 11 atualizações conectadas
                if(salvar==0) {
                    config.SSID = Ultimo_SSID;
                    config.Ultimo_IP_servidor = IP_Server;
                    config.Ultima_conexaoGerencia = ConexaoGerencia;
                    config.Ultimo_usuarioGerencia = UsuarioGerencia;
                    config.Ultima_senhaGerencia = SenhaGerencia;
                    SalvarConfiguracoesNaMemoria(config);
                    SalvarIPServer(IP_Server);
                    salvar = 10;
                }else{
                    salvar--;
                }
            }

            // "<unknown ssid>" is what Android reports when the SSID is unavailable, shown here as
            // no Wi-Fi. A real network name appears only once config.SSID has been saved.
            if ((Ultimo_SSID != null && !Ultimo_SSID.equals(""))) {
                txt_wifi.setVisibility(View.VISIBLE);
                if (Ultimo_SSID.equals("<unknown ssid>")) {
                    txt_wifi.setText("Sem conexão wifi");
                }
                else{
                    if(config.SSID != null){
                        txt_wifi.setText("Rede Wifi " + Ultimo_SSID);
                    }
                }
                }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }
}
