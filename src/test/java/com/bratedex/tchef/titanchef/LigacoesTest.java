package com.bratedex.tchef.titanchef;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.CadastroClienteActivity;
import com.bratedex.tchef.titanchef.Activitys.ChamadaActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Activitys.NotificationActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.ContatosActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.ExibeContaActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.VendasNewActivity;
import com.bratedex.tchef.titanchef.Comunicaue7ue3o.AcoesProtocolos;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Ligacao;
import com.bratedex.tchef.titanchef.Objetos.Telefone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.pedant.SweetAlert.SweetAlertDialog;
import servidor.Dados;
import servidor.EnviaXml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LigacoesTest {

    @Rule
    public AppTeste app = new AppTeste();

    Application contexto;
    Contatos contatos;

    @Before
    public void preparar() {
        contexto = RuntimeEnvironment.getApplication();
        shadowOf(contexto).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        contatos = Robolectric.setupContentProvider(Contatos.class, ContactsContract.AUTHORITY);
    }

    @After
    public void limpar() {
        contatos.db.close();
        LoginActivity.mBtDevice = null;
    }

    // ---- 1. incoming call ----

    @Test
    public void ligacaoRecebidaNotificaEIgnorar() {
        preferencia("Receber_Ligacao", true);
        app.entrar("garcom", "1234");
        contato("Carlos Dias", "11955554444");
        NotificationManager nm = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notificacoes = shadowOf(nm);

        tocar("11987654321");
        app.esperar(() -> notificacoes.size() == 1 && ligacao("11987654321") != null);
        Notification conhecido = notificacoes.getAllNotifications().get(0);
        // a device (target 34) drops notifications of no channel and refuses mutable-unspecified PendingIntents
        assertNotNull(nm.getNotificationChannel(conhecido.getChannelId()));
        assertTrue(shadowOf(conhecido.contentIntent).isImmutable());
        assertTrue(shadowOf(conhecido.actions[0].actionIntent).isImmutable());
        Intent abrir = ultimaIntent(conhecido.contentIntent);
        assertEquals(ChamadaActivity.class.getName(), abrir.getComponent().getClassName());
        assertEquals(1, ((Cliente) abrir.getSerializableExtra("Cliente")).id);
        Ligacao l = ligacao("11987654321");
        assertEquals(1, l.id_cliente);
        assertEquals("Bruno", l.funcionario);

        // "Ignorar": cancels the notification and marks the call ignored
        assertEquals("Ignorar", conhecido.actions[1].title.toString());
        app.abrir(NotificationActivity.class, ultimaIntent(conhecido.actions[1].actionIntent));
        assertEquals(0, notificacoes.size());
        app.esperar(() -> ligacao("11987654321").id_status_ligacao == 3);

        desligar();
        tocar("11955554444");
        app.esperar(() -> notificacoes.size() == 1 && ligacao("11955554444") != null);
        PendingIntent abrirCarlos = notificacoes.getAllNotifications().get(0).contentIntent;
        Intent cadastro = ultimaIntent(abrirCarlos);
        assertEquals(CadastroClienteActivity.class.getName(), cadastro.getComponent().getClassName());
        assertEquals("Carlos Dias", ((Cliente) cadastro.getSerializableExtra("Cliente")).nome);
        assertEquals("Carlos Dias", ligacao("11955554444").nome);
        assertEquals(0, ligacao("11955554444").id_cliente);

        // a second new caller while Carlos' notification is still up: each opens its own caller
        desligar();
        tocar("11933332222");
        app.esperar(() -> notificacoes.size() == 2);
        assertEquals("11955554444", ((Cliente) ultimaIntent(abrirCarlos).getSerializableExtra("Cliente")).telefone);
    }

    @Test
    public void clienteSemTelefoneNaoAtendeOutroNumero() {
        synchronized (app.servidor) {
            Dados.ClienteDados balcao = new Dados.ClienteDados();
            balcao.id = 9;
            balcao.nome = "Balcao";
            app.servidor.dados.clientes.add(balcao);
        }
        preferencia("Receber_Ligacao", true);
        app.entrar("garcom", "1234");
        ShadowNotificationManager notificacoes = shadowOf((NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE));
        tocar("11944443333"); // a number of its own: the receiver keeps the last one in a static
        app.esperar(() -> notificacoes.size() == 1);
        Intent abrir = ultimaIntent(notificacoes.getAllNotifications().get(0).contentIntent);
        assertEquals(CadastroClienteActivity.class.getName(), abrir.getComponent().getClassName());
    }

    // ---- 2. a call for a known client ----

    @Test
    public void chamadaAbreComandaDoClienteERenomeia() {
        app.entrar("garcom", "1234");
        synchronized (app.servidor) {
            app.servidor.cliente(2).nome = "11912345678";
        }
        Cliente maria = new Cliente();
        maria.id = 2;
        maria.nome = "11912345678";
        maria.telefone = "11912345678";
        maria.id_endereco = 2;
        Intent intent = new Intent(contexto, ChamadaActivity.class).putExtra("Cliente", maria).putExtra("ID", 101);
        ChamadaActivity chamada = app.abrir(ChamadaActivity.class, intent);
        app.esperar(() -> ligacaoCodigo(101).id_status_ligacao == 2);

        app.clicar(chamada.findViewById(R.id.rb_entrega));
        ((EditText) chamada.findViewById(R.id.edt_descricao)).append("Maria");
        app.clicar(chamada.findViewById(R.id.btn_confirmarComanda));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        Intent produtos = app.proximaTela(chamada);
        assertEquals(AdicionarProdutosActivity2.class.getName(), produtos.getComponent().getClassName());
        int idVenda = produtos.getIntExtra("Id_Venda", 0);
        assertTrue(produtos.getBooleanExtra("Embalar", false));
        synchronized (app.servidor) {
            Dados.VendaDados v = app.venda(idVenda);
            assertEquals("Entrega Maria", v.descricao);
            assertEquals(2, v.id_Cliente);
            assertEquals(2, v.id_Endereco);
            assertTrue(v.vincularServicos);
            assertEquals("Entrega Maria", app.servidor.cliente(2).nome);
        }
    }

    // ---- 3. a call from an unknown number ----

    @Test
    public void cadastroDeClienteNovoAbreComandaESalvaContato() {
        app.entrar("garcom", "1234");
        Cliente novo = new Cliente();
        novo.telefone = "11955554444";
        novo.nome = "";
        Intent intent = new Intent(contexto, CadastroClienteActivity.class).putExtra("Cliente", novo).putExtra("ID", 55);
        CadastroClienteActivity cadastro = app.abrir(CadastroClienteActivity.class, intent);
        ((EditText) cadastro.findViewById(R.id.edt_cliente)).setText("Carlos Dias");
        app.clicar(cadastro.findViewById(R.id.btn_confirmar));

        Intent produtos = app.proximaTela(cadastro);
        assertEquals(AdicionarProdutosActivity2.class.getName(), produtos.getComponent().getClassName());
        app.esperar(cadastro::isFinishing);
        synchronized (app.servidor) {
            Dados.VendaDados v = app.venda(produtos.getIntExtra("Id_Venda", 0));
            assertEquals("Carlos Dias", v.descricao);
            assertEquals("Carlos Dias", app.servidor.cliente(v.id_Cliente).nome);
            boolean telefone = false;
            for (Telefone t : app.servidor.dados.telefones)
                telefone |= t.id_cliente == v.id_Cliente && t.telefone.equals("11955554444");
            assertTrue(telefone);
        }
        assertEquals("11955554444", contatosDoAparelho().get("Carlos Dias"));
    }

    // ---- 4. the calls tab ----

    @Test
    public void abaLigacoesAbreVendaEIgnora() {
        preferencia("Receber_Ligacao", true);
        VendasNewActivity vendas = app.entrar("garcom", "1234");
        ((BottomNavigationView) vendas.findViewById(R.id.nav_vendas)).setSelectedItemId(R.id.nav_ligacoes);
        RecyclerView lista = vendas.findViewById(R.id.ltv_ligacoes);
        app.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 1 && lista.getChildCount() == 1);

        View linha = lista.getChildAt(0);
        app.clicar(linha.findViewById(R.id.btn_novaVenda));
        Intent chamada = shadowOf(vendas).getNextStartedActivity();
        assertEquals(ChamadaActivity.class.getName(), chamada.getComponent().getClassName());
        assertEquals(101, chamada.getIntExtra("ID", 0));
        assertEquals(2, ((Cliente) chamada.getSerializableExtra("Cliente")).id);

        app.clicar(linha.findViewById(R.id.btn_ignorar));
        assertEquals(0, lista.getAdapter().getItemCount());
        app.esperar(() -> ligacaoCodigo(101).id_status_ligacao == 3);
    }

    /** Two calls ignored one right after the other, before the rows are bound again. */
    @Test
    public void ignorarDuasLigacoesSeguidas() {
        preferencia("Receber_Ligacao", true);
        Ligacao outra = new Ligacao();
        outra.id_ligacao = 2;
        outra.id_status_ligacao = 1;
        outra.numero = "11987654321";
        outra.nome = "Joao Lima";
        outra.funcionario = "Ana";
        outra.horario = "20:50";
        outra.codigo_notificacao = 102;
        synchronized (app.servidor) {
            app.servidor.dados.ligacoes.add(outra);
        }
        VendasNewActivity vendas = app.entrar("garcom", "1234");
        ((BottomNavigationView) vendas.findViewById(R.id.nav_vendas)).setSelectedItemId(R.id.nav_ligacoes);
        RecyclerView lista = vendas.findViewById(R.id.ltv_ligacoes);
        app.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2 && lista.getChildCount() == 2);

        View segunda = lista.getChildAt(1).findViewById(R.id.btn_ignorar);
        lista.getChildAt(0).findViewById(R.id.btn_ignorar).performClick();
        segunda.performClick();
        assertEquals(0, lista.getAdapter().getItemCount());
        app.esperar(() -> ligacaoCodigo(101).id_status_ligacao == 3 && ligacaoCodigo(102).id_status_ligacao == 3);
    }

    // ---- 5. Wi-Fi change ----

    @Test
    public void trocaDeWifiLimpaOServidor() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Restaurante");
        WifiManager wm = (WifiManager) contexto.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        LoginActivity.IP_Server = "127.0.0.2";

        contexto.sendBroadcast(rede(NetworkInfo.State.CONNECTED));
        app.esperar(() -> "".equals(LoginActivity.IP_Server));
        assertTrue(LoginActivity.verificarLogin);
        assertTrue(LoginActivity.Ultimo_SSID.contains("Restaurante"));

        contexto.sendBroadcast(rede(NetworkInfo.State.DISCONNECTED));
        app.esperar(() -> "<unknown ssid>".equals(LoginActivity.Ultimo_SSID));
    }

    // ---- 6. contacts ----

    @Test
    public void contatosImportaEExporta() {
        contato("Joao", "11987654321");
        contato("Carlos Dias", "+55 79 9999-8888");
        VendasNewActivity vendas = app.entrar("gerente", "1234");
        android.view.MenuItem navContatos = ((NavigationView) vendas.findViewById(R.id.nav_menu_esquerdo)).getMenu().findItem(R.id.nav_contatos);
        assertTrue(navContatos.isVisible());
        vendas.onNavigationItemSelected(navContatos);
        ContatosActivity tela = app.abrir(ContatosActivity.class, app.proximaTela(vendas));

        ListView importar = tela.findViewById(R.id.ltv_contatos_importar);
        app.esperar(() -> importar.getAdapter() != null);
        assertEquals(3, importar.getAdapter().getCount());
        assertFalse(((Telefone) importar.getAdapter().getItem(0)).selecionado);
        android.widget.ListAdapter antes = importar.getAdapter();
        app.clicar(tela.findViewById(R.id.btn_salvarContatos));
        confirmar();
        app.esperar(() -> importar.getAdapter() != antes); // saved, and the list loaded again
        assertEquals(4, contatosDoAparelho().size());
        assertEquals("11912345678", contatosDoAparelho().get("Maria Souza"));
        assertEquals("1132104567", contatosDoAparelho().get("Pedro Lima"));

        ((BottomNavigationView) tela.findViewById(R.id.nav_contatos)).setSelectedItemId(R.id.nav_exportar);
        ListView exportar = tela.findViewById(R.id.ltv_contatos_exportar);
        app.esperar(() -> exportar.getAdapter() != null);
        assertEquals(4, exportar.getAdapter().getCount());
        app.clicar(tela.findViewById(R.id.btn_enviarContatos));
        confirmar();
        app.esperar(() -> {
            synchronized (app.servidor) {
                return app.servidor.dados.clientes.size() == 4;
            }
        });
        synchronized (app.servidor) {
            Telefone t = app.servidor.dados.telefones.get(app.servidor.dados.telefones.size() - 1);
            assertEquals("07999998888", t.telefone);
            assertEquals("Carlos Dias", app.servidor.cliente(t.id_cliente).nome);
        }
    }

    // ---- 7. Bluetooth printing ----

    @Test
    public void imprimeContaNaImpressoraBluetooth() throws Exception {
        preferencia("Impressora_Bluetooth", true);
        BluetoothDevice impressora = impressoraPareada();
        LoginActivity.mBtDevice = null;
        VendasNewActivity vendas = app.entrar("gerente", "1234");
        android.view.MenuItem acao = ((Toolbar) vendas.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_impressora);
        assertTrue(acao.isVisible());
        vendas.onOptionsItemSelected(acao);
        ListView impressoras = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        impressoras.performItemClick(impressoras.getChildAt(0), 0, 0);
        assertEquals(impressora, LoginActivity.mBtDevice);

        ByteArrayOutputStream impresso = ler(impressora);
        String[] conta = {"TITAN CHEF", "Mesa 1", "1 x Coca-Cola  5,00", "TOTAL $ 5,00"};
        Intent intent = new Intent(contexto, ExibeContaActivity.class).putExtra("Conta", conta).putExtra("ID_VENDA", 1);
        ExibeContaActivity exibe = app.abrir(ExibeContaActivity.class, intent);
        app.clicar(exibe.findViewById(R.id.btn_imprimirBluetooth));
        app.esperar(() -> texto(impresso).endsWith("\u001bd\u0004"));
        String saida = texto(impresso);
        assertTrue(saida.startsWith("\u001b@\u001bt\u0010\u001b!\u0000TITAN CHEF\nMesa 1\n1 x Coca Cola  5,00\n\u001b!\u0000"));
        assertTrue(saida.contains("\u001b!\u0008TOTAL $ 5,00\n\u001b!\u0000"));
    }

    @Test
    public void imprimeContaSemImpressoraPareadaNaoDerrubaOApp() {
        preferencia("Impressora_Bluetooth", true);
        LoginActivity.mBtDevice = null;
        app.abrirLogin();
        String[] conta = {"TITAN CHEF", "Mesa 1", "1 x Coca-Cola  5,00", "TOTAL $ 5,00"};
        Intent intent = new Intent(contexto, ExibeContaActivity.class).putExtra("Conta", conta).putExtra("ID_VENDA", 1);
        ExibeContaActivity exibe = app.abrir(ExibeContaActivity.class, intent);
        // the device's Bluetooth adapter has no bonded device
        app.clicar(exibe.findViewById(R.id.btn_imprimirBluetooth));
        app.esperar(() -> "Imprimindo conta...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginActivity.mBtDevice);
    }

    @Test
    public void mensagemBlueToothDoServidorImprime() throws Exception {
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        int portaAntes = LoginActivity.PORTA_ESCUTA;
        Thread escutaAntes = LoginActivity.recebeUnicast;
        LoginActivity.PORTA_ESCUTA = porta;
        LoginActivity.recebeUnicast = null;
        try {
            BluetoothDevice impressora = impressoraPareada();
            LoginActivity.mBtDevice = null;
            ByteArrayOutputStream impresso = ler(impressora);
            app.abrirLogin();

            EnviaXml.enviar("127.0.0.1", porta, "BlueTooth", "PEDIDO 12", "2 x Pastel");
            app.esperar(() -> texto(impresso).endsWith("\u001bd\u0004"));
            assertEquals(impressora, LoginActivity.mBtDevice);
            assertTrue(texto(impresso).contains("\u001b!\u0000PEDIDO 12\n2 x Pastel\n\u001b!\u0000"));
        } finally {
            LoginActivity.PORTA_ESCUTA = portaAntes;
            LoginActivity.recebeUnicast = escutaAntes;
        }
    }

    @Test
    public void mensagemSemImpressoraPareadaOuSemProtocoloNaoDerrubaOApp() throws Exception {
        LoginActivity.mBtDevice = null; // no printer paired on this device
        new AcoesProtocolos().executaAcao(EnviaXml.xml(EnviaXml.mensagem("127.0.0.1", "BlueTooth", "PEDIDO 12")));
        assertNull(LoginActivity.mBtDevice);
        new AcoesProtocolos().executaAcao("<Aviso><Texto>PEDIDO 12</Texto></Aviso>"); // a message without IdProtocolo
    }

    // ---- helpers ----

    void preferencia(String chave, boolean valor) {
        PreferenceManager.getDefaultSharedPreferences(contexto).edit().putBoolean(chave, valor).commit();
    }

    void tocar(String numero) {
        TelephonyManager tm = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, numero);
        contexto.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, numero));
        app.esperar(() -> true);
    }

    void desligar() {
        TelephonyManager tm = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    Intent ultimaIntent(PendingIntent pi) {
        Intent[] intents = shadowOf(pi).getSavedIntents();
        return intents[intents.length - 1];
    }

    void confirmar() {
        SweetAlertDialog dialogo = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        app.clicar(dialogo.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
    }

    Ligacao ligacao(String numero) {
        synchronized (app.servidor) {
            for (Ligacao l : app.servidor.dados.ligacoes)
                if (numero.equals(l.numero))
                    return l;
        }
        return null;
    }

    Ligacao ligacaoCodigo(int codigo) {
        synchronized (app.servidor) {
            for (Ligacao l : app.servidor.dados.ligacoes)
                if (l.codigo_notificacao == codigo)
                    return l;
        }
        return null;
    }

    Intent rede(NetworkInfo.State estado) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                estado == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, estado == NetworkInfo.State.CONNECTED, estado);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    BluetoothDevice impressoraPareada() {
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impressora).setName("Impressora");
        shadowOf(impressora).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
        return impressora;
    }

    /** Copies what reaches the printer's socket, on a thread of its own (the socket is a pipe). */
    ByteArrayOutputStream ler(BluetoothDevice impressora) throws IOException {
        InputStream sink = shadowOf(impressora.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream impresso = new ByteArrayOutputStream();
        Thread t = new Thread(() -> {
            try {
                int b;
                while ((b = sink.read()) != -1)
                    synchronized (impresso) {
                        impresso.write(b);
                    }
            } catch (IOException e) {
                // the writer is gone
            }
        });
        t.setDaemon(true);
        t.start();
        return impresso;
    }

    String texto(ByteArrayOutputStream impresso) {
        synchronized (impresso) {
            return new String(impresso.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }

    void contato(String nome, String numero) {
        long raw = ContentUris.parseId(contexto.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues n = new ContentValues();
        n.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        n.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        n.put(StructuredName.DISPLAY_NAME, nome);
        contexto.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, n);
        ContentValues t = new ContentValues();
        t.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        t.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        t.put(Phone.NUMBER, numero);
        contexto.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, t);
    }

    Map<String, String> contatosDoAparelho() {
        Map<String, String> r = new HashMap<>();
        try (Cursor c = contexto.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null)) {
            while (c.moveToNext())
                r.put(c.getString(0), c.getString(1));
        }
        return r;
    }

    /** The device's contacts provider: raw contacts and their data rows in an in-memory SQLite. */
    public static class Contatos extends ContentProvider {
        SQLiteDatabase db;

        static final String NOME = "(SELECT data1 FROM data n WHERE n.raw_contact_id = %s AND n.mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "')";
        static final String CONTATOS = "(SELECT r._id AS _id, " + String.format(NOME, "r._id") + " AS display_name,"
                + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                + "') AS has_phone_number FROM raw_contacts r)";
        static final String TELEFONES = "(SELECT d._id AS _id, d.raw_contact_id AS contact_id, d.data1 AS data1, d.data2 AS data2, "
                + String.format(NOME, "d.raw_contact_id") + " AS display_name FROM data d WHERE d.mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "')";

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projecao, String selecao, String[] args, String ordem) {
            String tabela = uri.getPathSegments().get(0);
            if (tabela.equals("phone_lookup")) {
                selecao = "replace(replace(replace(replace(replace(data1, ' ', ''), '-', ''), '(', ''), ')', ''), '+', '') = ?";
                args = new String[]{uri.getLastPathSegment().replaceAll("[^0-9]", "")};
            }
            return db.query(tabela.equals("contacts") ? CONTATOS : TELEFONES, projecao, selecao, args, null, null, ordem);
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            String tabela = uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data";
            if (valores.size() == 0)
                valores.putNull("account_type");
            return ContentUris.withAppendedId(uri, db.insert(tabela, null, valores));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selecao, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String selecao, String[] args) {
            return 0;
        }
    }
}
