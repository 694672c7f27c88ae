/*
 * Drives the sale-details, payment and bill screens under Robolectric against AppTeste's local
 * server, logged in as the manager with the menu loaded. Each test opens sale 1 (table 3), acts on
 * the views as a user would, then checks the screen and the server's records, reading the records
 * inside synchronized (app.servidor). Holding that same lock while tapping keeps the server from
 * answering, so a test can show what going back or confirming early does. The helpers lay lists
 * out so that their rows exist, and they wait on the main looper for background loads.
 */
package com.bratedex.tchef.titanchef;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.DetalhesActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.ExibeContaActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.PagamentoActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterMesasLivres;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Comanda;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;
import servidor.Dados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: a sale's details (consumption, item options, services, discounts, tables), payment and the bill. */
@RunWith(RobolectricTestRunner.class)
public class DetalhesTest {

    /**
     * A fresh server and app connection for each test; its after() stops the app's polling tasks
     * and the server.
     */
    @Rule
    public AppTeste app = new AppTeste();

    /**
     * The default locale from before the test, put back in voltarLocale so that pt-BR does not
     * carry into other test classes.
     */
    private Locale antes;

    @Before
    public void entrar() {
        antes = Locale.getDefault();
        // The asserted money text, such as R$ 15,00 and R$ 83,60, is in pt-BR form, so the default
        // locale is pinned before any screen opens.
        Locale.setDefault(new Locale("pt", "BR"));
        // The manager's sales screen loads the menu that the item options read.
        app.entrarComCardapio("gerente");
        // Product sizes are waited for as well, since entrarComCardapio only waits until Segmentos
        // is filled.
        app.esperar(() -> LoginActivity.ProdutosTamanho != null && !LoginActivity.ProdutosTamanho.isEmpty());
    }

    @After
    public void voltarLocale() {
        Locale.setDefault(antes);
    }

    // ---- helpers ----

    /** Sale 1 (Mesa 3), opened as the sales screen's "detalhar consumo" does. */
    private DetalhesActivity detalhesDaMesa3() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetalhesActivity.class);
        // The ids go in as strings, not ints, and PodeEditar is true so the tests can change the
        // sale.
        i.putExtra("Id_Venda", "1");
        i.putExtra("Id_Mesa", "3");
        i.putExtra("DescricaoAcessorio", "Mesa 3");
        i.putExtra("DescricaoComanda", "1");
        i.putExtra("PodeEditar", true);
        return app.abrir(DetalhesActivity.class, i);
    }

    /**
     * Lays the view out at 1080x1920 so a ListView or RecyclerView creates child rows for
     * getChildAt and findViewByPosition to return.
     */
    private static void medir(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    /**
     * The position is a child index after layout, so it only matches the adapter position while
     * every row fits on the screen.
     */
    private View linha(ListView lista, int posicao) {
        medir(lista);
        return lista.getChildAt(posicao);
    }

    private void tocarLinha(ListView lista, int posicao) {
        // performItemClick calls the list's item click listener directly; idling then runs what
        // that listener posted.
        lista.performItemClick(linha(lista, posicao), posicao, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on a row of a RecyclerView. */
    private void tocar(RecyclerView rv, int posicao) {
        // Lays the list out first, so the row has real bounds for app.tocar to tap at their
        // centre.
        medir(rv);
        app.tocar(rv, rv.getLayoutManager().findViewByPosition(posicao));
        // A further second of looper time runs the work the tap posted, even delayed work, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The options and change screens are fragments in R.id.container, and a null there means none
     * is showing.
     */
    private View fragmento(DetalhesActivity tela) {
        Fragment f = tela.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(f);
        return f.getView();
    }

    /** Taps a row of the consumption and returns its options once their open sales have loaded. */
    private View opcoesDoItem(DetalhesActivity tela, int linha) {
        // The consumption list must reach its two rows first, or there would be no row to tap.
        tocarLinha(consumoCarregado(tela, 2), linha);
        View opcoes = fragmento(tela);
        // The open-sales spinner gets its adapter only when the fragment has loaded the sales, so
        // this waits for that.
        app.esperar(() -> ((Spinner) opcoes.findViewById(R.id.spn_vendasAbertas)).getAdapter() != null);
        return opcoes;
    }

    /**
     * Taps the fragment's confirm and goes back before the server answers (it holds the answer
     * meanwhile); returns once the task's answer has reached the screen, which stays up.
     */
    private void confirmarEVoltar(DetalhesActivity tela, View fragmento, String tarefa) throws InterruptedException {
        // The server cannot answer until this block ends, so the tap and the back press both
        // happen while the request is pending.
        synchronized (app.servidor) {
            fragmento.findViewById(R.id.btn_confirmar).performClick();
            tela.onBackPressed();
            // The extra second lets the fragment's exit run through, so the next check sees the
            // container empty.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen slides away
        }
        assertNull(tela.getSupportFragmentManager().findFragmentById(R.id.container));
        // Waits until the task's class name, such as OpcoesItemFragment$RealizarPedido, is on no
        // thread's stack.
        app.esperar(() -> !AppTeste.emExecucao(tarefa));
        Thread.sleep(200); // the answer reaches the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // An answer that arrives after the fragment has gone must not close the screen.
        assertFalse(tela.isFinishing());
    }

    /** Opens the tab, taps the row of its list (once it has its rows) and switches it on. */
    private View ativarNaAba(DetalhesActivity tela, int aba, int lista, int linhas, int linha) {
        app.clicar(tela.findViewById(aba));
        ListView rv = tela.findViewById(lista);
        // linhas is the row count the tab must show, which tells the test that its load has ended
        // before a row is tapped.
        app.esperar(() -> rv.getAdapter() != null && rv.getAdapter().getCount() == linhas);
        tocarLinha(rv, linha);
        // The tapped row opens the change fragment; toggle(false) then flips its switch without
        // animation, so the new state is set at once.
        View altera = fragmento(tela);
        ((SwitchButton) altera.findViewById(R.id.swt_ativar_desativar)).toggle(false);
        return altera;
    }

    /**
     * Linear search of the server's items; it returns null once an item has been removed, which
     * removerItemDaVenda relies on.
     */
    private Dados.ItemDados item(Dados.VendaDados v, int id) {
        for (Dados.ItemDados it : v.itens)
            if (it.id_item == id)
                return it;
        return null;
    }

    private ListView consumoCarregado(DetalhesActivity tela, int linhas) {
        ListView lista = tela.findViewById(R.id.ltv_consumo);
        app.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == linhas);
        return lista;
    }

    // ---- 1. consumption ----

    @Test
    public void consumoAgrupaPorItemComExtrasEComSem() {
        DetalhesActivity tela = detalhesDaMesa3();
        assertEquals("Mesa 3", tela.getTitle().toString());
        ListView lista = consumoCarregado(tela, 2);

        View pizza = linha(lista, 0);
        // The first row is numbered "1-", and it is the pizza with its extras and ingredient
        // changes.
        assertEquals("1-", texto(pizza, R.id.txt_numetoItem));
        assertTrue(texto(pizza, R.id.txt_descricao).startsWith("Calabresa"));
        // The extras line is waited for rather than read at once, because it is filled after the
        // row is first drawn.
        app.esperar(() -> texto(pizza, R.id.txt_extras).equals("Extras (Borda de catupiry)"));
        // Added ingredients show their count, as in 2x Azeitona; the removed ones show under Sem.
        assertEquals("Com (2x Azeitona)", texto(pizza, R.id.txt_com));
        assertEquals("Sem (Cebola)", texto(pizza, R.id.txt_sem));

        // The Coca-Cola's two orders are one row: 2 + 1
        View coca = lista.getChildAt(1);
        assertEquals("x 3", texto(coca, R.id.txt_quantidade));
        // Two deliveries show as a count instead of a single delivery date.
        assertEquals("2 entregas", texto(coca, R.id.txt_dataPedido));
        // A row with no extras hides the extras line instead of leaving it empty.
        app.esperar(() -> coca.findViewById(R.id.txt_extras).getVisibility() == View.GONE);
    }

    // ---- 2. item options ----

    @Test
    public void pedirMaisDeUmItemComObservacao() {
        DetalhesActivity tela = detalhesDaMesa3();
        // Row 1 is the Coca-Cola, item 2 on the server.
        View opcoes = opcoesDoItem(tela, 1);
        // The print checkbox is shown for an item the manager re-orders.
        assertEquals(View.VISIBLE, opcoes.findViewById(R.id.ckb_imprimir).getVisibility());

        ((EditText) opcoes.findViewById(R.id.edt_observacaoCozinha)).setText("Sem gelo");
        app.clicar(opcoes.findViewById(R.id.btn_confirmar));

        // The toast shows that the order went through; by then the options fragment has closed.
        app.esperar(() -> "Pedido realizado".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(tela.getSupportFragmentManager().findFragmentById(R.id.container));
        synchronized (app.servidor) {
            Dados.ItemDados coca = item(app.venda(1), 2);
            // The Coca-Cola had deliveries of 2 and 1, and the new order adds a third delivery of
            // 1 that carries the note.
            assertEquals(3, coca.entregas.size());
            assertEquals(1.0, coca.entregas.get(2).quantidade, 0.001);
            assertEquals("Sem gelo", coca.entregas.get(2).observacao);
        }
        // The details reload
        ListView lista = tela.findViewById(R.id.ltv_consumo);
        // After the reload the row sums 2 + 1 + 1, so it reads x 4.
        app.esperar(() -> texto(linha(lista, 1), R.id.txt_quantidade).equals("x 4"));
    }

    /** The waiter goes back before the order's answer comes: the screen stays up. */
    @Test
    public void pedidoRespondidoDepoisDeVoltar() throws InterruptedException {
        DetalhesActivity tela = detalhesDaMesa3();
        View opcoes = opcoesDoItem(tela, 1);
        confirmarEVoltar(tela, opcoes, "OpcoesItemFragment$RealizarPedido");
        synchronized (app.servidor) {
            // A third delivery exists, so the order was still placed although the waiter left the
            // options.
            assertEquals(3, item(app.venda(1), 2).entregas.size());
        }
    }

    @Test
    public void transferirItemParaOutraVenda() {
        DetalhesActivity tela = detalhesDaMesa3();
        View opcoes = opcoesDoItem(tela, 1);
        Spinner destinos = opcoes.findViewById(R.id.spn_vendasAbertas);
        app.clicar(opcoes.findViewById(R.id.nav_transferir));
        // Choosing transfer shows the panel that holds the destination spinner.
        assertEquals(View.VISIBLE, opcoes.findViewById(R.id.lnr_transferir).getVisibility());

        // Entry 1 is nº6 - Mesa; on the server this is sale 2, where the moved item is looked for
        // below.
        assertEquals("nº6 - Mesa", destinos.getAdapter().getItem(1));
        destinos.setSelection(1);
        app.clicar(opcoes.findViewById(R.id.btn_confirmar));

        app.esperar(() -> "Transferência de produto realizada!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(tela.getSupportFragmentManager().findFragmentById(R.id.container));
        synchronized (app.servidor) {
            // One of the three Coca-Colas moves, so sale 1 keeps 2 and sale 2's newest item is a
            // Coca-Cola of 1.
            assertEquals(2.0, app.servidor.quantidade(item(app.venda(1), 2)), 0.001);
            Dados.ItemDados novo = app.venda(2).itens.get(app.venda(2).itens.size() - 1);
            assertEquals("Coca-Cola", novo.ptis.get(0).produto);
            assertEquals(1.0, app.servidor.quantidade(novo), 0.001);
        }
        ListView lista = tela.findViewById(R.id.ltv_consumo);
        // The row drops from x 3 to x 2 after the reload.
        app.esperar(() -> texto(linha(lista, 1), R.id.txt_quantidade).equals("x 2"));
    }

    @Test
    public void removerItemDaVenda() {
        DetalhesActivity tela = detalhesDaMesa3();
        // Row 0 is the pizza, item 1.
        View opcoes = opcoesDoItem(tela, 0);
        app.clicar(opcoes.findViewById(R.id.nav_remover));
        app.clicar(opcoes.findViewById(R.id.btn_confirmar));

        app.esperar(() -> "Produto removido".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(tela.getSupportFragmentManager().findFragmentById(R.id.container));
        synchronized (app.servidor) {
            assertNull(item(app.venda(1), 1));
            // The removal leaves a cancellation record with the item id and employee id 1.
            Dados.Cancelamento c = app.servidor.dados.cancelamentos.get(0);
            assertEquals(1, c.id_item);
            assertEquals(1, c.id_funcionario);
        }
        // Only the Coca-Cola row is left.
        consumoCarregado(tela, 1);
    }

    /** The waiter goes back before the removal is answered: the screen stays up. */
    @Test
    public void remocaoRespondidaDepoisDeVoltar() throws InterruptedException {
        DetalhesActivity tela = detalhesDaMesa3();
        View opcoes = opcoesDoItem(tela, 0);
        app.clicar(opcoes.findViewById(R.id.nav_remover));
        confirmarEVoltar(tela, opcoes, "OpcoesItemFragment$RemoverItem");
        synchronized (app.servidor) {
            // The pizza is gone, so the removal was applied although the screen was left.
            assertNull(item(app.venda(1), 1));
        }
    }

    // ---- 3. services and discounts ----

    @Test
    public void gerenteAtivaServicoComValor() {
        DetalhesActivity tela = detalhesDaMesa3();
        app.clicar(tela.findViewById(R.id.nav_servicos));
        ListView lista = tela.findViewById(R.id.ltv_servicos);
        app.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        // Service row 0 is already on the sale and row 2 is not; row 2 is the one switched on
        // below.
        assertEquals("ATIVO", texto(linha(lista, 0), R.id.txt_ativo));
        assertEquals("INATIVO", texto(linha(lista, 2), R.id.txt_ativo));

        tocarLinha(lista, 2);
        View altera = fragmento(tela);
        ((SwitchButton) altera.findViewById(R.id.swt_ativar_desativar)).toggle(false);
        // The fragment's own label changes to ATIVADO when the switch turns on.
        assertEquals("ATIVADO", texto(altera, R.id.txt_ativo));
        EditText valor = altera.findViewById(R.id.edt_valorServicoReal);
        // The value field works as a currency mask: typed digits are cents, so 1500 reads R$
        // 15,00, with a no-break space after R$.
        valor.setText("1500");
        assertEquals("R$\u00a015,00", valor.getText().toString());
        app.clicar(altera.findViewById(R.id.btn_confirmar));

        app.esperar(() -> tela.getSupportFragmentManager().findFragmentById(R.id.container) == null);
        app.esperar(() -> texto(linha(lista, 2), R.id.txt_ativo).equals("ATIVO"));
        // The list row shows the same amount with a plain space.
        assertEquals("R$ 15,00", texto(linha(lista, 2), R.id.txt_valorServico));
        synchronized (app.servidor) {
            // Index 1 because the sale already had a service; the new one, id 3, is stored as a
            // fixed amount, with percentual false.
            VendaServico s = app.venda(1).servicos.get(1);
            assertEquals(3, s.id_servico);
            assertEquals(15.0, s.valor, 0.001);
            assertFalse(s.percentual);
        }
        // 76.00 of items + 10% + 15.00
        assertEquals(98.6, ConexaoNew.getVenda(1).valor_total, 0.001);
    }

    /** The manager goes back before the service change is answered: the screen stays up. */
    @Test
    public void servicoRespondidoDepoisDeVoltar() throws InterruptedException {
        DetalhesActivity tela = detalhesDaMesa3();
        View altera = ativarNaAba(tela, R.id.nav_servicos, R.id.ltv_servicos, 3, 2);
        ((EditText) altera.findViewById(R.id.edt_valorServicoReal)).setText("1500");
        confirmarEVoltar(tela, altera, "AlteraServicoFragment$AlteraServico");
        synchronized (app.servidor) {
            // Two services are stored, so the change reached the server although the manager left.
            assertEquals(2, app.venda(1).servicos.size());
        }
    }

    /** The manager goes back before the discount change is answered: the screen stays up. */
    @Test
    public void descontoRespondidoDepoisDeVoltar() throws InterruptedException {
        DetalhesActivity tela = detalhesDaMesa3();
        View altera = ativarNaAba(tela, R.id.nav_desconto, R.id.ltv_descontos, 2, 0);
        app.clicar(altera.findViewById(R.id.rb_percentual));
        ((EditText) altera.findViewById(R.id.edt_valorDescontoPerc)).setText("10");
        confirmarEVoltar(tela, altera, "AlteraDescontoFragment$AlteraDesconto");
        synchronized (app.servidor) {
            // One discount is stored despite the early back press.
            assertEquals(1, app.venda(1).descontos.size());
        }
    }

    @Test
    public void gerenteAtivaDescontoPercentualEDesligaServico() {
        DetalhesActivity tela = detalhesDaMesa3();
        app.clicar(tela.findViewById(R.id.nav_desconto));
        ListView descontos = tela.findViewById(R.id.ltv_descontos);
        // The sale starts with no discount, and the two rows are the kinds on offer.
        app.esperar(() -> descontos.getAdapter() != null && descontos.getAdapter().getCount() == 2);

        tocarLinha(descontos, 0);
        View altera = fragmento(tela);
        ((SwitchButton) altera.findViewById(R.id.swt_ativar_desativar)).toggle(false);
        // Choosing percent shows the percent field, which then takes 10.
        app.clicar(altera.findViewById(R.id.rb_percentual));
        assertEquals(View.VISIBLE, altera.findViewById(R.id.edt_valorDescontoPerc).getVisibility());
        ((EditText) altera.findViewById(R.id.edt_valorDescontoPerc)).setText("10");
        app.clicar(altera.findViewById(R.id.btn_confirmar));
        // The list marks the discount ATIVO once the server has stored it.
        app.esperar(() -> texto(linha(descontos, 0), R.id.txt_ativo).equals("ATIVO"));

        // The service already on the sale is switched off
        app.clicar(tela.findViewById(R.id.nav_servicos));
        ListView servicos = tela.findViewById(R.id.ltv_servicos);
        app.esperar(() -> servicos.getAdapter() != null && servicos.getAdapter().getCount() == 3);
        tocarLinha(servicos, 0);
        SwitchButton chave = fragmento(tela).findViewById(R.id.swt_ativar_desativar);
        // Row 0 is the service already on the sale, so its switch starts on and the toggle turns
        // it off.
        assertTrue(chave.isChecked());
        chave.toggle(false);
        app.clicar(fragmento(tela).findViewById(R.id.btn_confirmar));
        app.esperar(() -> texto(linha(servicos, 0), R.id.txt_ativo).equals("INATIVO"));

        synchronized (app.servidor) {
            // With the service off, the total checked next is the items less 10% and nothing more.
            assertTrue(app.venda(1).servicos.isEmpty());
            VendaDesconto d = app.venda(1).descontos.get(0);
            assertEquals(1, d.id_desconto);
            assertTrue(d.percentual);
            assertEquals(10.0, d.valor, 0.001);
        }
        // 76.00 of items - 10%
        assertEquals(68.4, ConexaoNew.getVenda(1).valor_total, 0.001);
    }

    // ---- 4. tables ----

    @Test
    public void trocarMesasNaSegundaVisitaMoveUmaPorToque() {
        DetalhesActivity tela = detalhesDaMesa3();
        RecyclerView livres = tela.findViewById(R.id.ltv_mesasLivres);
        RecyclerView ocupadas = tela.findViewById(R.id.ltv_mesasOcupadas);
        // The tab is opened, left and opened again, and the test works on the adapter built by the
        // second visit.
        app.clicar(tela.findViewById(R.id.nav_mesas));
        app.esperar(() -> livres.getAdapter() != null);
        RecyclerView.Adapter primeira = livres.getAdapter();
        app.clicar(tela.findViewById(R.id.nav_consumo));
        app.clicar(tela.findViewById(R.id.nav_mesas));
        app.esperar(() -> livres.getAdapter() != primeira);
        // Free: 1, 2, 4, 5, 8; the sale's: 3
        assertEquals(5, livres.getAdapter().getItemCount());
        // Only the sale's own table 3 is chosen at first.
        assertEquals("3", ((TextView) tela.findViewById(R.id.txt_mesas_selecionadas)).getText().toString());

        // table 4 is highlighted; the highlight stays on it as tables leave and join the list
        AdapterMesasLivres adapterLivres = (AdapterMesasLivres) livres.getAdapter();
        // Table 4 sits at position 2 of the free list 1, 2, 4, 5, 8.
        adapterLivres.selecionaPorId(4);
        // Tapping table 1 moves it to the sale: the free list becomes 2, 4, 5, 8, and table 4
        // moves up to position 1.
        tocar(livres, 0);
        assertEquals(4, livres.getAdapter().getItemCount());
        assertEquals(2, ocupadas.getAdapter().getItemCount());
        assertEquals("1, 3", ((TextView) tela.findViewById(R.id.txt_mesas_selecionadas)).getText().toString());
        assertEquals(1, adapterLivres.getPosicaoSelecionada());

        // Tapping the sale's row 1, table 3, frees it: the free list becomes 2, 3, 4, 5, 8, and
        // table 4 is back at position 2.
        tocar(ocupadas, 1);
        assertEquals("1", ((TextView) tela.findViewById(R.id.txt_mesas_selecionadas)).getText().toString());
        assertEquals(5, livres.getAdapter().getItemCount());
        assertEquals(2, adapterLivres.getPosicaoSelecionada());

        // Confirming sends the chosen tables and closes the screen.
        app.clicar(tela.findViewById(R.id.btn_confirmar));
        app.esperar(tela::isFinishing);
        assertEquals("Acessórios alterados!", ShadowToast.getTextOfLatestToast());
        synchronized (app.servidor) {
            // The server now links sale 1 to table 1 only, and the app's own read-back agrees.
            assertEquals(Arrays.asList(1), app.venda(1).mesas);
        }
        assertEquals(1, (int) ConexaoNew.getMesasVenda(1).get(0).IdMesa);
    }

    @Test
    public void confirmarMesasAntesDeCarregarAvisa() {
        DetalhesActivity tela = detalhesDaMesa3();
        // The server holds the tables' answer while confirm is tapped
        synchronized (app.servidor) {
            // Both taps land before the table lists have arrived.
            tela.findViewById(R.id.nav_mesas).performClick();
            tela.findViewById(R.id.btn_confirmar).performClick();
        }
        // Confirming with no table loaded shows the at-least-one warning, in the app's
        // nomenclatura.
        assertEquals("Selecione no mínimo 1 " + LoginActivity.nomenclatura, ShadowToast.getTextOfLatestToast());
        RecyclerView ocupadas = tela.findViewById(R.id.ltv_mesasOcupadas);
        // Once the answer arrives the sale shows its one table, and the server still has table 3,
        // so nothing was sent.
        app.esperar(() -> ocupadas.getAdapter() != null && ocupadas.getAdapter().getItemCount() == 1);
        synchronized (app.servidor) {
            assertEquals(Arrays.asList(3), app.venda(1).mesas);
        }
    }

    // ---- 5. payment ----

    private SweetAlertDialog pagar(PagamentoActivity tela, int forma, String centavos) {
        // Tapping a payment method opens a SweetAlertDialog for the amount, typed in cents: 5000
        // is R$ 50,00.
        tocarLinha(tela.findViewById(R.id.ltv_formasPagamento), forma);
        SweetAlertDialog dialogo = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.edt_valorpagamento)).setText(centavos);
        app.clicar(dialogo.getButton(SweetAlertDialog.BUTTON_CONFIRM));
        return dialogo;
    }

    private String valor(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void pagamentoDaVendaComTroco() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PagamentoActivity.class);
        i.putExtra("Id_Venda", "1");
        PagamentoActivity tela = app.abrir(PagamentoActivity.class, i);
        ListView formas = tela.findViewById(R.id.ltv_formasPagamento);
        // No client on the sale: "Conta do cliente" is left out
        app.esperar(() -> formas.getAdapter() != null);
        // Three methods are listed for this sale, which has no client.
        assertEquals(3, formas.getAdapter().getCount());
        // Items of 76.00 plus the 10% service make 83.60 to pay.
        assertEquals("R$ 83,60", valor(tela, R.id.txt_valorAPagar));
        // Finishing stays off until the amounts cover the total.
        assertFalse(tela.findViewById(R.id.btn_finalizarPagamento).isEnabled());

        // A card can't take more than is owed
        pagar(tela, 1, "10000");
        // 10000 is 100.00, over 83.60, so the card (row 1) refuses it and nothing is recorded.
        assertEquals("Valor execede o limite de 83.6", ShadowToast.getTextOfLatestToast());
        assertEquals("R$ 0,00", valor(tela, R.id.txt_valorRecebido));

        pagar(tela, 1, "5000");
        // 83.60 - 50.00 leaves 33.60.
        assertEquals("R$ 33,60", valor(tela, R.id.txt_valorRestante));
        // ... and a value can be removed
        RecyclerView valores = linha(formas, 1).findViewById(R.id.ltv_valores);
        // The method's row holds its own list of entered amounts, and it is laid out so its remove
        // button exists.
        medir(valores);
        app.clicar(valores.getChildAt(0).findViewById(R.id.btn_remove_pagamento));
        // Removing the 50.00 brings the remainder back to 83.60.
        assertEquals("R$ 83,60", valor(tela, R.id.txt_valorRestante));

        // Cash takes more, and shows the change
        pagar(tela, 0, "10000");
        // Once cash covers the total, the label switches from the remainder to change.
        assertEquals("Troco:", valor(tela, R.id.txt_restante_troco));
        // 100.00 - 83.60 = 16.40 change.
        assertEquals("R$ 16,40", valor(tela, R.id.txt_valorRestante));
        assertTrue(tela.findViewById(R.id.btn_finalizarPagamento).isEnabled());

        app.clicar(tela.findViewById(R.id.btn_finalizarPagamento));
        app.esperar(tela::isFinishing);
        assertEquals("Pagamento realizado com sucesso!", ShadowToast.getTextOfLatestToast());
        // The bill's print record arrives after the screen closes, so the test waits for it.
        app.esperar(() -> {
            synchronized (app.servidor) {
                return !app.servidor.dados.impressoes.isEmpty();
            }
        });
        synchronized (app.servidor) {
            Dados.VendaDados v = app.venda(1);
            // Status moves from 1 to 2, and the server keeps the full 100.00 paid with 16.40
            // change.
            assertEquals(2, v.status);
            assertEquals(100.0, v.valor_pago, 0.001);
            assertEquals(16.4, v.troco, 0.001);
            assertEquals("CONTA", app.servidor.dados.impressoes.get(0).tipo);
            assertEquals(1, app.servidor.dados.impressoes.get(0).id_venda);
        }
        // Sale 1 no longer comes back in the open MESA sales.
        for (Venda aberta : ConexaoNew.getVendasStatusTipo(1, "MESA"))
            assertNotEquals(1, aberta.id_Venda);
    }

    @Test
    public void pagamentoRecusadoQuandoAVendaMudouEmOutroTerminal() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PagamentoActivity.class);
        i.putExtra("Id_Venda", "1");
        PagamentoActivity tela = app.abrir(PagamentoActivity.class, i);
        ListView formas = tela.findViewById(R.id.ltv_formasPagamento);
        app.esperar(() -> formas.getAdapter() != null);
        // 8360 pays the exact 83.60, which enables finishing.
        pagar(tela, 0, "8360");
        // Another terminal adds a service meanwhile
        assertTrue(ConexaoNew.setServicoVenda(1, 3, false, "8.00", true));

        app.clicar(tela.findViewById(R.id.btn_finalizarPagamento));
        // The payment is refused because the sale changed on the server after this screen loaded
        // it.
        app.esperar(() -> "Pagamento não realizado! Esta venda sofreu alteração de um terminal externo.".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open with finishing enabled, so the payment can be tried again.
        assertFalse(tela.isFinishing());
        assertTrue(tela.findViewById(R.id.btn_finalizarPagamento).isEnabled());
        synchronized (app.servidor) {
            // Status is still 1, and nothing is recorded as paid.
            assertEquals(1, app.venda(1).status);
            assertEquals(0.0, app.venda(1).valor_pago, 0.001);
        }
    }

    // ---- 6. the bill on screen ----

    @Test
    public void contaNaTelaImprimeEVolta() {
        // A bill request for sale 1 made from the logged-in employee, for printer 1;
        // imprimirComandatela returns the text the screen shows.
        Comanda c = new Comanda();
        c.id_Venda = 1;
        c.id_Funcionario = LoginActivity.fun.id_Funcionario;
        c.id_Impressora = 1;
        c.funcionario = LoginActivity.fun.nome;
        c.recado = "";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExibeContaActivity.class);
        i.putExtra("Conta", ConexaoNew.imprimirComandatela(c));
        i.putExtra("ID_VENDA", 1);
        ExibeContaActivity tela = app.abrir(ExibeContaActivity.class, i);

        TextView conta = tela.findViewById(R.id.txt_conta);
        // The bill names the table and carries a total line.
        assertTrue(conta.getText().toString().contains("CONTA Mesa 3"));
        assertTrue(conta.getText().toString().contains("TOTAL R$"));
        // The bill is drawn in a typeface other than the default.
        assertNotEquals(android.graphics.Typeface.DEFAULT, conta.getTypeface());
        // The Bluetooth print button stays hidden here.
        assertEquals(View.GONE, tela.findViewById(R.id.btn_imprimirBluetooth).getVisibility());

        app.clicar(tela.findViewById(R.id.btn_imprimir));
        app.esperar(() -> "Imprimindo conta...".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (app.servidor) {
            // The print record keeps the sale, printer 1 and the employee's name, Ana, taken from
            // LoginActivity.fun.
            Dados.Impressao p = app.servidor.dados.impressoes.get(0);
            assertEquals("CONTA", p.tipo);
            assertEquals(1, p.id_venda);
            assertEquals(1, p.id_impressora);
            assertEquals("Ana", p.funcionario);
        }

        app.clicar(tela.findViewById(R.id.btn_voltar));
        // Going back finishes the screen straight away.
        assertTrue(tela.isFinishing());
    }
}
