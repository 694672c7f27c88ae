/*
 * Drives the order screen and the screens it opens under Robolectric, against the server that
 * AppTeste holds. The helpers log in and open AdicionarProdutosActivity2 with the sale id, table
 * id and comanda text as extras. Rows are then tapped by their text, and app.esperar waits for
 * lists, buttons and the ingredients fragment to settle. The tests pick segment, size, division
 * and product, note items into the static listaItens, and save. They then read the server's data
 * while holding its lock. Tests that change server data or preferences do so before the screen
 * opens, so the screen loads the changed values.
 */
package com.bratedex.tchef.titanchef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.Cardapio2Activity;
import com.bratedex.tchef.titanchef.Activitys.ClienteEnderecoActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Activitys.SalvarPedidoActivity;
import com.bratedex.tchef.titanchef.Custom.IngredienteView;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Endereco;
import com.bratedex.tchef.titanchef.Objetos.IdentificadoresItem;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanho;
import com.bratedex.tchef.titanchef.Objetos.Telefone;
import com.bratedex.tchef.titanchef.ActivitysNew.VendasNewActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;

import servidor.Dados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifier gives a 400dp-wide, 1200dp-tall screen. The first test relies on that width, and
 * the height lets more rows exist as laid-out children, which is all tocar searches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PedidoTest {

    /**
     * Each test gets a fresh AppTeste, whose servidor data the tests read and change only inside
     * synchronized(app.servidor).
     */
    @Rule
    public AppTeste app = new AppTeste();

    /** Logs in, takes the menu and opens the order screen for a sale as the sales screen does. */
    private AdicionarProdutosActivity2 abrirPedido(String usuario, int idVenda, int idMesa, String descricao) {
        // The activity that entrarComCardapio returns, after login with the menu, becomes the
        // Intent's context.
        return abrirTelaPedido(app.entrarComCardapio(usuario), idVenda, idMesa, descricao);
    }

    private AdicionarProdutosActivity2 abrirTelaPedido(Activity de, int idVenda, int idMesa, String descricao) {
        AdicionarProdutosActivity2 tela = abrirTela(de, idVenda, idMesa, descricao);
        RecyclerView segmentos = tela.findViewById(R.id.ltv_segmentos);
        // The menu loads after the screen opens, so taps made before a segment row is laid out
        // would find nothing; this waits for an adapter and at least one child.
        app.esperar(() -> segmentos.getAdapter() != null && segmentos.getChildCount() > 0);
        return tela;
    }

    private AdicionarProdutosActivity2 abrirTela(Activity de, int idVenda, int idMesa, String descricao) {
        Intent it = new Intent(de, AdicionarProdutosActivity2.class);
        // These extra keys carry the sale id and table id as ints and the comanda text as a
        // string; the comanda tests here pass table 0.
        it.putExtra("Id_Venda", idVenda);
        it.putExtra("Id_Mesa", idMesa);
        it.putExtra("DescricaoComanda", descricao);
        // abrir starts the activity from this Intent and returns it without waiting for the menu,
        // which the slow-server test relies on.
        return app.abrir(AdicionarProdutosActivity2.class, it);
    }

    /**
     * Taps the row of a list whose txt_descricao holds the text. A product is tapped until a slot
     * holds it, and still holds it once the slots' load has settled: the product list can show
     * before the slots are built, and a tap then is refused ("Estamos carregando") or lands in the
     * old slots, so the waiter taps again.
     */
    private void tocar(Activity tela, int lista, String texto) {
        // Only the product list needs the retry below; segments, sizes, divisions, flavours and
        // other lists are tapped once.
        if (lista != R.id.ltv_produtos) {
            tocar(tela, lista, R.id.txt_descricao, texto);
            return;
        }
        // The tap is confirmed in the slot grid gdv_ProdutosTamanho rather than in the product
        // list, because a slot holding the product is what shows the tap took effect.
        RecyclerView partes = tela.findViewById(R.id.gdv_ProdutosTamanho);
        // The one-element array lets the lambda keep a count across repeated checks of the
        // condition.
        int[] vezes = new int[1];
        app.esperar(() -> {
            // Each check that finds the text in a slot raises the count, and the wait ends only on
            // the tenth such check in a row. A slot that is filled and then cleared by a late load
            // is therefore not taken as done.
            for (int i = 0; i < partes.getChildCount(); i++)
                if (((TextView) partes.getChildAt(i).findViewById(R.id.txt_descricao)).getText().toString().contains(texto))
                    return ++vezes[0] >= 10;
            // If no slot holds the text, the run of sightings is reset, the product is tapped
            // again, and the wait continues.
            vezes[0] = 0;
            tocar(tela, lista, R.id.txt_descricao, texto);
            return false;
        });
    }

    /**
     * Searches the laid-out children of the list for the first whose idTexto view contains the
     * text. Rows scrolled out of view are not children, which is why one test scrolls first. The
     * match uses contains, so the first row whose label includes the text wins.
     */
    private void tocar(Activity tela, int lista, int idTexto, String texto) {
        RecyclerView rv = tela.findViewById(lista);
        // The row found inside the lambda is held here, so the tap happens after the wait and not
        // inside the condition.
        View[] linha = new View[1];
        app.esperar(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView d = rv.getChildAt(i).findViewById(idTexto);
                // Children without an idTexto view are skipped by the null check.
                if (d != null && d.getText().toString().contains(texto)) {
                    linha[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        app.tocar(rv, linha[0]);
    }

    /** The ingredients panel's view once its groups are built. */
    private View painelIngredientes(AdicionarProdutosActivity2 tela) {
        // The panel is the fragment in R.id.container. Waiting until its lnr_agrupamentos has a
        // group keeps the taps off a panel whose groups are still being built.
        app.esperar(() -> tela.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && ((ViewGroup) tela.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.lnr_agrupamentos)).getChildCount() > 0);
        return tela.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Taps an ingredient of the panel by its name. */
    private void tocarIngrediente(View painel, String nome) {
        // Walks each group's container of IngredienteView rows and clicks the first whose
        // descricao equals the name exactly. The click goes to frm_ingrediente inside that row.
        ViewGroup grupos = painel.findViewById(R.id.lnr_agrupamentos);
        for (int g = 0; g < grupos.getChildCount(); g++) {
            ViewGroup container = grupos.getChildAt(g).findViewById(R.id.container);
            for (int i = 0; i < container.getChildCount(); i++) {
                IngredienteView iv = (IngredienteView) container.getChildAt(i);
                if (iv.pti.descricao.equals(nome)) {
                    app.clicar(iv.findViewById(R.id.frm_ingrediente));
                    return;
                }
            }
        }
        // A name found in no group fails the test with that name, instead of passing with no tap
        // made.
        throw new AssertionError("ingrediente " + nome);
    }

    private void esperarAnotar(Activity tela) {
        // Tests wait for btn_anotarItem to be visible before they read prices, change the quantity
        // or note the item.
        app.esperar(() -> tela.findViewById(R.id.btn_anotarItem).getVisibility() == View.VISIBLE);
    }

    private int itens(int idVenda) {
        // The sale's items are counted under the server's lock, so the count never overlaps a
        // write to that sale.
        synchronized (app.servidor) {
            return app.venda(idVenda).itens.size();
        }
    }

    private String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Picks a half-and-half large pizza (the second half through the filter) and counts two of it. */
    @Test
    public void escolheProdutoDivididoComQuantidade() {
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 1, 3, "1");
        // on a 400dp-wide screen each segment has the width of its 80dp picture, for its name below
        View segmento = ((RecyclerView) tela.findViewById(R.id.ltv_segmentos)).getChildAt(0);
        assertTrue(segmento.getWidth() >= segmento.findViewById(R.id.img_segmento).getLayoutParams().width);
        tocar(tela, R.id.ltv_segmentos, "Pizzas");
        tocar(tela, R.id.ltv_tamanhos, "Grande");
        tocar(tela, R.id.ltv_divisao, "Meio a meio");
        // Meio a meio takes two products, one per slot; Calabresa fills the first and Mussarela
        // the second.
        tocar(tela, R.id.ltv_produtos, "Calabresa");
        ((EditText) tela.findViewById(R.id.edt_filtro)).setText("mus");
        RecyclerView produtos = tela.findViewById(R.id.ltv_produtos);
        // Typing mus filters the product list. Waiting for its two rows keeps the next tap from
        // landing on the unfiltered list.
        app.esperar(() -> produtos.getAdapter().getItemCount() == 2);
        tocar(tela, R.id.ltv_produtos, "Mussarela");
        app.esperar(() -> tela.findViewById(R.id.btn_anotarItem).getVisibility() == View.VISIBLE);
        assertEquals("R$ 47.50", texto(tela, R.id.txt_valorItem));
        // One tap on txt_mais counts two, and the value doubles from 47.50 to 95.00.
        app.clicar(tela.findViewById(R.id.txt_mais));
        assertEquals("2", texto(tela, R.id.txt_quantidade));
        assertEquals("R$ 95.00", texto(tela, R.id.txt_valorItem));
    }

    /** A whole product counted in hundredths shows 1.05 after one step up. */
    @Test
    public void passoFracionalMostraAQuantidadeInteira() {
        // The menu is edited on the server, under its lock and before login, so the menu the app
        // loads gives Coca-Cola a step of 0.05.
        synchronized (app.servidor) {
            for (ProdutoTamanho pt : app.servidor.dados.cardapios.get(0).produtoTamanhos)
                if (pt.id_produto_tamanho == 5) // Coca-Cola
                    pt.quantidade_salto = 0.05;
        }
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 1, 3, "1");
        tocar(tela, R.id.ltv_segmentos, "Bebidas");
        tocar(tela, R.id.ltv_produtos, "Coca-Cola");
        esperarAnotar(tela);
        app.clicar(tela.findViewById(R.id.txt_mais));
        // One step up from 1 by 0.05 gives 1.05, shown with two decimals.
        assertEquals("1.05", texto(tela, R.id.txt_quantidade));
    }

    /** A weighed product takes the scale's weight on its own, and is priced by it. */
    @Test
    public void produtoFracionalTomaOPesoDaBalanca() {
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 1, 3, "1");
        tocar(tela, R.id.ltv_segmentos, "Buffet");
        tocar(tela, R.id.ltv_produtos, "Salada");
        // The scale's weight arrives without a tap; the wait ends when the quantity reads 0.35.
        app.esperar(() -> texto(tela, R.id.txt_quantidade).equals("0.35"));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_balanca).getVisibility());
        // For a weighed product txt_mais is gone, so only the scale sets the quantity.
        assertEquals(View.GONE, tela.findViewById(R.id.txt_mais).getVisibility());
        // The expected value is the unit price times the weight, 59.9 × 0.35 = 20.965. It is
        // formatted with the same 00.00 pattern as the screen, so it follows whatever rounding
        // DecimalFormat applies.
        assertEquals("R$ " + new DecimalFormat("00.00").format(59.9 * 0.35), texto(tela, R.id.txt_valorItem));
    }

    /** The order of table 3 on a whole large Mussarela, with its ingredients panel opening. */
    private AdicionarProdutosActivity2 mussarelaGrandeAnotando() {
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 1, 3, "1");
        tocar(tela, R.id.ltv_segmentos, "Pizzas");
        tocar(tela, R.id.ltv_tamanhos, "Grande");
        tocar(tela, R.id.ltv_divisao, "Inteira");
        tocar(tela, R.id.ltv_produtos, "Mussarela");
        esperarAnotar(tela);
        // Returns right after the click; callers wait for the panel themselves through
        // painelIngredientes.
        app.clicar(tela.findViewById(R.id.btn_anotarItem));
        return tela;
    }

    /** Renames the pizza, adds and removes ingredients, writes a note, leaves and comes back, then notes it. */
    @Test
    public void ingredientesNomeEObservacaoVaoParaOItem() {
        AdicionarProdutosActivity2 tela = mussarelaGrandeAnotando();
        View painel = painelIngredientes(tela);
        // Oregano, listed after Azeitona, sits in its own group (Ingredientes) with Mussarela.
        ViewGroup grupos = painel.findViewById(R.id.lnr_agrupamentos);
        assertEquals(2, ((ViewGroup) grupos.getChildAt(0).findViewById(R.id.container)).getChildCount());
        assertEquals(1, ((ViewGroup) grupos.getChildAt(1).findViewById(R.id.container)).getChildCount());
        ((EditText) painel.findViewById(R.id.txt_renomear)).setText("Pizza do Joao");
        ((EditText) painel.findViewById(R.id.edt_observacaoCozinha)).setText("bem assada");
        // Azeitona is added and Oregano taken out, as txt_comSem later shows Com(Azeitona) and
        // Sem(Oregano).
        tocarIngrediente(painel, "Azeitona");
        tocarIngrediente(painel, "Oregano");
        // The label is the confirm button's first child. 46.00 is the plain pizza's 45.00 (seen in
        // extraAbaixoDoLivreNaoECobrado) plus Azeitona's 2.00, less the group's free 1.00; taking
        // Oregano out leaves the total unchanged here.
        assertEquals("Anotar R$ 46.00", ((TextView) ((ViewGroup) painel.findViewById(R.id.btn_confirmar)).getChildAt(0)).getText().toString());
        app.clicar(painel.findViewById(R.id.btn_sair));
        // After btn_sair the fragment is removed, yet the item keeps the changes and the new
        // value.
        app.esperar(() -> tela.getSupportFragmentManager().findFragmentById(R.id.container) == null);
        assertEquals("Com(Azeitona)\nSem(Oregano)", texto(tela, R.id.txt_comSem));
        assertEquals("R$ 46.00", texto(tela, R.id.txt_valorItem));

        app.clicar(tela.findViewById(R.id.btn_anotarItem));
        View denovo = painelIngredientes(tela);
        // The kitchen note survives leaving and reopening the panel. The name is typed again
        // before confirming, so only the note's survival is checked.
        assertEquals("bem assada", ((EditText) denovo.findViewById(R.id.edt_observacaoCozinha)).getText().toString());
        ((EditText) denovo.findViewById(R.id.txt_renomear)).setText("Pizza do Joao");
        app.clicar(denovo.findViewById(R.id.btn_confirmar));
        // listaItens is a static list on the activity; one entry means the confirm noted the item.
        app.esperar(() -> AdicionarProdutosActivity2.listaItens.size() == 1);
        IdentificadoresItem item = AdicionarProdutosActivity2.listaItens.get(0);
        assertEquals("Pizza do Joao", item.Personalizacao);
        assertEquals("bem assada", item.Observacao);
        assertEquals(46.0, item.valor, 0.001);
    }

    /** An extra priced below its group's free allowance (1.00) is free. */
    @Test
    public void extraAbaixoDoLivreNaoECobrado() {
        // The price is set on the server before the screen opens, so the loaded menu has Azeitona
        // at 0.50.
        valorDoIngrediente("Azeitona", 0.5);
        View painel = painelIngredientes(mussarelaGrandeAnotando());
        tocarIngrediente(painel, "Azeitona");
        // 0.50 is under the free 1.00, so adding Azeitona leaves the pizza at its base 45.00.
        assertEquals("Anotar R$ 45.00", ((TextView) ((ViewGroup) painel.findViewById(R.id.btn_confirmar)).getChildAt(0)).getText().toString());
    }

    /** An included ingredient lowered to zero on its number button gives its price back at once. */
    @Test
    public void ingredienteZeradoNoNumeroDescontaJa() {
        // Oregano is priced at 1.00 so that lowering it changes the total.
        valorDoIngrediente("Oregano", 1.0);
        View painel = painelIngredientes(mussarelaGrandeAnotando());
        tocarIngrediente(painel, "Azeitona"); // 2.00 less the free 1.00
        TextView anotar = (TextView) ((ViewGroup) painel.findViewById(R.id.btn_confirmar)).getChildAt(0);
        assertEquals("Anotar R$ 46.00", anotar.getText().toString());
        ViewGroup grupos = painel.findViewById(R.id.lnr_agrupamentos);
        // Oregano is the second ingredient of the first group; its name is checked before the tap,
        // so a change in order fails clearly.
        IngredienteView oregano = (IngredienteView) ((ViewGroup) grupos.getChildAt(0).findViewById(R.id.container)).getChildAt(1);
        assertEquals("Oregano", oregano.pti.descricao);
        // The first child of num_quantidade is the minus button. One tap takes Oregano to zero,
        // and the total falls from 46.00 to 45.00 straight away, without leaving the panel.
        app.clicar(((ViewGroup) oregano.findViewById(R.id.num_quantidade)).getChildAt(0)); // "-"
        assertEquals("Anotar R$ 45.00", anotar.getText().toString());
    }

    /**
     * Sets the price of every ingredient entry with that name in every menu on the server, under
     * its lock, so the entries of all product sizes change.
     */
    private void valorDoIngrediente(String nome, double valor) {
        synchronized (app.servidor) {
            for (Cardapio c : app.servidor.dados.cardapios)
                for (ProdutoTamanhoIngrediente pti : c.produtoTamanhoIngredientes)
                    if (pti.descricao.equals(nome))
                        pti.valor = valor;
        }
    }

    /** Several printers ask which one; "note and stay" keeps the segment for the next item. */
    @Test
    public void anotaItensComImpressoraEPermanecendo() {
        // commit, unlike apply, writes the preference before the screen reads it, so the
        // note-and-stay button is shown.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("Anotar_Permanecer", true).commit();
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 1, 3, "1");
        tocar(tela, R.id.ltv_segmentos, "Bebidas");
        tocar(tela, R.id.ltv_produtos, "Guarana");
        app.esperar(() -> tela.findViewById(R.id.btn_anotarItemPermanecer).getVisibility() == View.VISIBLE);
        app.clicar(tela.findViewById(R.id.btn_anotarItemPermanecer));
        // Several printers make the app show a dialog with a printer grid, and the latest dialog
        // is taken as that one.
        GridView impressoras = ShadowDialog.getLatestDialog().findViewById(R.id.gdv_impressoras);
        assertEquals(2, impressoras.getAdapter().getCount());
        // Position 1 is the second of the two printers; the noted item then carries printer id 3.
        impressoras.performItemClick(impressoras.getAdapter().getView(1, null, impressoras), 1, 1);
        app.esperar(() -> AdicionarProdutosActivity2.listaItens.size() == 1);
        assertEquals(3, (int) AdicionarProdutosActivity2.listaItens.get(0).Id_Impressora);

        // After note-and-stay the screen stays on Bebidas, so Coca-Cola is tapped without choosing
        // the segment again.
        tocar(tela, R.id.ltv_produtos, "Coca-Cola");
        esperarAnotar(tela);
        tocar(tela, R.id.ltv_sabores, "Zero");
        // The details line joins segment, size and unit with dashes.
        assertEquals("Bebidas - Lata - Unidade", texto(tela, R.id.txt_detalhesItem));
        app.clicar(tela.findViewById(R.id.btn_anotarItem));
        app.esperar(() -> AdicionarProdutosActivity2.listaItens.size() == 2);
        IdentificadoresItem coca = AdicionarProdutosActivity2.listaItens.get(1);
        // No printer was picked for Coca-Cola, yet the item carries printer 2.
        assertEquals(2, (int) coca.Id_Impressora);
        assertEquals("Zero", coca.NomeSabor);
        assertEquals("Lata", coca.NomeTamanho);
        // The save button's first child shows the count of noted items once both are in.
        app.esperar(() -> ((TextView) ((ViewGroup) tela.findViewById(R.id.btn_salvarPedido)).getChildAt(0)).getText().toString()
                .equals("Salvar pedido (2 itens anotados)"));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_salvarPedido).getVisibility());
    }

    /**
     * A renamed half-and-half pizza with an extra and one ingredient removed from its first half is saved to the sale,
     * with its extra, after a pizza left un-noted and a drink noted directly.
     */
    @Test
    public void salvaOPedidoComExtraEIngredienteDaSuaParte() {
        AdicionarProdutosActivity2 tela = abrirPedido("gerente", 1, 3, "1");
        tocar(tela, R.id.ltv_segmentos, "Pizzas");
        tocar(tela, R.id.ltv_tamanhos, "Grande");
        tocar(tela, R.id.ltv_divisao, "Meio a meio");
        tocar(tela, R.id.ltv_produtos, "Calabresa");
        tocar(tela, R.id.ltv_produtos, "Mussarela");
        esperarAnotar(tela);
        // Extras are checkbox rows, so the text is searched in ckb_descricao instead of
        // txt_descricao.
        tocar(tela, R.id.ltv_extras, R.id.ckb_descricao, "Borda de catupiry");
        // 55.50 is the 47.50 half-and-half plus 8.00 for the Borda de catupiry extra.
        assertEquals("R$ 55.50", texto(tela, R.id.txt_valorItem));
        app.clicar(tela.findViewById(R.id.btn_anotarItem));
        View painel = painelIngredientes(tela);
        // The Cebola tap changes the first half; the saved item later lists it under that half
        // only.
        tocarIngrediente(painel, "Cebola");
        ((EditText) painel.findViewById(R.id.txt_renomear)).setText("Meia Bia");
        app.clicar(painel.findViewById(R.id.btn_confirmar));
        app.esperar(() -> AdicionarProdutosActivity2.listaItens.size() == 1);

        tocar(tela, R.id.ltv_segmentos, "Pizzas");
        tocar(tela, R.id.ltv_tamanhos, "Grande");
        tocar(tela, R.id.ltv_divisao, "Inteira");
        tocar(tela, R.id.ltv_produtos, "Calabresa");
        esperarAnotar(tela);
        // the second extra may lie below the list's fold
        ((RecyclerView) tela.findViewById(R.id.ltv_extras)).scrollToPosition(1);
        tocar(tela, R.id.ltv_extras, R.id.ckb_descricao, "Borda de cheddar");
        // The whole Calabresa with its extra is never noted. Moving to Bebidas leaves it, and the
        // sale gains only two items.
        tocar(tela, R.id.ltv_segmentos, "Bebidas");
        tocar(tela, R.id.ltv_produtos, "Coca-Cola");
        // The drink's price shows as 06.00 through the 00.00 pattern. The dropped pizza's extra
        // does not carry over, so txt_extras is gone.
        app.esperar(() -> texto(tela, R.id.txt_valorItem).equals("R$ 06.00"));
        assertEquals(View.GONE, tela.findViewById(R.id.txt_extras).getVisibility());
        app.clicar(tela.findViewById(R.id.btn_anotarItem));
        app.esperar(() -> AdicionarProdutosActivity2.listaItens.size() == 2);

        app.clicar(tela.findViewById(R.id.btn_salvarPedido));
        // The order screen starts the save screen, and the test opens it from the Intent that
        // Robolectric recorded.
        SalvarPedidoActivity salvar = app.abrir(SalvarPedidoActivity.class, shadowOf(tela).getNextStartedActivity());
        ListView anotados = salvar.findViewById(R.id.rec_itensAnotados);
        app.esperar(() -> anotados.getAdapter() != null && anotados.getAdapter().getCount() == 2);
        app.clicar(salvar.findViewById(R.id.btn_imprimir));
        // After btn_imprimir the first noted item's Imprimir is false, and the saved item keeps
        // that.
        assertFalse(AdicionarProdutosActivity2.listaItens.get(0).Imprimir);
        // The sale's items are counted before saving, so the check below sees exactly two new
        // ones.
        int antes = itens(1);
        app.clicar(salvar.findViewById(R.id.btn_salvarPedido));
        // A successful save finishes both screens.
        app.esperar(() -> salvar.isFinishing() && tela.isFinishing());
        assertEquals("Pedido realizado", ShadowToast.getTextOfLatestToast());
        synchronized (app.servidor) {
            Dados.VendaDados v = app.venda(1);
            assertEquals(antes + 2, v.itens.size());
            // The last two items of the sale are the ones saved here, in noting order: the drink
            // last, the pizza before it.
            Dados.ItemDados coca = v.itens.get(v.itens.size() - 1);
            assertEquals("", coca.personalizacao);
            assertEquals(0, coca.extras.size());
            Dados.ItemDados novo = v.itens.get(v.itens.size() - 2);
            assertEquals("Meia Bia", novo.personalizacao);
            assertEquals(1, novo.extras.size());
            assertEquals(1, novo.extras.get(0).id_extra);
            assertFalse(novo.imprimir);
            // Two ptis entries, one per half. Product size 1 carries the Cebola tap as its single
            // entry, with ingredient id 3, and product size 3 carries none.
            assertEquals(2, novo.ptis.size());
            assertEquals(1, novo.ptis.get(0).id_produto_tamanho);
            assertEquals(1, novo.ptis.get(0).iptis.size());
            assertEquals(3, novo.ptis.get(0).iptis.get(0).id_ingrediente);
            assertEquals(3, novo.ptis.get(1).id_produto_tamanho);
            assertEquals(0, novo.ptis.get(1).iptis.size());
        }
    }

    /** A comanda with a client and address shows them in the header. */
    @Test
    public void cabecalhoDaComandaMostraClienteEEndereco() {
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 4, 0, "2");
        // The client appears only after the sale loads, so the header is waited on before the
        // address is read.
        app.esperar(() -> texto(tela, R.id.txt_cliente).equals("Joao Silva"));
        assertEquals("Rua das Flores, 100 - Centro", texto(tela, R.id.txt_endereco));
        // Table 0 with comanda text "2" gives a title that starts with C - 2.
        assertTrue(texto(tela, R.id.txt_titulo).startsWith("C - 2"));
    }

    /** The order screen opens without waiting for a slow server, and fills in once it answers. */
    @Test
    public void telaDoPedidoAbreComOServidorLento() {
        VendasNewActivity vendas = app.entrarComCardapio("garcom");
        AdicionarProdutosActivity2 tela;
        synchronized (app.servidor) { // the server answers nothing while this is held
            long inicio = System.currentTimeMillis();
            tela = abrirTela(vendas, 4, 0, "2");
            // sooner than the 6 s the connection waits for a reply
            assertTrue(System.currentTimeMillis() - inicio < 6000);
        }
        // Once the lock is released the server replies, and the header and segments fill in.
        app.esperar(() -> texto(tela, R.id.txt_cliente).equals("Joao Silva"));
        RecyclerView segmentos = tela.findViewById(R.id.ltv_segmentos);
        app.esperar(() -> segmentos.getAdapter() != null && segmentos.getChildCount() > 0);
    }

    /** With extended sales on, a table's accessory is changed from the order screen. */
    @Test
    public void trocaOAcessorioDaMesa() {
        synchronized (app.servidor) {
            // extenderVenda is turned on in the server's parameters before login, so the app loads
            // it and shows btn_acessorio.
            app.servidor.dados.parametros.extenderVenda = true;
        }
        VendasNewActivity vendas = app.entrarComCardapio("garcom");
        // Waiting for the four accessories in LoginActivity.Acessorios keeps the spinner from
        // being filled with fewer.
        app.esperar(() -> LoginActivity.Acessorios.size() == 4);
        AdicionarProdutosActivity2 tela = abrirTelaPedido(vendas, 1, 3, "1");
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_acessorio).getVisibility());
        Spinner acessorios = tela.findViewById(R.id.spn_acessorios);
        app.esperar(() -> acessorios.getAdapter() != null);
        // Runs the main looper 500 ms ahead, so work posted after the adapter is set runs before
        // the selection is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Position 3 saves id_acessorio 3 on the sale, and the title then ends with that
        // accessory's name.
        acessorios.setSelection(3);
        app.esperar(() -> {
            synchronized (app.servidor) {
                return app.venda(1).id_acessorio == 3;
            }
        });
        app.esperar(() -> texto(tela, R.id.txt_titulo).endsWith(" - Cadeirinha"));
    }

    /** A table tablet with no menu yet calls the waiter and syncs the menu. */
    @Test
    public void semCardapioChamaOGarcomESincroniza() {
        // mesa5 logs in without entrarComCardapio, so the screen opens with no menu loaded.
        LoginActivity login = app.abrirLogin();
        app.logar(login, "mesa5", "1234");
        AdicionarProdutosActivity2 tela = abrirTela(login, 1, 3, "1");
        app.esperar(() -> tela.findViewById(R.id.btn_sincronizarCardapio).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_chamarGarcom).getVisibility());
        // The call asks for confirmation in a SweetAlertDialog, and the showing one is taken from
        // Robolectric's shown dialogs.
        app.clicar(tela.findViewById(R.id.btn_chamarGarcom));
        SweetAlertDialog[] pergunta = new SweetAlertDialog[1];
        app.esperar(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof SweetAlertDialog && d.isShowing())
                    pergunta[0] = (SweetAlertDialog) d;
            return pergunta[0] != null;
        });
        app.clicar(pergunta[0].findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        // The server records a RECADO print whose lines include the table-5 request text; the
        // search holds the lock.
        app.esperar(() -> {
            synchronized (app.servidor) {
                for (Dados.Impressao i : app.servidor.dados.impressoes)
                    if (i.tipo.equals("RECADO") && i.linhas.contains("RECADO - Solicitação de atendimento para a MESA 5"))
                        return true;
            }
            return false;
        });
        app.clicar(tela.findViewById(R.id.btn_sincronizarCardapio));
        // Syncing loads the menu's three segments and hides the sync button again.
        app.esperar(() -> ((RecyclerView) tela.findViewById(R.id.ltv_segmentos)).getChildCount() == 3);
        assertEquals(View.GONE, tela.findViewById(R.id.btn_sincronizarCardapio).getVisibility());
    }

    /** Picks a found client for a comanda from the order screen. */
    @Test
    public void vinculaClienteEncontradoAComanda() {
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 3, 0, "1");
        app.clicar(tela.findViewById(R.id.btn_clienteEndereco));
        ClienteEnderecoActivity cli = app.abrir(ClienteEnderecoActivity.class, shadowOf(tela).getNextStartedActivity());
        ((EditText) cli.findViewById(R.id.edt_pesquisaClienteNome)).setText("Maria");
        // Searching by name fills rec_listaClientes, and the client's name in each row is in
        // txt_cliente.
        tocar(cli, R.id.rec_listaClientes, R.id.txt_cliente, "Maria Souza");
        assertEquals("Maria Souza", texto(cli, R.id.txt_cliente));
        app.clicar(cli.findViewById(R.id.btn_salvarClienteEndereco));
        // Saving closes the client screen, so isFinishing ends the wait.
        app.esperar(cli::isFinishing);
        synchronized (app.servidor) {
            // The found client links client id 2 and address id 2 to sale 3 on the server.
            assertEquals(2, app.venda(3).id_Cliente);
            assertEquals(2, app.venda(3).id_Endereco);
        }
    }

    /** The client screen of comanda 3, on its new-client tab. */
    private ClienteEnderecoActivity cadastroDeCliente() {
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 3, 0, "1");
        app.clicar(tela.findViewById(R.id.btn_clienteEndereco));
        ClienteEnderecoActivity cli = app.abrir(ClienteEnderecoActivity.class, shadowOf(tela).getNextStartedActivity());
        ((BottomNavigationView) cli.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_cadastroCliente);
        return cli;
    }

    /** A new client, phone and address with a neighbourhood's service go to the comanda. */
    @Test
    public void cadastraClienteNovoComEndereco() {
        ClienteEnderecoActivity cli = cadastroDeCliente();
        Spinner bairros = cli.findViewById(R.id.spn_bairro);
        // Both spinners must have their data before the form is filled, or the selection below has
        // nothing to pick.
        app.esperar(() -> bairros.getAdapter() != null && bairros.getAdapter().getCount() == 2
                && ((Spinner) cli.findViewById(R.id.spn_servico)).getAdapter() != null);
        ((EditText) cli.findViewById(R.id.edt_nomeCadastro)).setText("Lucas Prado");
        ((EditText) cli.findViewById(R.id.edt_telefoneCadastro)).setText("11999998888");
        ((EditText) cli.findViewById(R.id.edt_rua)).setText("Rua Nova");
        ((EditText) cli.findViewById(R.id.edt_numero)).setText("50");
        ((EditText) cli.findViewById(R.id.edt_complemento)).setText("Bloco B/apto 12");
        // Position 1 is the second neighbourhood, which the saved address shows as bairro id 2.
        bairros.setSelection(1);
        app.esperar(() -> cli.findViewById(R.id.btn_mais25).getVisibility() == View.VISIBLE);
        // After btn_mais25 the saved address carries service id 2 and a service value of 8.25.
        app.clicar(cli.findViewById(R.id.btn_mais25));
        app.esperar(() -> texto(cli, R.id.txt_endereco).startsWith("Rua Nova, 50 - Jardins"));
        app.clicar(cli.findViewById(R.id.btn_salvarClienteEndereco));
        app.esperar(cli::isFinishing);
        synchronized (app.servidor) {
            Dados.VendaDados v = app.venda(3);
            // The new client and address are taken as the last entries of the server's lists.
            Dados.ClienteDados novo = app.servidor.dados.clientes.get(app.servidor.dados.clientes.size() - 1);
            assertEquals("Lucas Prado", novo.nome);
            assertEquals(novo.id, v.id_Cliente);
            assertTrue(novo.ids_enderecos.contains(v.id_Endereco));
            Endereco e = app.servidor.dados.enderecos.get(app.servidor.dados.enderecos.size() - 1);
            assertEquals(v.id_Endereco, e.id_endereco);
            assertEquals("Rua Nova", e.rua);
            assertEquals("Bloco B/apto 12", e.complemento);
            assertEquals(2, e.id_bairro);
            assertEquals(2, (int) e.id_servico);
            assertEquals(8.25, e.valorServico, 0.001);
            boolean telefone = false;
            // The phone may sit anywhere in the list, so every phone row is checked for the new
            // client's id and number.
            for (Telefone t : app.servidor.dados.telefones)
                telefone |= t.id_cliente == novo.id && t.telefone.equals("11999998888");
            assertTrue(telefone);
        }
    }

    /** A client that can't be registered (no connection) is reported, and the screen stays open. */
    @Test
    public void cadastroSemConexaoAvisaEFicaNaTela() {
        ClienteEnderecoActivity cli = cadastroDeCliente();
        ((EditText) cli.findViewById(R.id.edt_nomeCadastro)).setText("Lucas Prado");
        // Waiting for the name in the header makes sure the form has taken it before the server
        // stops.
        app.esperar(() -> texto(cli, R.id.txt_cliente).equals("Lucas Prado"));
        // With the server stopped the save fails; the toast reports it and the screen does not
        // finish.
        app.servidor.parar();
        app.clicar(cli.findViewById(R.id.btn_salvarClienteEndereco));
        app.esperar(() -> "Problema ao salvar cliente/endereço".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cli.isFinishing());
    }

    /** The menu lists a segment's products; a product opens to its sizes and prices, with images cached. */
    @Test
    public void cardapioMostraProdutosComTamanhosEPrecos() {
        VendasNewActivity vendas = app.entrarComCardapio("garcom");
        Cardapio2Activity cardapio = app.abrir(Cardapio2Activity.class, new Intent(vendas, Cardapio2Activity.class));
        tocar(cardapio, R.id.ltv_segmentos, "Pizzas");
        assertEquals("Pizzas", cardapio.getTitle().toString());
        RecyclerView produtos = cardapio.findViewById(R.id.ltv_produtos_tamanho_valor);
        // The Pizzas segment shows two product headers; tapping the first expands it with its two
        // sizes, four rows in all.
        app.esperar(() -> produtos.getChildCount() == 2);
        View calabresa = produtos.getChildAt(0);
        // The header joins the product id and name with a dash.
        assertEquals("1-Calabresa", ((TextView) calabresa.findViewById(R.id.item_header_name)).getText().toString());
        app.clicar(calabresa);
        app.esperar(() -> produtos.getChildCount() == 4);
        assertEquals("Grande", ((TextView) produtos.getChildAt(1).findViewById(R.id.txt_tamanho)).getText().toString());
        // Prices on this screen are R$ with no space and two decimals, unlike on the order screen.
        assertEquals("R$50.00", ((TextView) produtos.getChildAt(1).findViewById(R.id.txt_valor)).getText().toString());
        assertEquals("Media", ((TextView) produtos.getChildAt(2).findViewById(R.id.txt_tamanho)).getText().toString());
        assertEquals("R$40.00", ((TextView) produtos.getChildAt(2).findViewById(R.id.txt_valor)).getText().toString());
        // The image must be cached in imagensController under id 1 before the header's ImageView
        // is checked for a bitmap.
        app.esperar(() -> LoginActivity.imagensController.getImagem(1) != null);
        ImageView imagem = calabresa.findViewById(R.id.item_header_image);
        assertNotNull(((BitmapDrawable) imagem.getDrawable()).getBitmap());
    }
}
