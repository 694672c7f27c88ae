package com.bratedex.tchef.titanchef;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ActivitysNew.VendasNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PedidoTest {

    @Rule
    public AppTeste app = new AppTeste();

    /** Logs in, takes brand 1's menu in the sales screen and opens the order screen for a sale. */
    private AdicionarProdutosActivity2 abrirPedido(String usuario, int idVenda, int idMesa, String descricao) {
        VendasNewActivity vendas = app.entrar(usuario, "1234");
        app.esperar(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ltv_bandeiras) != null);
        ListView bandeiras = ShadowDialog.getLatestDialog().findViewById(R.id.ltv_bandeiras);
        bandeiras.performItemClick(bandeiras.getAdapter().getView(0, null, bandeiras), 0, 0);
        app.esperar(() -> LoginActivity.Segmentos != null && !LoginActivity.Segmentos.isEmpty());
        Intent it = new Intent(vendas, AdicionarProdutosActivity2.class);
        it.putExtra("Id_Venda", idVenda);
        it.putExtra("Id_Mesa", idMesa);
        it.putExtra("DescricaoComanda", descricao);
        AdicionarProdutosActivity2 tela = app.abrir(AdicionarProdutosActivity2.class, it);
        RecyclerView segmentos = tela.findViewById(R.id.ltv_segmentos);
        app.esperar(() -> segmentos.getAdapter() != null && segmentos.getChildCount() > 0);
        return tela;
    }

    /** Taps the row of a list whose txt_descricao starts with the text. */
    private void tocar(Activity tela, int lista, String texto) {
        RecyclerView rv = tela.findViewById(lista);
        View[] linha = new View[1];
        app.esperar(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView d = rv.getChildAt(i).findViewById(R.id.txt_descricao);
                if (d != null && d.getText().toString().startsWith(texto)) {
                    linha[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        tocar(rv, linha[0]);
    }

    private void tocar(RecyclerView rv, View linha) {
        float x = linha.getLeft() + linha.getWidth() / 2f, y = linha.getTop() + linha.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Picks a half-and-half large pizza and counts two of it. */
    @Test
    public void escolheProdutoDivididoComQuantidade() {
        AdicionarProdutosActivity2 tela = abrirPedido("garcom", 1, 3, "1");
        tocar(tela, R.id.ltv_segmentos, "Pizzas");
        tocar(tela, R.id.ltv_tamanhos, "Grande");
        tocar(tela, R.id.ltv_divisao, "Meio a meio");
        tocar(tela, R.id.ltv_produtos, "Calabresa");
        tocar(tela, R.id.ltv_produtos, "Mussarela");
        app.esperar(() -> tela.findViewById(R.id.btn_anotarItem).getVisibility() == View.VISIBLE);
        assertEquals("R$ 47.50", texto(tela, R.id.txt_valorItem));
        app.clicar(tela.findViewById(R.id.txt_mais));
        assertEquals("2", texto(tela, R.id.txt_quantidade));
        assertEquals("R$ 95.00", texto(tela, R.id.txt_valorItem));
    }
}
