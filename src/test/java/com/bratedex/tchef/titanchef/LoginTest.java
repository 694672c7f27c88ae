package com.bratedex.tchef.titanchef;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.bratedex.tchef.titanchef.Activitys.ConfiguracoesActivity;
import com.bratedex.tchef.titanchef.Activitys.ErrosActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Activitys.MesaActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.Insumos2Activity;
import com.bratedex.tchef.titanchef.ActivitysNew.VendasNewActivity;
import com.bratedex.tchef.titanchef.Objetos.Configuracoes;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import servidor.EnviaXml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh AppTeste. Reads of
     * app.servidor.dados happen inside synchronized (app.servidor), so values are never read while
     * they are half changed.
     */
    @Rule
    public AppTeste app = new AppTeste();

    /**
     * Throws ClassCastException when the id is not a TextView, and NullPointerException when the
     * id is not on the screen.
     */
    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no setError is shown. This lets callers tell an absent error from any
     * given message.
     */
    private static String erro(Activity tela, int id) {
        CharSequence e = ((TextView) tela.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Fills both fields and presses sign in, the same path a user takes, so the screen's own field
     * checks run before any request.
     */
    private void tentar(LoginActivity login, String usuario, String senha) {
        ((EditText) login.findViewById(R.id.email)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(senha);
        app.clicar(login.findViewById(R.id.sign_in_button));
    }

    /**
     * The configuration is stored as JSON under the key Configuracoes in the activity-private
     * preferences (mode 0). When nothing is stored, the default is an empty string, Gson returns
     * null for it, and the caller's field access then throws.
     */
    private Configuracoes configSalva(LoginActivity login) {
        return new Gson().fromJson(login.getPreferences(0).getString("Configuracoes", ""), Configuracoes.class);
    }

    // 1
    @Test
    public void statusConectadoComParametrosETentandoSemServidor() {
        // EMPRESA is cleared first, so the wait below can only pass once the parameters have been
        // read again in this test.
        LoginActivity.EMPRESA = null;
        LoginActivity login = app.abrirLogin();
        // Both conditions must hold, because the status text alone would not show that the
        // parameters arrived.
        app.esperar(() -> texto(login, R.id.txt_statusConexao).equals("Conectado!") && LoginActivity.EMPRESA != null);
        assertEquals("127.0.0.1", texto(login, R.id.txt_ipServidor));
        assertEquals(View.GONE, login.findViewById(R.id.lnr_dicas).getVisibility());
        // The expected values are read from the server's data while its lock is held.
        synchronized (app.servidor) {
            assertEquals(app.servidor.dados.parametros.empresa, LoginActivity.EMPRESA);
            assertEquals(app.servidor.dados.parametros.cnpj, LoginActivity.CNPJ);
            assertEquals(app.servidor.dados.parametros.ddd, LoginActivity.ddd);
            assertEquals(app.servidor.dados.parametros.id_Servico_Default, LoginActivity.idServicoDefault);
            assertEquals(app.servidor.dados.parametros.preco_Medio, LoginActivity.precoMedio);
            assertEquals(app.servidor.dados.parametros.tituloRecado, LoginActivity.titulosRecado);
        }
        assertTrue(LoginActivity.VersaoServico > 0);

        // After the server stops, the screen must go back to retrying: the status text changes,
        // conectado turns false and the tips panel shows again.
        app.servidor.parar();
        app.esperar(() -> texto(login, R.id.txt_statusConexao).equals("Tentando conexão..."));
        assertFalse(LoginActivity.conectado);
        assertEquals(View.VISIBLE, login.findViewById(R.id.lnr_dicas).getVisibility());
    }

    // 2
    @Test
    public void dialogoDeConexaoSalvaOIpManualQueAConexaoUsa() {
        // Opens the connection dialog from its row, switches it to manual mode, types an address
        // and confirms.
        LoginActivity login = app.abrirLogin();
        app.clicar(login.findViewById(R.id.lnr_conexaoServidor));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        app.clicar(dialogo.findViewById(R.id.radio_manual));
        // The address field is only visible in manual mode.
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.lnr_ipServidor).getVisibility());
        ((EditText) dialogo.findViewById(R.id.edt_ipServidor)).setText("127.0.0.2");
        app.clicar(dialogo.getButton(DialogInterface.BUTTON_POSITIVE));

        Configuracoes salva = configSalva(login);
        assertTrue(salva.IP_manual);
        assertEquals("127.0.0.2", salva.IP_servidor);
        app.esperar(() -> texto(login, R.id.txt_ipServidor).equals("127.0.0.2")
                && texto(login, R.id.txt_statusConexao).equals("Conectado!"));

        // Reopening the dialog shows the saved manual choice. Switching back to automatic must
        // clear IP_manual both in storage and in the static LoginActivity.config.
        app.clicar(login.findViewById(R.id.lnr_conexaoServidor));
        dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialogo.findViewById(R.id.radio_manual)).isChecked());
        app.clicar(dialogo.findViewById(R.id.radio_automatico));
        app.clicar(dialogo.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(configSalva(login).IP_manual);
        assertFalse(LoginActivity.config.IP_manual);
    }

    // 2 (QR): the loops that poll the server are stopped first, so the app sends nothing to the scanned address.
    @Test
    public void qrComecandoPor192ViraOIpManual() throws Exception {
        LoginActivity login = app.abrirLogin();
        // saiu and vivo end the polling loops. The 3.5 s sleep gives them time to see the change
        // before the scanned address takes effect.
        LoginActivity.saiu = true;
        LoginActivity.vivo = false;
        Thread.sleep(3500);
        try {
            // Camera permission is granted first. Under that condition the QR menu item must start
            // QrCodeActivity for a result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            shadowOf(login).clickMenuItem(R.id.action_QR);
            ShadowActivity.IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(QrCodeActivity.class.getName(), pedido.intent.getComponent().getClassName());

            for (String lido : new String[]{"http://exemplo", "192.168.0.50"}) {
                QrCodeActivity qr = app.abrir(QrCodeActivity.class, pedido.intent);
                ViewGroup tela = (ViewGroup) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
                ((EditText) tela.getChildAt(0)).setText(lido);
                app.clicar(tela.getChildAt(1));
                shadowOf(login).receiveResult(pedido.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
                assertEquals(lido.equals("http://exemplo") ? "127.0.0.1" : lido, configSalva(login).IP_servidor);
                assertEquals(lido.equals("http://exemplo") ? "127.0.0.1" : lido, LoginActivity.IP_Server);
            }
            // After the loop, the accepted scan has also switched the saved configuration to
            // manual mode.
            assertTrue(configSalva(login).IP_manual);
        } finally {
            // Runs even when an assertion fails. IP_Server and config are static, so without this
            // a later test would keep connecting to the scanned address.
            LoginActivity.IP_Server = "127.0.0.1";
            LoginActivity.config.IP_servidor = "127.0.0.1";
        }
    }

    // 3
    @Test
    public void loginCarregaOFuncionarioEAbreATelaDaFuncao() {
        // Each row pairs a login with the screen it must open. The two logins that open
        // VendasNewActivity differ only in the PASSADOR extra, which is true for passador alone.
        String[][] casos = {{"garcom", VendasNewActivity.class.getName()}, {"mesa5", MesaActivity.class.getName()},
                {"passador", VendasNewActivity.class.getName()}, {"estoque", Insumos2Activity.class.getName()}};
        for (String[] caso : casos) {
            // The stored employee and user are wiped, so each login goes through the server and
            // not through the saved-login shortcut that the test
            // loginSalvoVaiDiretoETrocaDeMesaDevolve1 checks.
            LoginActivity.ApagarFuncionarioNaMemoria();
            LoginActivity.ApagarUsuarioNaMemoria();
            LoginActivity login = app.abrirLogin();
            Intent tela = app.logar(login, caso[0], "1234");
            assertEquals(caso[1], tela.getComponent().getClassName());
            assertEquals(caso[0].equals("passador"), tela.getBooleanExtra("PASSADOR", false));
            // A successful login finishes the login screen and stores the user name in the saved
            // configuration.
            assertTrue(login.isFinishing());
            assertEquals(caso[0], configSalva(login).nomeUsuario);
        }
        // the last one (estoque) saved what the server holds
        synchronized (app.servidor) {
            // The stored employee must match the server's fifth employee and carry the function id
            // asserted here. Flags, printers and clients are compared by count only.
            assertEquals(app.servidor.dados.funcionarios.get(4).nome, LoginActivity.carregarFuncionarioDaMemoria().nome);
            assertEquals(7, LoginActivity.carregarFuncionarioDaMemoria().id_Funcao);
            assertEquals(app.servidor.dados.bandeiras.size(), LoginActivity.carregarBandeirasDaMemoria().size());
            assertEquals(app.servidor.dados.impressoras.size(), LoginActivity.carregarImpressorasDaMemoria().size());
            assertEquals(app.servidor.dados.clientes.size(), LoginActivity.carregarClientesDaMemoria().size());
        }
        assertEquals(5, LoginActivity.id_Funcionario);
    }

    // 3: the checks of attemptLogin
    @Test
    public void loginRecusadoMostraOMotivo() {
        // The first three attempts are checked at once, without waiting, so the screen's own
        // checks set them: an empty user, an empty password and a three-character password.
        LoginActivity login = app.abrirLogin();
        tentar(login, "", "1234");
        assertEquals("Campo Obrigatório", erro(login, R.id.email));
        tentar(login, "garcom", "");
        assertEquals("Campo Obrigatório", erro(login, R.id.password));
        tentar(login, "garcom", "123");
        assertEquals("Senha incorreta", erro(login, R.id.password));

        // A four-character wrong password passes the local checks. Its rejection comes later and
        // is waited for, and no screen may start.
        tentar(login, "garcom", "9999");
        app.esperar(() -> "Senha incorreta".equals(erro(login, R.id.password)));
        assertNull(shadowOf(login).getNextStartedActivity());

        // With the server stopped and conectado false, a valid login shows the connection error on
        // the user field, and the login screen stays open.
        app.servidor.parar();
        app.esperar(() -> !LoginActivity.conectado);
        tentar(login, "garcom", "1234");
        app.esperar(() -> "Conexão não estabelecida!".equals(erro(login, R.id.email)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    // 4
    @Test
    public void loginSalvoVaiDiretoETrocaDeMesaDevolve1() {
        // One login as mesa5 saves the login. A fresh login screen then starts MesaActivity and
        // finishes without any input.
        app.logar(app.abrirLogin(), "mesa5", "1234");
        LoginActivity login = app.abrir(LoginActivity.class, new Intent());
        Intent tela = shadowOf(login).getNextStartedActivity();
        assertEquals(MesaActivity.class.getName(), tela.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Changing table from the menu starts the login screen for a result with request code 9
        // and the TrocarMesa extra. The plain started-activity queue is also drained, because the
        // same start is recorded there.
        MesaActivity mesa = app.abrir(MesaActivity.class, tela);
        mesa.onMenuItemClick(new RoboMenuItem(R.id.action_trocarMesa));
        ShadowActivity.IntentForResult troca = shadowOf(mesa).getNextStartedActivityForResult();
        shadowOf(mesa).getNextStartedActivity();
        assertEquals(9, troca.requestCode);
        assertTrue(troca.intent.getBooleanExtra("TrocarMesa", false));
        LoginActivity trocar = app.abrir(LoginActivity.class, troca.intent);
        // Logging in on the change screen sends result code 1 back and finishes that screen.
        assertEquals(MesaActivity.class.getName(), app.logar(trocar, "mesa5", "1234").getComponent().getClassName());
        assertEquals(1, shadowOf(trocar).getResultCode());
        assertTrue(trocar.isFinishing());
    }

    // 5
    @Test
    public void logDeErrosListaOMaisNovoPrimeiro() {
        // Before anything is logged, the list is empty and the no-errors text shows.
        ErrosActivity vazia = app.abrir(ErrosActivity.class, new Intent());
        assertEquals(View.VISIBLE, vazia.findViewById(R.id.txt_semErros).getVisibility());
        assertEquals(0, ((ListView) vazia.findViewById(R.id.ltv_erros)).getAdapter().getCount());

        LoginActivity login = app.abrirLogin();

        // Two entries written in order must be listed newest first. Each entry starts with a date
        // of the form 00/00/0000 followed by a space, and (?s) lets .* span line breaks in the
        // entry.
        LoginActivity.erro.escreverLog("Primeiro", "falha um");
        LoginActivity.erro.escreverLog("Segundo", "falha dois");
        shadowOf(login).clickMenuItem(R.id.action_Log);
        ErrosActivity erros = app.abrir(ErrosActivity.class, shadowOf(login).getNextStartedActivity());
        ListView lista = erros.findViewById(R.id.ltv_erros);
        assertEquals(2, lista.getAdapter().getCount());
        String primeiro = lista.getAdapter().getItem(0).toString();
        assertTrue(primeiro, primeiro.contains("Segundo") && primeiro.contains("falha dois") && primeiro.matches("(?s)\\d\\d/\\d\\d/\\d{4} .*"));
        assertTrue(lista.getAdapter().getItem(1).toString().contains("Primeiro"));
        assertEquals(View.GONE, erros.findViewById(R.id.txt_semErros).getVisibility());

        // Clearing data is checked through the ActivityManager shadow, which records the
        // clearApplicationUserData call.
        shadowOf(login).clickMenuItem(R.id.action_LimparDados);
        ActivityManager am = (ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    // 6
    @Test
    public void configuracoesSalvasValemNaVendaReiniciada() {
        // Settings open for a result with request code 60 from the sales menu and show the stored
        // defaults: flag 1 and comandas shown.
        VendasNewActivity vendas = app.entrar("garcom", "1234");
        shadowOf(vendas).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult pedido = shadowOf(vendas).getNextStartedActivityForResult();
        assertEquals(60, pedido.requestCode);
        ConfiguracoesActivity config = app.abrir(ConfiguracoesActivity.class, pedido.intent);
        assertEquals("1", texto(config, R.id.edt_idBandeira));
        assertTrue(((CheckBox) config.findViewById(R.id.ckb_exibirComandas)).isChecked());

        ((EditText) config.findViewById(R.id.edt_idBandeira)).setText("2");
        ((EditText) config.findViewById(R.id.edt_idImpressora)).setText("1;2");
        // Each click flips a checkbox, so Exibir_Comandas goes from true to false and
        // Ordem_Alfabetica ends up true.
        app.clicar(config.findViewById(R.id.ckb_exibirComandas));
        app.clicar(config.findViewById(R.id.ckb_ordemAlfabetica));
        app.clicar(config.findViewById(R.id.btn_salvar));
        assertTrue(config.isFinishing());

        // Saving writes the default shared preferences and also updates LoginActivity's statics.
        // For example, the printer text 1;2 becomes the list [1, 2].
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(vendas);
        assertEquals("2", prefs.getString("Id_Bandeira", ""));
        assertEquals("1;2", prefs.getString("Id_Impressora", ""));
        assertFalse(prefs.getBoolean("Exibir_Comandas", true));
        assertTrue(prefs.getBoolean("Ordem_Alfabetica", false));
        assertEquals(2, LoginActivity.id_Bandeira);
        assertEquals(java.util.Arrays.asList(1, 2), LoginActivity.IdsImpressoras);
        assertTrue(LoginActivity.ordemAlfabetica);

        // Handing the settings result back makes the sales screen start a new VendasNewActivity.
        // Because Exibir_Comandas is false, the new screen has no comandas tab but keeps the mesas
        // tab.
        shadowOf(vendas).receiveResult(pedido.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        Intent reinicio = shadowOf(vendas).getNextStartedActivity();
        assertEquals(VendasNewActivity.class.getName(), reinicio.getComponent().getClassName());
        VendasNewActivity nova = app.abrir(VendasNewActivity.class, reinicio);
        BottomNavigationView abas = nova.findViewById(R.id.nav_vendas);
        assertNull(abas.getMenu().findItem(R.id.nav_comandas));
        assertNotNull(abas.getMenu().findItem(R.id.nav_mesas));
    }

    // 7
    @Test
    public void mensagensXmlDoServidorChegamAosEstados() throws Exception {
        int porta;
        // Binding port 0 makes the system pick a free port. Closing the socket at once leaves that
        // number for the app's listener.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // The port is set and recebeUnicast is cleared before the login screen opens, so the
        // screen sets up its receiver on this port.
        LoginActivity.PORTA_ESCUTA = porta;
        LoginActivity.recebeUnicast = null;
        app.abrirLogin();
        // Automatic mode is set, saiu ends the polling loops, and the sleep gives them time to
        // stop before messages arrive.
        LoginActivity.config.IP_manual = false;
        LoginActivity.saiu = true;
        Thread.sleep(3500);

        EnviaXml.enviar("127.0.0.1", porta, "IamServer", "127.0.0.2");
        app.esperar(() -> "127.0.0.2".equals(LoginActivity.IP_Server));
        EnviaXml.enviar("127.0.0.1", porta, "IamServer", "127.0.0.1");
        Thread.sleep(500);
        assertEquals("127.0.0.2", LoginActivity.IP_Server);

        LoginActivity.precoMedio = null;
        EnviaXml.enviar("127.0.0.1", porta, "ConexaoInfo",
                "Server=x;Port=5433;User Id=gerente;Password=segredo;Database=titan", "false");
        app.esperar(() -> "titan".equals(LoginActivity.BancoDeDados));
        assertEquals(Boolean.FALSE, LoginActivity.precoMedio);
        assertEquals("jdbc:postgresql://127.0.0.2:5433/titan", LoginActivity.ConexaoGerencia);
        assertEquals("gerente", LoginActivity.UsuarioGerencia);
        assertEquals("segredo", LoginActivity.SenhaGerencia);

        // The Servico message carries the default service id 7 and the ddd 21.
        EnviaXml.enviar("127.0.0.1", porta, "Servico", "7", "21");
        app.esperar(() -> "21".equals(LoginActivity.ddd));
        assertEquals(Integer.valueOf(7), LoginActivity.idServicoDefault);

        // A plain UDP datagram carrying bare text, not an XML message, must show that text as a
        // toast.
        byte[] aviso = "Servidor reiniciado".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(aviso, aviso.length, InetAddress.getByName("127.0.0.1"), porta));
        }
        app.esperar(() -> "Servidor reiniciado".equals(ShadowToast.getTextOfLatestToast()));
        // Puts IP_Server back to the address the other tests connect to.
        LoginActivity.IP_Server = "127.0.0.1";
    }
}
