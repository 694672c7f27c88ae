/*
 * Robolectric tests that drive the sales screen and the screens it opens against the server data
 * held by the AppTeste rule. Each test logs in with app.entrar and may seed or change
 * app.servidor.dados while holding the app.servidor lock. It then works the views and checks both
 * what the screen shows and what reached the server: sales, printouts, notifications and ordered
 * quantities. Static fields on LoginActivity carry state between screens, so limpar resets two of
 * them before every test. The private helpers find the newest showing dialog by a view id, switch
 * bottom tabs, count list entries and lay out RecyclerViews so their rows exist before a tap.
 */
package com.bratedex.tchef.titanchef;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Spinner;
import com.bratedex.tchef.titanchef.Activitys.ClienteEnderecoActivity;
import com.bratedex.tchef.titanchef.Activitys.ConfiguracoesActivity;
import com.bratedex.tchef.titanchef.Activitys.ErrosActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.DetalhesActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.ExibeContaActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.PagamentoActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.PassadorActivity;
import com.bratedex.tchef.titanchef.Banco.LogErro;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import java.util.ArrayList;
import java.util.List;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.NovaVendaMesaActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.VendasNewActivity;
import com.bratedex.tchef.titanchef.ClassesEspeciais.CheckMarcador;
import com.bratedex.tchef.titanchef.ClassesEspeciais.HorizontalListView;
import com.bratedex.tchef.titanchef.Objetos.VendaMarcador;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import servidor.Dados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers idle the main looper before they read views, so work the app queued on the main
 * thread has run first.
 */
@RunWith(RobolectricTestRunner.class)
public class VendasTest {

    /**
     * JUnit builds a new test-class instance for every test method, so each test gets its own
     * AppTeste, and with it its own server data.
     */
    @Rule
    public AppTeste app = new AppTeste();

    /**
     * Static fields outlive the test instance in the same JVM, so without this a test would start
     * with markers or a sync stamp left over from an earlier test.
     */
    @Before
    public void limpar() {
        // statics the app keeps between screens
        LoginActivity.Marcadores = null;
        // trocaDeBandeiraCarregaCardapio waits for this field to take the server's stamp, which
        // only proves a fresh read if the field starts empty.
        LoginActivity.ultimaSincronizacao = null;
    }

    /** The newest dialog on screen holding the view (a menu resync may open its own over it). */
    private static Dialog dialogo(int id) {
        // Drains queued main-thread work first, so a dialog shown from a posted task is already in
        // the shown list.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> todos = ShadowDialog.getShownDialogs();
        // Scans from the last entry so the most recently shown dialog wins; isShowing skips
        // dialogs closed since, and the id test picks the one that actually holds the wanted view.
        for (int i = todos.size() - 1; i >= 0; i--)
            if (todos.get(i).isShowing() && todos.get(i).findViewById(id) != null)
                return todos.get(i);
        // Callers chain findViewById on the result, so a missing dialog fails the test with a
        // NullPointerException rather than an assertion message.
        return null;
    }

    private static void preferencia(String chave, boolean valor) {
        // commit() writes synchronously, so the value is stored before app.entrar opens a screen
        // that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(chave, valor).commit();
    }

    /** Opens the new comanda dialog from the comandas tab, once its three markers are loaded. */
    private View novaComanda(VendasNewActivity tela) {
        // Two comandas is the count the seeded data gives on this tab, and waiting for it ensures
        // the screen has loaded before the button is pressed.
        aba(tela, R.id.nav_comandas);
        app.esperar(() -> itens(tela.findViewById(R.id.ltv_comandas)) == 2);
        app.clicar(tela.findViewById(R.id.btn_novaVenda));
        // getRootView climbs from the description field to the dialog's root view, so later
        // lookups cover the whole dialog, including the marker list.
        View dialogo = dialogo(R.id.edt_descricao).findViewById(R.id.edt_descricao).getRootView();
        HorizontalListView marcadores = dialogo.findViewById(R.id.ltv_marcadores);
        // The marker adapter is filled after the dialog shows, so the helper waits for all three
        // markers before handing the dialog to the test.
        app.esperar(() -> marcadores.getAdapter() != null && marcadores.getAdapter().getCount() == 3);
        return dialogo;
    }

    /**
     * setSelectedItemId fires the item-selected listener just as a tap on the tab would, so the
     * screen switches its list.
     */
    private static void aba(VendasNewActivity tela, int id) {
        ((BottomNavigationView) tela.findViewById(R.id.nav_vendas)).setSelectedItemId(id);
    }

    private static android.view.Menu menu(VendasNewActivity tela) {
        // Idles first so a menu rebuild the app queued has happened before items are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) tela.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Returns -1 while no adapter is set, so a wait for a count of 0 or more cannot pass before
     * the list has loaded; views that are neither ListView nor RecyclerView throw
     * ClassCastException.
     */
    private static int itens(View lista) {
        if (lista instanceof ListView)
            return ((ListView) lista).getAdapter() == null ? -1 : ((ListView) lista).getAdapter().getCount();
        RecyclerView.Adapter a = ((RecyclerView) lista).getAdapter();
        return a == null ? -1 : a.getItemCount();
    }

    /** Lays a list out so its rows exist. */
    private static void dispor(RecyclerView lista) {
        // A RecyclerView only creates row views during layout, so findViewByPosition and
        // findViewHolderForAdapterPosition return null until this fixed 480 by 800 pass runs.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 800);
    }

    /** Taps a row as a finger would. */
    private void tocar(RecyclerView lista, int posicao) {
        dispor(lista);
        // Only rows that fit inside the 800 pixel height exist after dispor, so posicao must be
        // one of the first visible rows.
        app.tocar(lista, lista.getLayoutManager().findViewByPosition(posicao));
    }

    // 1. Lists

    @Test
    public void listasDoGarcom() {
        // Marker 2 is attached to the third sale in the server list; the first comanda row is
        // later expected to show exactly one checked marker.
        VendaMarcador m = new VendaMarcador();
        m.id_venda = 3;
        m.id_marcador = 2;
        m.descricao = "Prioridade";
        m.cor = "C62828";
        // The tests take this same lock around every read or write of the server data, because the
        // app reads that data while it runs.
        synchronized (app.servidor) {
            app.servidor.dados.vendas.get(2).marcadores.add(m);
        }
        VendasNewActivity tela = app.entrar("garcom", "1234");
        ListView mesas = tela.findViewById(R.id.ltv_mesas2);
        // Sales 1 (table 3) and 2 (tables 6 and 7): one entry each
        app.esperar(() -> itens(mesas) == 2);
        // getView builds the second table row straight from the adapter, so no layout pass is
        // needed to read its table numbers.
        View linha = mesas.getAdapter().getView(1, null, mesas);
        assertEquals("6", ((TextView) linha.findViewById(R.id.txt_numero_acessoriomultiplo)).getText().toString());
        assertEquals("7", ((TextView) linha.findViewById(R.id.txt_numero_acessorio_secundario)).getText().toString());

        BottomNavigationView nav = tela.findViewById(R.id.nav_vendas);
        // findItem returns null for items removed from the menu, so these checks show the waiter
        // login gets no history or calls tab.
        assertNull(nav.getMenu().findItem(R.id.nav_historico));
        assertNull(nav.getMenu().findItem(R.id.nav_ligacoes));

        aba(tela, R.id.nav_comandas);
        RecyclerView comandas = tela.findViewById(R.id.ltv_comandas);
        app.esperar(() -> itens(comandas) == 2);
        dispor(comandas);
        RecyclerView.ViewHolder vh = comandas.findViewHolderForAdapterPosition(0);
        HorizontalListView marcadores = vh.itemView.findViewById(R.id.ltv_marcadores);
        assertEquals(1, marcadores.getAdapter().getCount());
        // Each marker row holds its toggle under tg_marcador; the toggle's checked state shows
        // whether the sale carries the marker.
        CheckMarcador marcador = (CheckMarcador) marcadores.getAdapter().getView(0, null, marcadores).findViewById(R.id.tg_marcador);
        assertTrue(marcador.isChecked());
        // The name is shown with one space on each side.
        assertEquals(" Prioridade ", marcador.getText().toString());
        // the row is tall enough for the marker and its name
        View item = (View) marcador.getParent();
        // The list height must fit the toggle's minimum height plus the row's top and bottom
        // padding, or the marker would be clipped.
        assertTrue(marcadores.getLayoutParams().height >= marcador.getMinHeight() + item.getPaddingTop() + item.getPaddingBottom());

        // a comanda opened elsewhere shows on Atualizar
        synchronized (app.servidor) {
            // Sale 9 is added straight to the server, so it only appears once Atualizar fetches
            // the list again, taking the count from 2 to 3.
            Dados.VendaDados v = new Dados.VendaDados();
            v.id_Venda = 9;
            v.tipo_venda = "COMANDA";
            v.descricao = "Nova";
            app.servidor.dados.vendas.add(v);
        }
        shadowOf(tela).clickMenuItem(R.id.action_atualizar);
        app.esperar(() -> itens(comandas) == 3);

        // setQuery with submit false still calls the query-text listener, and the assertion right
        // after it relies on the filter applying without a wait.
        SearchView filtro = (SearchView) menu(tela).findItem(R.id.action_filtro).getActionView();
        filtro.setQuery("joao", false);
        assertEquals(1, itens(comandas));
    }

    @Test
    public void listasDoGerenteComHistoricoELigacoes() {
        // Receber_Ligacao adds the calls tab and Exibir_Mesas false removes the tables tab, so the
        // comanda list becomes the first one shown.
        preferencia("Receber_Ligacao", true);
        preferencia("Exibir_Mesas", false);
        VendasNewActivity tela = app.entrar("gerente", "1234");
        BottomNavigationView nav = tela.findViewById(R.id.nav_vendas);
        assertNull(nav.getMenu().findItem(R.id.nav_mesas));
        app.esperar(() -> tela.findViewById(R.id.ltv_comandas).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tela.findViewById(R.id.ltv_mesas2).getVisibility());
        aba(tela, R.id.nav_historico);
        RecyclerView historico = tela.findViewById(R.id.ltv_historico);
        // One closed sale appears in the history at the start.
        app.esperar(() -> itens(historico) == 1);
        // a sale closed elsewhere shows on the next automatic refresh (every 10 s)
        synchronized (app.servidor) {
            // Status 2 marks sale 3 as closed on the server, which the history should pick up
            // without any user action.
            app.venda(3).status = 2;
        }
        // The 15 second limit is longer than one 10 second refresh period, so at least one
        // automatic refresh falls inside the loop.
        long fim = System.currentTimeMillis() + 15000;
        while (itens(historico) != 2 && System.currentTimeMillis() < fim) {
            // A condition that is already true still lets esperar run pending work, and the short
            // sleep keeps the loop from spinning.
            app.esperar(() -> true);
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        // Repeats the loop's condition as an assertion, so a timeout fails with the counts shown.
        assertEquals(2, itens(historico));
        aba(tela, R.id.nav_ligacoes);
        RecyclerView ligacoes = tela.findViewById(R.id.ltv_ligacoes);
        app.esperar(() -> itens(ligacoes) == 1);
    }

    // 2. New comanda

    @Test
    public void novaComandaComMarcadores() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        View dialogo = novaComanda(tela);
        HorizontalListView marcadores = dialogo.findViewById(R.id.ltv_marcadores);

        ((RadioButton) dialogo.findViewById(R.id.rb_entrega)).setChecked(true);
        EditText descricao = dialogo.findViewById(R.id.edt_descricao);
        assertEquals("Entrega ", descricao.getText().toString());
        assertTrue(((CheckMarcador) dialogo.findViewById(R.id.ckb_vincularServicos)).isChecked());
        assertTrue(((CheckMarcador) dialogo.findViewById(R.id.ckb_embalarItens)).isChecked());
        ((RadioButton) dialogo.findViewById(R.id.rb_paraLevar)).setChecked(true);
        assertFalse(((CheckMarcador) dialogo.findViewById(R.id.ckb_vincularServicos)).isChecked());
        // The switch swapped the prefix, so the text appended here makes "Para levar Rui".
        descricao.append("Rui");
        // choose the second marker by tapping its toggle
        View segundo = marcadores.getAdapter().getView(1, null, marcadores);
        ((CheckMarcador) segundo.findViewById(R.id.tg_marcador)).performClick();
        // scrolling back reuses its row for the first marker, which keeps the second one chosen
        marcadores.getAdapter().getView(0, segundo, marcadores);

        // Confirming creates the sale on the server and opens AdicionarProdutosActivity2 with the
        // new id as an int extra, unlike the string extra the options dialog sends.
        app.clicar(dialogo.findViewById(R.id.btn_confirmarComanda));
        Intent proxima = app.proximaTela(tela);
        assertEquals(AdicionarProdutosActivity2.class.getName(), proxima.getComponent().getClassName());
        int id = proxima.getIntExtra("Id_Venda", 0);
        Dados.VendaDados v = app.venda(id);
        assertEquals("Para levar Rui", v.descricao);
        assertTrue(v.embalar);
        assertFalse(v.vincularServicos);
        assertEquals(1, v.marcadores.size());
        // Only marker 2 was saved, so passing the second marker's row back to getView for the
        // first marker did not move the choice.
        assertEquals(2, v.marcadores.get(0).id_marcador);
    }

    @Test
    public void novaComandaRecusadaAvisa() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        View dialogo = novaComanda(tela);
        synchronized (app.servidor) {
            // With no employees left the server refuses the new comanda.
            app.servidor.dados.funcionarios.clear();
        }
        int antes = app.servidor.dados.vendas.size();
        app.clicar(dialogo.findViewById(R.id.btn_confirmarComanda));
        // The refusal shows as an alert dialog, found by its content text view.
        app.esperar(() -> dialogo(cn.pedant.SweetAlert.R.id.content_text) != null);
        // No next screen was opened and the server list kept its size, so a refused comanda leaves
        // nothing behind.
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertEquals(antes, app.servidor.dados.vendas.size());
    }

    // 3. New table sale

    @Test
    public void novaVendaDeMesa() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        // Waits for the table list so the screen has loaded before the new-sale button is pressed.
        app.esperar(() -> itens(tela.findViewById(R.id.ltv_mesas2)) == 2);
        app.clicar(tela.findViewById(R.id.btn_novaVenda));
        Intent intent = shadowOf(tela).getNextStartedActivity();
        assertEquals(NovaVendaMesaActivity.class.getName(), intent.getComponent().getClassName());
        // Starts the activity named by the captured intent so its own behaviour can be tested.
        NovaVendaMesaActivity nova = app.abrir(NovaVendaMesaActivity.class, intent);
        RecyclerView livres = nova.findViewById(R.id.ltv_mesasLivres);
        // tables 3, 6 and 7 are taken
        app.esperar(() -> itens(livres) == 5);
        // Tapping the second free table creates a table sale and moves on.
        tocar(livres, 1);
        Intent proxima = app.proximaTela(nova);
        assertEquals(AdicionarProdutosActivity2.class.getName(), proxima.getComponent().getClassName());
        Dados.VendaDados v = app.venda(proxima.getIntExtra("Id_Venda", 0));
        assertEquals("MESA", v.tipo_venda);
        assertEquals(1, v.mesas.size());
        // The sale holds just the table that was tapped, and the same table id travels in the
        // Id_Mesa extra.
        assertEquals(proxima.getIntExtra("Id_Mesa", 0), (int) v.mesas.get(0));
        // The table picker finishes itself once the sale is opened.
        assertTrue(nova.isFinishing());
    }

    // 4. Sale options

    private Dialog opcoesDaComanda(VendasNewActivity tela) {
        aba(tela, R.id.nav_comandas);
        RecyclerView comandas = tela.findViewById(R.id.ltv_comandas);
        app.esperar(() -> itens(comandas) == 2);
        // Tapping the first comanda opens its options dialog, recognised by its add-products row.
        tocar(comandas, 0);
        return dialogo(R.id.lnr_addProduto);
    }

    @Test
    public void opcoesDaVendaERecado() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        Dialog opcoes = opcoesDaComanda(tela);
        // For a waiter the client address option shows and the payment option is hidden.
        assertEquals(View.VISIBLE, opcoes.findViewById(R.id.lnr_addClinteEndereco).getVisibility());
        assertEquals(View.GONE, opcoes.findViewById(R.id.lnr_pagamento).getVisibility());
        app.clicar(opcoes.findViewById(R.id.lnr_addProduto));
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(AdicionarProdutosActivity2.class.getName(), i.getComponent().getClassName());
        // This dialog sends the sale id and the comanda description as string extras.
        assertEquals("3", i.getStringExtra("Id_Venda"));
        assertEquals("1", i.getStringExtra("DescricaoComanda"));

        // The options dialog is opened again before each option, so each click lands on a dialog
        // that is showing.
        opcoes = opcoesDaComanda(tela);
        app.clicar(opcoes.findViewById(R.id.lnr_addClinteEndereco));
        assertEquals(ClienteEnderecoActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        opcoes = opcoesDaComanda(tela);
        app.clicar(opcoes.findViewById(R.id.lnr_detalharConsumo));
        assertEquals(DetalhesActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        opcoes = opcoesDaComanda(tela);
        View recado = opcoes.findViewById(R.id.btn_recado);
        assertEquals(View.VISIBLE, recado.getVisibility());
        app.clicar(recado);
        // The message option opens an AlertDialog with printer and subject spinners and a text
        // field.
        AlertDialog dlg = (AlertDialog) dialogo(R.id.edt_recado);
        ((Spinner) dlg.findViewById(R.id.spn_impressoras)).setSelection(1);
        ((Spinner) dlg.findViewById(R.id.spn_assunto)).setSelection(1);
        ((EditText) dlg.findViewById(R.id.edt_recado)).setText("sem gelo/com limão");
        // The positive button sends the message; the printer chosen at spinner position 1 arrives
        // as printer id 2 and the subject at position 1 as the "RECADO - Atraso" line.
        app.clicar(dlg.getButton(DialogInterface.BUTTON_POSITIVE));
        app.esperar(() -> "Recado enviado!".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (app.servidor) {
            // The newest printout on the server is the message just sent, checked line by line.
            Dados.Impressao imp = app.servidor.dados.impressoes.get(app.servidor.dados.impressoes.size() - 1);
            assertEquals("RECADO", imp.tipo);
            assertEquals(2, imp.id_impressora);
            assertEquals(3, imp.id_venda);
            assertTrue(imp.linhas.contains("RECADO - Atraso"));
            assertTrue(imp.linhas.contains("sem gelo/com limão"));
        }
    }

    @Test
    public void semFuncionarioAsOpcoesDaVendaFuncionam() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        // a session with no employee, which the sales screen allows
        LoginActivity.fun = null;
        Dialog opcoes = opcoesDaComanda(tela);
        // With no employee set, the payment option stays hidden and adding products still opens
        // the products screen.
        assertEquals(View.GONE, opcoes.findViewById(R.id.lnr_pagamento).getVisibility());
        app.clicar(opcoes.findViewById(R.id.lnr_addProduto));
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(AdicionarProdutosActivity2.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void recadoSemImpressoraNaoEnvia() {
        synchronized (app.servidor) {
            // With no printers on the server, the message has no printer to go to.
            app.servidor.dados.impressoras.clear();
        }
        VendasNewActivity tela = app.entrar("garcom", "1234");
        app.clicar(opcoesDaComanda(tela).findViewById(R.id.btn_recado));
        AlertDialog dlg = (AlertDialog) dialogo(R.id.edt_recado);
        ((EditText) dlg.findViewById(R.id.edt_recado)).setText("sem gelo");
        // Confirming the message dialog must leave no RECADO printout on the server.
        app.clicar(dlg.getButton(DialogInterface.BUTTON_POSITIVE));
        synchronized (app.servidor) {
            for (Dados.Impressao imp : app.servidor.dados.impressoes)
                assertFalse(imp.tipo.equals("RECADO"));
        }
    }

    @Test
    public void gerenteVePagamento() {
        VendasNewActivity tela = app.entrar("gerente", "1234");
        Dialog opcoes = opcoesDaComanda(tela);
        View pagamento = opcoes.findViewById(R.id.lnr_pagamento);
        // The manager login shows the payment option, which opens PagamentoActivity for sale 3.
        assertEquals(View.VISIBLE, pagamento.getVisibility());
        app.clicar(pagamento);
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(PagamentoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("Id_Venda"));
    }

    // 5. Bill

    private Dialog opcoesDaMesa(VendasNewActivity tela) {
        ListView mesas = tela.findViewById(R.id.ltv_mesas2);
        app.esperar(() -> itens(mesas) == 2);
        // performItemClick on the first table row (sale 1) opens its options dialog, found by the
        // print-bill row.
        mesas.performItemClick(mesas.getAdapter().getView(0, null, mesas), 0, 0);
        return dialogo(R.id.lnr_imprimirConta);
    }

    /**
     * Copies the CONTA printouts under the lock, so callers can read the list after the lock is
     * released.
     */
    private List<Dados.Impressao> contas() {
        List<Dados.Impressao> r = new ArrayList<>();
        synchronized (app.servidor) {
            for (Dados.Impressao imp : app.servidor.dados.impressoes)
                if (imp.tipo.equals("CONTA"))
                    r.add(imp);
        }
        return r;
    }

    @Test
    public void contaImpressa() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        app.clicar(opcoesDaMesa(tela).findViewById(R.id.lnr_imprimirConta));
        app.esperar(() -> contas().size() == 1);
        // The bill for sale 1 goes to printer 1, and the toast confirms it.
        assertEquals(1, contas().get(0).id_impressora);
        assertEquals(1, contas().get(0).id_venda);
        app.esperar(() -> "Imprimindo conta...".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contaComTroco() {
        // Troco_Mesa makes the print option first ask which change amount to print.
        preferencia("Troco_Mesa", true);
        VendasNewActivity tela = app.entrar("garcom", "1234");
        app.clicar(opcoesDaMesa(tela).findViewById(R.id.lnr_imprimirConta));
        Dialog troco = dialogo(R.id.rb_troco50);
        RadioButton cinquenta = troco.findViewById(R.id.rb_troco50);
        cinquenta.setChecked(true);
        app.clicar(troco.findViewById(R.id.btn_imprimir));
        app.esperar(() -> contas().size() == 1);
        List<String> linhas = contas().get(0).linhas;
        // The chosen change amount's label is printed as the last line of the bill.
        assertEquals(cinquenta.getText().toString(), linhas.get(linhas.size() - 1));
    }

    @Test
    public void gerenteVeContaNaTela() {
        // Visualizar_Conta_Tela makes the manager's bill option show the bill on screen instead of
        // printing it, and relabels the option.
        preferencia("Visualizar_Conta_Tela", true);
        preferencia("Troco_Mesa", true);
        VendasNewActivity tela = app.entrar("gerente", "1234");
        Dialog opcoes = opcoesDaMesa(tela);
        assertEquals("Visualizar conta", ((TextView) opcoes.findViewById(R.id.txt_imprimirVisualizarConta)).getText().toString());
        app.clicar(opcoes.findViewById(R.id.lnr_imprimirConta));
        RadioButton cem = dialogo(R.id.rb_troco100).findViewById(R.id.rb_troco100);
        cem.setChecked(true);
        app.clicar(dialogo(R.id.rb_troco100).findViewById(R.id.btn_imprimir));
        // With the change amount chosen, the bill opens in ExibeContaActivity as a string array
        // whose last line is that amount.
        Intent proxima = app.proximaTela(tela);
        assertEquals(ExibeContaActivity.class.getName(), proxima.getComponent().getClassName());
        String[] conta = proxima.getStringArrayExtra("Conta");
        assertEquals(cem.getText().toString(), conta[conta.length - 1]);
        // Nothing was printed yet: viewing the bill does not print it.
        assertTrue(contas().isEmpty());
        ExibeContaActivity exibe = app.abrir(ExibeContaActivity.class, proxima);
        // The bill screen shows the first bill line, trimmed of its padding.
        assertTrue(((TextView) exibe.findViewById(R.id.txt_conta)).getText().toString().contains(conta[0].trim()));
        // Printing from the bill screen sends one CONTA printout for sale 1.
        app.clicar(exibe.findViewById(R.id.btn_imprimir));
        app.esperar(() -> contas().size() == 1);
        assertEquals(1, contas().get(0).id_venda);
    }

    // 6. Brand and menu

    /** Picks a brand in the picker and waits until its menu is loaded and stored. */
    private void escolherBandeira(int posicao) {
        // The brand picker is the showing dialog that holds ltv_bandeiras.
        ListView bandeiras = dialogo(R.id.ltv_bandeiras).findViewById(R.id.ltv_bandeiras);
        bandeiras.performItemClick(bandeiras.getAdapter().getView(posicao, null, bandeiras), posicao, 0);
        // Waits until the stored menu belongs to the picked brand, whose id is the picker position
        // plus one in the seeded data.
        app.esperar(() -> LoginActivity.carregarCardapioNewDaMemoria() != null
                && LoginActivity.carregarCardapioNewDaMemoria().id_bandeira == posicao + 1);
    }

    private static boolean temProduto(String nome) {
        // Before any menu has loaded the product list is null, which counts as not found.
        if (LoginActivity.Produtos == null)
            return false;
        for (Produto p : LoginActivity.Produtos)
            if (nome.equals(p.descricao))
                return true;
        return false;
    }

    @Test
    public void trocaDeBandeiraCarregaCardapio() {
        synchronized (app.servidor) {
            // Sets the server's sync stamp, which the app should copy into
            // LoginActivity.ultimaSincronizacao.
            app.servidor.dados.parametros.sincronizacao = "12/05/2025 10:00:00";
        }
        VendasNewActivity tela = app.entrar("garcom", "1234");
        // two brands: the picker opens at the start
        escolherBandeira(0);
        // Brand 1's menu holds Calabresa.
        assertTrue(temProduto("Calabresa"));
        // The change-menu action opens the brand picker again.
        shadowOf(tela).clickMenuItem(R.id.action_alterarCardapio);
        escolherBandeira(1);
        assertTrue(temProduto("X-Burger"));
        // Both the selected brand and the stored menu now point to brand 2.
        assertEquals(2, LoginActivity.id_Bandeira);
        assertEquals(2, LoginActivity.carregarCardapioNewDaMemoria().id_bandeira);

        // a newer sync stamp on the server reloads the brand's menu
        app.esperar(() -> "12/05/2025 10:00:00".equals(LoginActivity.ultimaSincronizacao));
        // The new product copies the size, segment and divisor ids of the second menu's first
        // product, so it matches that menu's existing ids, and only its id and name are new.
        Produto novo = new Produto();
        synchronized (app.servidor) {
            Produto x = app.servidor.dados.cardapios.get(1).produtos.get(0);
            novo.id_produto = 99;
            novo.id_produto_tamanho = x.id_produto_tamanho;
            novo.id_segmento = x.id_segmento;
            novo.id_tamanho = x.id_tamanho;
            novo.id_divisor = x.id_divisor;
            novo.descricao = "X-Salada";
            app.servidor.dados.cardapios.get(1).produtos.add(novo);
        }
        // the stamp the login's server poll reads from the parameters
        LoginActivity.sincronizacao = "13/05/2025 10:00:00";
        // Atualizar compares the stamps, and because they differ it reloads the current brand's
        // menu, bringing in X-Salada.
        shadowOf(tela).clickMenuItem(R.id.action_atualizar);
        app.esperar(() -> temProduto("X-Salada"));
    }

    // 7. Notifications

    @Test
    public void notificacoesNoSino() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        // the terminal's address on the network (none under test)
        LoginActivity.IP_Entidade = "192.168.0.20";
        shadowOf(tela).clickMenuItem(R.id.action_atualizar);
        MenuItem sino = menu(tela).findItem(R.id.action_notificacao);
        // The bell only shows once there are notifications to report.
        app.esperar(sino::isVisible);
        Drawable contagem = ((LayerDrawable) sino.getIcon()).findDrawableByLayerId(R.id.ic_group_count);
        // The count layer keeps its number in a private field named count, read here by
        // reflection; two notifications are pending.
        assertEquals("2", ReflectionHelpers.getField(contagem, "count"));
        shadowOf(tela).clickMenuItem(R.id.action_notificacao);
        // Opening the bell shows the notifications as alert dialogs, and the newest one holds the
        // confirm button.
        Dialog ultimo = dialogo(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("Pedido da mesa 3 pronto", ((TextView) ultimo.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        app.clicar(ultimo.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        app.esperar(() -> {
            synchronized (app.servidor) {
                // Confirming the newest alert marks the second notification as seen on the server.
                return app.servidor.dados.notificacoes.get(1).notificado;
            }
        });
        // The first notification stays unseen, since only one alert was confirmed.
        assertFalse(app.servidor.dados.notificacoes.get(0).notificado);
    }

    // 8. Favourites and weighed products

    private PassadorActivity abrirPassador(VendasNewActivity tela, int menu) {
        // A brand must be picked first, because the product lists come from its menu.
        escolherBandeira(0);
        MenuItem item = menu(tela).findItem(menu);
        // The favourites and scale actions appear in the menu only after it has loaded.
        app.esperar(item::isVisible);
        shadowOf(tela).clickMenuItem(menu);
        app.esperar(() -> tela.findViewById(R.id.ltv_favoritosBalanca) != null
                && ((ListView) tela.findViewById(R.id.ltv_favoritosBalanca)).getAdapter() != null);
        ListView produtos = tela.findViewById(R.id.ltv_favoritosBalanca);
        // Tapping the first product opens PassadorActivity, where it is ordered for one or more
        // tables at once.
        produtos.performItemClick(produtos.getAdapter().getView(0, null, produtos), 0, 0);
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(PassadorActivity.class.getName(), i.getComponent().getClassName());
        return app.abrir(PassadorActivity.class, i);
    }

    /**
     * Adds up every delivered quantity on the sale's items whose first size entry matches, so
     * quantities ordered before the test are included.
     */
    private double pedido(int idVenda, int idProdutoTamanho) {
        double q = 0;
        synchronized (app.servidor) {
            for (Dados.ItemDados it : app.venda(idVenda).itens)
                if (it.ptis.get(0).id_produto_tamanho == idProdutoTamanho)
                    for (Dados.EntregaDados e : it.entregas)
                        q += e.quantidade;
        }
        return q;
    }

    @Test
    public void favoritoPedidoEmVariasMesas() {
        preferencia("Produtos_Favoritos", true);
        VendasNewActivity tela = app.entrar("garcom", "1234");
        PassadorActivity passador = abrirPassador(tela, R.id.action_favoritos);
        RecyclerView mesas = passador.findViewById(R.id.rec_mesas);
        app.esperar(() -> itens(mesas) == 2);
        dispor(mesas);
        View linha0 = mesas.findViewHolderForAdapterPosition(0).itemView;
        View linha1 = mesas.findViewHolderForAdapterPosition(1).itemView;
        // sale 2 is on tables 6 and 7
        assertEquals("Mesa, 7 6", ((TextView) linha1.findViewById(R.id.txt_descricao)).getText().toString());
        // Calabresa (size 1) already ordered: 1 on sale 1
        app.esperar(() -> ((TextView) linha0.findViewById(R.id.txt_quantidade)).getText().toString().equals("Calabresa: 1"));
        // Both table cards are selected, so the order goes to sales 1 and 2.
        app.clicar(linha0.findViewById(R.id.card_view));
        app.clicar(linha1.findViewById(R.id.card_view));
        // the stepper starts at 1, the lowest of its range, and "+" takes it to 2
        app.clicar(((ElegantNumberButton) passador.findViewById(R.id.num_quantidade)).getChildAt(2));
        // Each sale ends with 3 ordered, for example sale 1: 1 already ordered plus the 2 from the
        // stepper.
        app.clicar(passador.findViewById(R.id.btn_realizarPedido));
        app.esperar(() -> pedido(1, 1) == 3 && pedido(2, 1) == 3);
        app.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Pedido realizado em "));

        // closed, the screen stops refreshing (its loop sleeps 5 s between refreshes)
        AsyncTask<?, ?, ?> reload = ReflectionHelpers.getField(passador, "taskReload");
        // The refresh task is taken before closing, so its end can still be checked after the
        // screen is gone.
        app.fechar(passador);
        // The 8 second limit is longer than the 5 second sleep, so the task has to finish within
        // one cycle of its loop.
        app.esperar(8000, () -> reload.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void balancaPedidoComPeso() {
        preferencia("Produtos_Balanca", true);
        VendasNewActivity tela = app.entrar("garcom", "1234");
        PassadorActivity passador = abrirPassador(tela, R.id.action_balanca);
        RecyclerView mesas = passador.findViewById(R.id.rec_mesas);
        app.esperar(() -> itens(mesas) == 2);
        dispor(mesas);
        // Selects the second table card, which is sale 2.
        app.clicar(mesas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view));
        ((EditText) passador.findViewById(R.id.edt_quantidadeBalanca)).setText("0.35");
        app.clicar(passador.findViewById(R.id.btn_realizarPedido));
        // The typed weight of 0.35 is ordered as the quantity for size 7 on sale 2 only.
        app.esperar(() -> pedido(2, 7) == 0.35);
        assertEquals(0, pedido(1, 7), 0);
        // sale 2 closes elsewhere; on the next refresh the one table left is taken for another weighing
        TextView selecionadas = passador.findViewById(R.id.txt_selecionados);
        // After an order the selection is cleared and the label reads that none is chosen.
        app.esperar(() -> selecionadas.getText().toString().equals("Nenhuma selecionada"));
        synchronized (app.servidor) {
            // Closing sale 2 on the server removes its card on the next refresh, leaving only
            // table 3.
            app.venda(2).status = 2;
        }
        app.esperar(() -> itens(mesas) == 1);
        dispor(mesas);
        app.clicar(mesas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view));
        // The remaining card selects table 3 again, so the screen still works after its list
        // changed.
        assertEquals("Mesa 3", selecionadas.getText().toString());
    }

    // 9. Drawer and menu

    private void gaveta(VendasNewActivity tela, int id) {
        NavigationView nav = tela.findViewById(R.id.nav_menu_esquerdo);
        // Calls the screen's drawer listener directly, as if the drawer item were tapped, then
        // idles so the screen it starts is recorded.
        tela.onNavigationItemSelected(nav.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gavetaLogTrocarUsuarioEStatus() {
        // Writes one entry to the error log before login, so the log screen lists exactly that
        // entry.
        new LogErro(RuntimeEnvironment.getApplication()).escreverLog("Teste", "falhou a impressora");
        VendasNewActivity tela = app.entrar("garcom", "1234");
        gaveta(tela, R.id.nav_log);
        Intent i = shadowOf(tela).getNextStartedActivity();
        assertEquals(ErrosActivity.class.getName(), i.getComponent().getClassName());
        ErrosActivity erros = app.abrir(ErrosActivity.class, i);
        ListView lista = erros.findViewById(R.id.ltv_erros);
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(lista.getAdapter().getItem(0).toString().contains("falhou a impressora"));

        // Changing user returns to LoginActivity with the TrocarMesa flag set.
        gaveta(tela, R.id.nav_trocar_usuario);
        i = shadowOf(tela).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("TrocarMesa", false));

        // The status action opens a dialog whose title here reports no connection to the server
        // machine.
        shadowOf(tela).clickMenuItem(R.id.action_status);
        assertEquals("Sem conexão com a máquina servidor!", ((TextView) dialogo(android.support.v7.appcompat.R.id.alertTitle)
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void configuracoesReiniciamATela() {
        VendasNewActivity tela = app.entrar("garcom", "1234");
        gaveta(tela, R.id.nav_configuracoes);
        // Settings is started for a result, so the intent is read from the for-result record.
        Intent i = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(ConfiguracoesActivity.class.getName(), i.getComponent().getClassName());
        ConfiguracoesActivity conf = app.abrir(ConfiguracoesActivity.class, i);
        ((CheckBox) conf.findViewById(R.id.ckb_trocoMesa)).setChecked(true);
        // Saving stores Troco_Mesa in the preferences, sets LoginActivity.TrocoMesa and closes the
        // settings screen.
        app.clicar(conf.findViewById(R.id.btn_salvar));
        assertTrue(conf.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("Troco_Mesa", false));
        assertTrue(LoginActivity.TrocoMesa);
        // The settings result is handed back to the sales screen by hand, as it would be when
        // returning.
        shadowOf(tela).receiveResult(i, android.app.Activity.RESULT_OK, null);
        // On RESULT_OK the sales screen starts a fresh copy of itself and finishes, so the new
        // settings take effect.
        assertEquals(VendasNewActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tela.isFinishing());
    }
}
