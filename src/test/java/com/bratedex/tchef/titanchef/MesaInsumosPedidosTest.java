/*
 * Drives the table tablet, stock and kitchen screens under Robolectric against the AppTeste rule's
 * server, and checks both what each screen shows and what reaches the server's data. Tests log in
 * or open screens through helpers that record each screen. The @After step uses that record to
 * switch off the screens' background loops by reflection, and then makes sure the table loop has
 * ended. Several checks read the stack traces of live threads to tell whether a loop still runs or
 * is inside a given call. Server data is read or changed only inside synchronized (app.servidor).
 * Dialogs, popups and sliding views are reached through Robolectric shadows, the window manager's
 * view list, and by idling the main looper.
 */
package com.bratedex.tchef.titanchef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.ConfiguracoesActivity;
import com.bratedex.tchef.titanchef.Activitys.ErrosActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Activitys.MesaActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.Insumos2Activity;
import com.bratedex.tchef.titanchef.ActivitysNew.PedidosActivity;
import com.bratedex.tchef.titanchef.ClassesEspeciais.BounceInterpolator;
import com.bratedex.tchef.titanchef.Custom.PreparacaoView;
import com.bratedex.tchef.titanchef.Fragments.EntradaSaidaInsumos2Fragment;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import servidor.Dados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Table tablet (MesaActivity), stock (Insumos2Activity) and kitchen (PedidosActivity) screens. */
@RunWith(RobolectricTestRunner.class)
public class MesaInsumosPedidosTest {

    /**
     * JUnit creates the rule anew for each test, because rule fields belong to the test instance.
     */
    @Rule
    public AppTeste app = new AppTeste();

    /**
     * Holds every screen opened through entrar or abrir below. Screens opened directly through
     * app, or through a controller, are not listed here.
     */
    private final List<Activity> abertas = new ArrayList<>();

    /** Stops the screens' background loops before the rule stops the server. */
    @After
    public void pararLacos() throws Exception {
        // For each screen, walks from its class up to Activity and sets any declared boolean
        // telaAberta to false. A class in that chain without the field is skipped, so the flag is
        // found whether the screen's own class or a parent declares it.
        for (Activity a : abertas)
            for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass())
                try {
                    Field f = c.getDeclaredField("telaAberta");
                    f.setAccessible(true);
                    f.setBoolean(a, false);
                } catch (NoSuchFieldException e) {
                    // not a screen with a reload loop
                }
        // MesaActivity's VerificaStatusMesa loops until it throws: a null usuario makes it throw.
        long fim = System.currentTimeMillis() + 5000;
        // Nulls usuario again every 50 ms until the table loop is gone or 5 s have passed. The
        // assert below then fails the test if the loop outlived that deadline.
        while (lacoDaMesaVivo() && System.currentTimeMillis() < fim) {
            LoginActivity.usuario = null;
            Thread.sleep(50);
        }
        assertFalse(lacoDaMesaVivo());
    }

    /** Whether a reload loop of this class runs; wakes it from its sleep, so it checks its flag. */
    private static boolean lacoVivo(String classe) {
        // Checks every frame of every live thread. Each thread with a matching class name is
        // interrupted, possibly more than once, so repeated calls keep waking the loops while a
        // wait polls this.
        boolean vivo = false;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement e : t.getValue())
                if (e.getClassName().endsWith(classe)) {
                    t.getKey().interrupt();
                    vivo = true;
                }
        return vivo;
    }

    private static boolean lacoDaMesaVivo() {
        // The name is given in Java's nested-class form, Outer$Inner.
        return AppTeste.emExecucao("MesaActivity$VerificaStatusMesa");
    }

    /**
     * Always uses the password 1234. T is inferred from the caller's assignment, so a screen of
     * the wrong type fails there with ClassCastException.
     */
    private <T extends Activity> T entrar(String usuario) {
        T tela = app.entrar(usuario, "1234");
        abertas.add(tela);
        return tela;
    }

    private <T extends Activity> T abrir(Class<T> classe, Intent intent) {
        T tela = app.abrir(classe, intent);
        abertas.add(tela);
        return tela;
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the open sale on a table, read under the server's lock. Callers wait while it is
     * null.
     */
    private Dados.VendaDados vendaDaMesa(int mesa) {
        synchronized (app.servidor) {
            return app.servidor.vendaDaMesa(mesa);
        }
    }

    /**
     * Returns the first queued print of the given type, such as RECADO or CONTA, or null while
     * none is queued.
     */
    private Dados.Impressao impressao(String tipo) {
        synchronized (app.servidor) {
            for (Dados.Impressao i : app.servidor.dados.impressoes)
                if (i.tipo.equals(tipo))
                    return i;
        }
        return null;
    }

    /** Clicks the confirm button of the dialog on top (SweetAlertDialog). */
    private void confirmarDialogo() {
        // Only looks at the newest dialog, so it must run right after the dialog it confirms has
        // appeared.
        Dialog d = ShadowDialog.getLatestDialog();
        app.clicar(d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
    }

    /**
     * Depth-first search that includes the root. Returns the first match, or null when there is
     * none.
     */
    private static <T extends View> T acharView(View v, Class<T> tipo) {
        if (tipo.isInstance(v))
            return tipo.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T achada = acharView(((ViewGroup) v).getChildAt(i), tipo);
                if (achada != null)
                    return achada;
            }
        return null;
    }

    /** Lets a view's slide (drag helper) run to its end, as drawing frames would. */
    private static void assentar(View v) {
        // Five rounds of 400 ms of looper time, each followed by computeScroll to advance the
        // slide by one step. A final idle then runs whatever the slide posted.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
            v.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on a RecyclerView row, as RecyclerItemClickListener reads it. */
    private void tocar(RecyclerView lista, int posicao) {
        // The row must already be laid out. Otherwise findViewHolderForAdapterPosition returns
        // null and this throws NullPointerException.
        app.tocar(lista, lista.findViewHolderForAdapterPosition(posicao).itemView);
    }

    /**
     * Like tocar, this needs the row at that position to be bound.
     */
    private static String linha(RecyclerView lista, int posicao, int id) {
        return ((TextView) lista.findViewHolderForAdapterPosition(posicao).itemView.findViewById(id)).getText().toString();
    }

    // ---- 1. Table tablet ----

    @Test
    public void mesaFechadaAbreEOferecePedidoAtendimentoEConta() {
        // With no sale open, the tablet for mesa5 shows MESA 5 and the open-table panel.
        MesaActivity mesa = entrar("mesa5");
        app.esperar(() -> texto(mesa, R.id.txt_idVenda).equals("MESA 5")
                && mesa.findViewById(R.id.lnr_abrirMesa).getVisibility() == View.VISIBLE);

        // The click starts a bounce animation and opens a sale on the server. The title then reads
        // VENDA Nº, the id, a line break, MESA 5 and a trailing space.
        View abrir = mesa.findViewById(R.id.btn_abrirMesa);
        abrir.performClick();
        assertTrue(abrir.getAnimation().getInterpolator() instanceof BounceInterpolator);
        app.esperar(() -> vendaDaMesa(5) != null);
        int id = vendaDaMesa(5).id_Venda;
        app.esperar(() -> texto(mesa, R.id.txt_idVenda).equals("VENDA Nº " + id + "\nMESA 5 ")
                && mesa.findViewById(R.id.grd_opcoes).getVisibility() == View.VISIBLE);
        assertEquals("Mesa aberta", ShadowToast.getTextOfLatestToast());

        // Adding products starts AdicionarProdutosActivity2 with the sale id passed as Id_Venda.
        app.clicar(mesa.findViewById(R.id.btn_addProdutos));
        Intent pedido = shadowOf(mesa).getNextStartedActivity();
        assertEquals(AdicionarProdutosActivity2.class.getName(), pedido.getComponent().getClassName());
        assertEquals(id, pedido.getIntExtra("Id_Venda", 0));

        // Calling the waiter queues a RECADO print whose first line names table 5.
        app.clicar(mesa.findViewById(R.id.btn_chamarGarcom));
        confirmarDialogo();
        app.esperar(() -> impressao("RECADO") != null);
        assertEquals("RECADO - Solicitação de atendimento para a MESA 5", impressao("RECADO").linhas.get(0));
        // the app's "Enviado" comes first, so the bill's question is the newest dialog
        app.esperar(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString().equals("Enviado"));

        // Asking for the bill queues a CONTA print for this sale on printer 1.
        app.clicar(mesa.findViewById(R.id.btn_imprimir));
        confirmarDialogo();
        app.esperar(() -> impressao("CONTA") != null);
        assertEquals(id, impressao("CONTA").id_venda);
        assertEquals(1, impressao("CONTA").id_impressora);
    }

    // ---- 2. Consumption ----

    @Test
    public void consumoListaOsItensEPedeDeNovo() {
        synchronized (app.servidor) {
            app.servidor.dados.vendas.get(0).mesas.set(0, 5); // sale 1 now on table 5
        }
        MesaActivity mesa = entrar("mesa5");
        app.esperar(() -> texto(mesa, R.id.txt_idVenda).startsWith("VENDA Nº 1\n"));
        // 58.00 + 3 x 6.00, plus the 10% service
        assertEquals("R$" + new java.text.DecimalFormat("0.00").format(83.6), texto(mesa, R.id.txt_valorConsumo));

        // setPanelState only starts the slide, and assentar runs it to the end so the list of
        // consumed items can be laid out.
        SlidingUpPanelLayout painel = mesa.findViewById(R.id.sliding_layout);
        painel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        assentar(painel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, painel.getPanelState());
        RecyclerView lista = mesa.findViewById(R.id.rec_produtosConsumidos);
        app.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 2
                && lista.findViewHolderForAdapterPosition(1) != null);

        tocar(lista, 1); // Coca-Cola, 3 so far
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The first EditText in the dialog takes the quantity. Confirming orders 2 more, so the
        // server's second item gains a third delivery of 2 units by employee 3.
        acharView(dialogo.getWindow().getDecorView(), EditText.class).setText("2");
        confirmarDialogo();
        app.esperar(() -> "Pedido realizado".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (app.servidor) {
            Dados.ItemDados coca = app.servidor.dados.vendas.get(0).itens.get(1);
            assertEquals(3, coca.entregas.size());
            assertEquals(2.0, coca.entregas.get(2).quantidade, 0.001);
            assertEquals(3, coca.entregas.get(2).id_funcionario);
        }
    }

    // ---- 3. Table change ----

    @Test
    public void trocaDeMesaPassaASeguirAMesaDoNovoUsuario() throws Exception {
        // mesa3 is added before mesa5 logs in, so the table change can log in with it.
        usuarioDaMesa3();
        MesaActivity mesa = entrar("mesa5");
        app.esperar(() -> texto(mesa, R.id.txt_idVenda).equals("MESA 5"));

        // The menu button is found by its content description Menu. The first entry of the popup
        // must be Trocar mesa.
        ArrayList<View> botoes = new ArrayList<>();
        mesa.getWindow().getDecorView().findViewsWithText(botoes, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        app.clicar(botoes.get(0)); // android:onClick="showMenu"
        ListView itens = listaDoPopup();
        assertEquals("Trocar mesa", itens.getAdapter().getItem(0).toString());
        itens.performItemClick(itens.getChildAt(0), 0, 0);

        // Choosing that entry starts the login screen for a result with code 9 and the TrocarMesa
        // extra.
        ShadowActivity.IntentForResult troca = shadowOf(mesa).getNextStartedActivityForResult();
        shadowOf(mesa).getNextStartedActivity(); // the same start, also in the plain queue
        assertEquals(9, troca.requestCode);
        assertTrue(troca.intent.getBooleanExtra("TrocarMesa", false));
        LoginActivity login = app.abrir(LoginActivity.class, troca.intent);
        // Logging in as mesa3 returns result 1 and sets usuario to table 3. The mesa5 screen,
        // still open, then follows that user and shows sale 1 on table 3.
        Intent nova = app.logar(login, "mesa3", "1234");
        assertEquals(MesaActivity.class.getName(), nova.getComponent().getClassName());
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(3, (int) LoginActivity.usuario.id_mesa);
        app.esperar(() -> texto(mesa, R.id.txt_idVenda).equals("VENDA Nº 1\nMESA 3 "));
    }

    /** A table change whose login lands while the tablet is re-reading its user. */
    @Test
    public void loginDuranteALeituraDoUsuarioNaoEDesfeito() throws Exception {
        // While the server's lock is held, the table loop is stalled inside ConexaoNew.getUsuario,
        // and usuario is replaced there just as a login would replace it. Once the lock is
        // released, the screen must end on table 3, so the loop's late answer for mesa5 must not
        // undo the newer user.
        Usuario mesa3 = usuarioDaMesa3();
        MesaActivity mesa = entrar("mesa5");
        app.esperar(() -> texto(mesa, R.id.txt_idVenda).equals("MESA 5"));
        synchronized (app.servidor) { // the server answers nothing while this is held
            long fim = System.currentTimeMillis() + 5000;
            // Checks every 10 ms, for up to 5 s, for a thread that is both in the loop and in
            // getUsuario.
            while (!lendoUsuario() && System.currentTimeMillis() < fim)
                Thread.sleep(10);
            assertTrue(lendoUsuario());
            LoginActivity.usuario = mesa3; // what the login task does on the new login
        }
        app.esperar(() -> texto(mesa, R.id.txt_idVenda).equals("VENDA Nº 1\nMESA 3 "));
    }

    /** The table tablet's screen, once destroyed (e.g. on rotation), stops polling the server. */
    @Test
    public void telaDaMesaDestruidaParaDeConsultar() {
        Intent intent = app.logar(app.abrirLogin(), "mesa5", "1234");
        // Built through a controller rather than the rule, so the test can drive pause, stop and
        // destroy. The screen is not added to abertas, so only the wait below shows that its loop
        // ended.
        ActivityController<MesaActivity> tela = Robolectric.buildActivity(MesaActivity.class, intent).setup();
        app.esperar(() -> texto(tela.get(), R.id.txt_idVenda).equals("MESA 5"));
        tela.pause().stop().destroy();
        app.esperar(() -> !lacoDaMesaVivo());
    }

    /** A newer menu stamp on the server makes the table tablet fetch its menu, not reuse the stored one. */
    @Test
    public void cardapioMaisNovoNoServidorEBuscadoDeNovo() {
        // ultimaSincronizacao is cleared, so the first fetch has to set it from the server's
        // stamp. Finding Calabresa shows that the menu was loaded.
        LoginActivity.ultimaSincronizacao = null;
        synchronized (app.servidor) {
            app.servidor.dados.vendas.get(0).mesas.set(0, 5); // sale 1 now on table 5: an open table checks the stamp
            app.servidor.dados.parametros.sincronizacao = "12/05/2025 10:00:00";
        }
        entrar("mesa5");
        app.esperar(() -> "12/05/2025 10:00:00".equals(LoginActivity.ultimaSincronizacao) && temProduto("Calabresa"));
        // The server's first product is renamed and its stamp is moved forward. The app's
        // sincronizacao is set to that newer stamp, and the wait only passes once the renamed
        // product has been fetched instead of the stored one being reused.
        synchronized (app.servidor) {
            app.servidor.dados.cardapios.get(0).produtos.get(0).descricao = "Calabresa Especial";
            app.servidor.dados.parametros.sincronizacao = "13/05/2025 10:00:00";
        }
        LoginActivity.sincronizacao = "13/05/2025 10:00:00";
        app.esperar(() -> temProduto("Calabresa Especial"));
    }

    /**
     * Exact match on the description over the static product list.
     */
    private static boolean temProduto(String nome) {
        for (Produto p : LoginActivity.Produtos)
            if (nome.equals(p.descricao))
                return true;
        return false;
    }

    /**
     * True only when one single thread has both a VerificaStatusMesa frame and a
     * ConexaoNew.getUsuario frame. A getUsuario call on some other thread does not count.
     */
    private static boolean lendoUsuario() {
        for (StackTraceElement[] pilha : Thread.getAllStackTraces().values()) {
            boolean laco = false, usuario = false;
            for (StackTraceElement e : pilha) {
                laco |= e.getClassName().endsWith("MesaActivity$VerificaStatusMesa");
                usuario |= e.getClassName().endsWith("ConexaoNew") && e.getMethodName().equals("getUsuario");
            }
            if (laco && usuario)
                return true;
        }
        return false;
    }

    /** Adds user mesa3 (the tablet employee, bound to table 3, where sale 1 is open). */
    private Usuario usuarioDaMesa3() {
        Usuario u = new Usuario();
        u.id_usuario = 7;
        u.login = "mesa3";
        u.senha = "1234";
        u.id_funcionario = 3;
        u.id_bandeira = 1;
        u.id_mesa = 3;
        u.ativo = true;
        // Appended under the server's lock. The user is returned so a test can assign it to
        // LoginActivity.usuario directly.
        synchronized (app.servidor) {
            app.servidor.dados.usuarios.add(u);
        }
        return u;
    }

    /** The support PopupMenu's list, read from the window manager's views. */
    private static ListView listaDoPopup() throws Exception {
        // The popup lives in its own window, outside the activity's view tree, so the private
        // mViews list of WindowManagerGlobal is read by reflection. The list is scanned from the
        // newest window backward, and the first ListView found is returned.
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Object global = wmg.getMethod("getInstance").invoke(null);
        Field f = wmg.getDeclaredField("mViews");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> views = (List<View>) f.get(global);
        for (int i = views.size() - 1; i >= 0; i--) {
            ListView l = acharView(views.get(i), ListView.class);
            if (l != null)
                return l;
        }
        throw new AssertionError("sem popup");
    }

    // ---- 4. Stock ----

    @Test
    public void estoqueOrdenaFiltraERegistraEntradaESaida() {
        // The stock screen starts with 9 ingredients sorted by name, with Alface first.
        Insumos2Activity tela = entrar("estoque");
        RecyclerView lista = tela.findViewById(R.id.ltv_ingredientes);
        app.esperar(() -> lista.getAdapter().getItemCount() == 9 && lista.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Alface", linha(lista, 0, R.id.txt_descricao));

        // The second entry of the sort dialog, Nome Z-A, puts Pao first.
        app.clicar(tela.findViewById(R.id.btn_ordenar));
        ListView ordens = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ordens.performItemClick(ordens.getChildAt(1), 1, 1); // Nome Z-A
        app.esperar(() -> lista.findViewHolderForAdapterPosition(0) != null
                && linha(lista, 0, R.id.txt_descricao).equals("Pao"));

        ((EditText) tela.findViewById(R.id.txt_pesquisa)).setText("muss");
        // Typing muss leaves only Mussarela. Tapping the row opens the entry form as the fragment
        // in the container.
        app.esperar(() -> lista.getAdapter().getItemCount() == 1 && lista.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Mussarela", linha(lista, 0, R.id.txt_descricao));
        tocar(lista, 0);
        // An entry of 2 with the value 1050 is kept pending and shown as +(2.0). After confirming,
        // the first stock movement holds the value 10.5.
        View form = formulario(tela);
        ((EditText) form.findViewById(R.id.edt_quantidadeEntrada)).setText("2");
        ((EditText) form.findViewById(R.id.edt_valorCompra)).setText("1050");
        app.clicar(form.findViewById(R.id.btn_confirmar));
        app.esperar(() -> linha(lista, 0, R.id.txt_entrada).equals("+(2.0)"));

        ((EditText) tela.findViewById(R.id.txt_pesquisa)).setText("calab");
        app.esperar(() -> lista.getAdapter().getItemCount() == 1 && linha(lista, 0, R.id.txt_descricao).equals("Calabresa"));
        tocar(lista, 0);
        form = formulario(tela);
        // Calabresa's form is switched to remove mode and given 1.5, which shows as -(1.5).
        BottomNavigationView modos = form.findViewById(R.id.nav_opcoes_item);
        modos.setSelectedItemId(R.id.nav_remover);
        ((EditText) form.findViewById(R.id.num_quantidadeRemover)).setText("1.5");
        app.clicar(form.findViewById(R.id.btn_confirmar));
        app.esperar(() -> linha(lista, 0, R.id.txt_saida).equals("-(1.5)"));

        // Confirming on the screen sends both pending moves as two movements. Mussarela rises by 2
        // to 14.5 and Calabresa falls by 1.5 to 4.5. The Calabresa row then shows the new stock
        // and hides its pending withdrawal.
        app.clicar(tela.findViewById(R.id.btn_confirmar));
        app.esperar(() -> {
            synchronized (app.servidor) {
                return app.servidor.dados.movimentosEstoque.size() == 2;
            }
        });
        synchronized (app.servidor) {
            assertEquals(14.5, insumo(1).estoque, 0.001);
            assertEquals(4.5, insumo(2).estoque, 0.001);
            assertEquals(10.5, app.servidor.dados.movimentosEstoque.get(0).valor, 0.001);
        }
        app.esperar(() -> linha(lista, 0, R.id.txt_estoque).equals("4.5 kg")
                && lista.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_saida).getVisibility() == View.GONE);
    }

    /** An entry confirmed with an empty quantity leaves the ingredient's pending entry as it was. */
    @Test
    public void entradaSemQuantidadeMantemAPendente() {
        Insumos2Activity tela = entrar("estoque");
        RecyclerView lista = tela.findViewById(R.id.ltv_ingredientes);
        app.esperar(() -> lista.getAdapter().getItemCount() == 9 && lista.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Alface", linha(lista, 0, R.id.txt_descricao));
        tocar(lista, 0);
        View form = formulario(tela);
        ((EditText) form.findViewById(R.id.edt_quantidadeEntrada)).setText("2");
        app.clicar(form.findViewById(R.id.btn_confirmar));
        app.esperar(() -> linha(lista, 0, R.id.txt_entrada).equals("+(2.0)"));

        // Tapping Alface again and confirming with an empty quantity must leave its id 8 in
        // idsentradaSaida.
        tocar(lista, 0);
        form = formulario(tela);
        ((EditText) form.findViewById(R.id.edt_quantidadeEntrada)).setText("");
        app.clicar(form.findViewById(R.id.btn_confirmar));
        // The result is taken before the static lists are cleared, so they are emptied even when
        // the assert then fails.
        boolean mantida = Insumos2Activity.idsentradaSaida.contains(8);
        // the pending lists are static: none is left to the next test
        Insumos2Activity.entradaSaidas.clear();
        Insumos2Activity.idsentradaSaida.clear();
        assertTrue(mantida);
    }

    @Test
    public void usoInternoSemEstoqueNaoOfereceSaida() {
        // The internal-use tab lists only Detergente. Its form hides the remove mode and keeps the
        // add mode.
        Insumos2Activity tela = entrar("estoque");
        RecyclerView lista = tela.findViewById(R.id.ltv_ingredientes);
        app.esperar(() -> lista.getAdapter().getItemCount() == 9);
        ((BottomNavigationView) tela.findViewById(R.id.nav_vendas)).setSelectedItemId(R.id.nav_uso_interno);
        app.esperar(() -> lista.getAdapter().getItemCount() == 1 && lista.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Detergente", linha(lista, 0, R.id.txt_descricao));
        tocar(lista, 0);
        BottomNavigationView modos = formulario(tela).findViewById(R.id.nav_opcoes_item);
        assertFalse(modos.getMenu().findItem(R.id.nav_remover).isVisible());
        assertTrue(modos.getMenu().findItem(R.id.nav_adicionar).isVisible());
    }

    /**
     * Idles the main looper so the fragment transaction started by the tap takes effect. Fails the
     * test when no fragment sits in the container.
     */
    private static View formulario(Insumos2Activity tela) {
        shadowOf(Looper.getMainLooper()).idle();
        EntradaSaidaInsumos2Fragment f = (EntradaSaidaInsumos2Fragment) tela.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(f);
        return f.getView();
    }

    /**
     * Takes no lock of its own. Every caller here holds synchronized (app.servidor).
     */
    private Ingrediente insumo(int id) {
        for (Ingrediente i : app.servidor.dados.insumos)
            if (i.id_ingrediente == id)
                return i;
        return null;
    }

    // ---- 5. Kitchen ----

    @Test
    public void cozinhaEscolheSetorEMarcaProntos() {
        // The stand-in starts with the kitchen units of the open sales; the bar (printer 2) has sale
        // 1's Coca-Cola: delivery 2 (two units) and delivery 3 (one unit).
        Insumos2Activity estoque = entrar("estoque");
        // The stock screen's switch button starts PedidosActivity, whose title asks for a sector
        // until one is chosen.
        app.clicar(estoque.findViewById(R.id.btn_trocarTela));
        Intent it = shadowOf(estoque).getNextStartedActivity();
        assertEquals(PedidosActivity.class.getName(), it.getComponent().getClassName());
        PedidosActivity tela = abrir(PedidosActivity.class, it);
        assertEquals("Selecione um setor ►", tela.getTitle().toString());

        // The sector item opens the right-side drawer, and assentar settles it. Once three sectors
        // are listed, the second one, Bar, is picked, and it is marked as selected in the stored
        // printers.
        assertTrue(shadowOf(tela).clickMenuItem(R.id.action_setor));
        DrawerLayout gaveta = tela.findViewById(R.id.drawer_layout);
        assentar(gaveta);
        assertTrue(gaveta.isDrawerOpen(GravityCompat.END));
        ListView setores = tela.findViewById(R.id.ltv_impressoras);
        app.esperar(() -> setores.getAdapter() != null && setores.getChildCount() == 3);
        setores.performItemClick(setores.getChildAt(1), 1, 0); // Bar
        assertEquals("Bar", tela.getTitle().toString());
        assertTrue(LoginActivity.carregarImpressorasDaMemoria().get(1).selecionada);

        GridView grade = tela.findViewById(R.id.ltv_preparacoes);
        // Allows up to 15 s for the grid's single child to hold two cards. The first card shows 2
        // units.
        app.esperar(15000, () -> grade.getChildCount() == 1 && preparacoes(grade).size() == 2);
        assertEquals("X 2.0", quantidade(preparacoes(grade).get(0)));
        // Confirming one unit leaves X 1.0 on the card and sets one unit of delivery 2 to status
        // 3. The list shows delivery 2's two units and then delivery 3's one unit, so it reads [3,
        // 1, 1].
        app.clicar(preparacoes(grade).get(0).findViewById(R.id.btn_confirmar1));
        app.esperar(() -> preparacoes(grade).size() == 2 && quantidade(preparacoes(grade).get(0)).equals("X 1.0"));
        assertEquals("[3, 1, 1]", statusDaEntrega(2, 3));

        // Confirming all marks the card's remaining unit. The card is removed and the list reads
        // [3, 3, 1].
        app.clicar(preparacoes(grade).get(0).findViewById(R.id.btn_confirmarTodos));
        app.esperar(() -> preparacoes(grade).size() == 1);
        assertEquals("[3, 3, 1]", statusDaEntrega(2, 3));
    }

    /** Two quick taps on a card's "mark all" mark that card's units and no other. */
    @Test
    public void cozinhaMarcaTodosDuasVezesSoMarcaOCartao() {
        Insumos2Activity estoque = entrar("estoque");
        app.clicar(estoque.findViewById(R.id.btn_trocarTela));
        PedidosActivity tela = abrir(PedidosActivity.class, shadowOf(estoque).getNextStartedActivity());
        assertTrue(shadowOf(tela).clickMenuItem(R.id.action_setor));
        assentar(tela.findViewById(R.id.drawer_layout));
        ListView setores = tela.findViewById(R.id.ltv_impressoras);
        app.esperar(() -> setores.getAdapter() != null && setores.getChildCount() == 3);
        setores.performItemClick(setores.getChildAt(1), 1, 0); // Bar

        GridView grade = tela.findViewById(R.id.ltv_preparacoes);
        app.esperar(15000, () -> grade.getChildCount() == 1 && preparacoes(grade).size() == 2);
        // The second card is delivery 3, with one unit, and it gets two clicks with no idling in
        // between. The wait ends once that unit is at 3 and no AlteraStatusPreparacao task is
        // running. Delivery 2's units must still be at 1, giving [1, 1, 3].
        View todos = preparacoes(grade).get(1).findViewById(R.id.btn_confirmarTodos); // delivery 3, one unit
        todos.performClick();
        todos.performClick();
        app.esperar(() -> statusDaEntrega(3).equals("[3]") && !AppTeste.emExecucao("PreparacaoView$AlteraStatusPreparacao"));
        assertEquals("[1, 1, 3]", statusDaEntrega(2, 3));
    }

    /**
     * Cards are the children of R.id.container inside the grid's first child, and an empty grid
     * gives an empty list. Each child is cast to PreparacaoView, so any other view there would
     * throw.
     */
    private static List<PreparacaoView> preparacoes(GridView grade) {
        List<PreparacaoView> r = new ArrayList<>();
        if (grade.getChildCount() > 0) {
            ViewGroup container = grade.getChildAt(0).findViewById(R.id.container);
            for (int i = 0; i < container.getChildCount(); i++)
                r.add((PreparacaoView) container.getChildAt(i));
        }
        return r;
    }

    private static String quantidade(PreparacaoView p) {
        return ((TextView) p.findViewById(R.id.txt_quantidade)).getText().toString();
    }

    /** Status of the kitchen units of the given deliveries, in order. */
    private String statusDaEntrega(int... entregas) {
        // Loops over the deliveries first, so the statuses are grouped in the order the ids are
        // passed and follow the server's list order within one delivery. An id with no units adds
        // nothing.
        List<Integer> r = new ArrayList<>();
        synchronized (app.servidor) {
            for (int e : entregas)
                for (Dados.PreparacaoDados pr : app.servidor.dados.preparacoes)
                    if (pr.id_entrega == e)
                        r.add(pr.id_status_preparacao);
        }
        return r.toString();
    }

    // ---- 6. Drawers and menus ----

    @Test
    public void gavetasLevamAoQueNomeiam() {
        // The left drawer's items: the log item starts ErrosActivity, settings starts
        // ConfiguracoesActivity for a result with code 60, and change user starts LoginActivity
        // for a result with TrocarMesa.
        Insumos2Activity estoque = entrar("estoque");
        NavigationView nav = estoque.findViewById(R.id.nav_menu_esquerdo);
        nav.getMenu().performIdentifierAction(R.id.nav_log, 0);
        assertEquals(ErrosActivity.class.getName(), shadowOf(estoque).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_configuracoes, 0);
        ShadowActivity.IntentForResult config = shadowOf(estoque).getNextStartedActivityForResult();
        assertEquals(ConfiguracoesActivity.class.getName(), config.intent.getComponent().getClassName());
        assertEquals(60, config.requestCode);
        nav.getMenu().performIdentifierAction(R.id.nav_trocar_usuario, 0);
        ShadowActivity.IntentForResult troca = shadowOf(estoque).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), troca.intent.getComponent().getClassName());
        assertTrue(troca.intent.getBooleanExtra("TrocarMesa", false));

        // On the kitchen screen, result code 1 from the change-user login finishes the screen.
        PedidosActivity cozinha = abrir(PedidosActivity.class, new Intent(estoque, PedidosActivity.class));
        ((NavigationView) cozinha.findViewById(R.id.nav_menu_esquerdo)).getMenu().performIdentifierAction(R.id.nav_trocar_usuario, 0);
        troca = shadowOf(cozinha).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), troca.intent.getComponent().getClassName());
        assertTrue(troca.intent.getBooleanExtra("TrocarMesa", false));
        shadowOf(cozinha).receiveResult(troca.intent, 1, null);
        assertTrue(cozinha.isFinishing());

        // closed, the screens stop refreshing
        app.fechar(cozinha);
        app.fechar(estoque);
        app.esperar(() -> !lacoVivo("Insumos2Activity$Reload") && !lacoVivo("PedidosActivity$Reload"));
    }
}
