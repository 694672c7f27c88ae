/*
 * Shows one kitchen preparation card: product names, size, quantity, segment, observation, timed
 * evolution notes and the "Com"/"Sem" ingredient changes, plus the product image. setPreparacao
 * fills everything from a Preparacao and wires two buttons that start an AlteraStatusPreparacao
 * task. The task sends the grouped preparation ids with status 3 through ConexaoNew off the UI
 * thread, disables the pressed button and then calls the AlteracaoListener. The listener must be
 * set before either button can be pressed.
 */
package com.bratedex.tchef.titanchef.Custom;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.ComSem;
import com.bratedex.tchef.titanchef.Objetos.ItemProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Preparacao;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class PreparacaoView extends LinearLayout {
    Context context;
    TextView txt_produto, txt_tamanho, txt_modificadoSem, txt_modificadoCom, txt_quantidade, txt_segmento, txt_observacao, txt_evolucoes;
    ImageView img_produto;
    FancyButton btn_confirmarTodos, btn_confirmar1;
    boolean impar;
    DecimalFormat df;
    Preparacao preparacao;
    PreparacaoView self;
    private AlteracaoListener alteracaoListener;

    public PreparacaoView(Context context) {
        super(context);
        init(context);
        this.context = context;
        df = new DecimalFormat("0.00");
        self = this;
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_preparacao, this);
        initComponents();
    }

    private void initComponents() {
        txt_produto = (TextView) findViewById(R.id.txt_produto);
        txt_tamanho = (TextView) findViewById(R.id.txt_tamanho);
        txt_modificadoSem = (TextView) findViewById(R.id.txt_modificadoSem);
        txt_modificadoCom = (TextView) findViewById(R.id.txt_modificadoCom);
        txt_quantidade = (TextView) findViewById(R.id.txt_quantidade);
        txt_segmento = (TextView) findViewById(R.id.txt_segmento);
        txt_observacao = (TextView) findViewById(R.id.txt_observacao);
        txt_evolucoes = (TextView) findViewById(R.id.txt_evolucoes);
        btn_confirmarTodos = (FancyButton) findViewById(R.id.btn_confirmarTodos);
        btn_confirmar1 = (FancyButton) findViewById(R.id.btn_confirmar1);
        img_produto = (ImageView) findViewById(R.id.img_produto);

    }

    /**
     * Expects at least one product, since size, segment and image all read produtos.get(0); each
     * call replaces both button click listeners.
     */
    public void setPreparacao(final Preparacao preparacao) {
        this.preparacao = preparacao;
        ComSem comSem = new ComSem();
        // One product shows just its name; several show one line per product as "descricaoSub -
        // produto", with the final newline trimmed.
        if (preparacao.produtos.size() == 1)
            txt_produto.setText(preparacao.produtos.get(0).produto);
        else {
            String descricao = "";
            for (int i = 0; i < preparacao.produtos.size(); i++)
                descricao += (preparacao.produtos.get(i).descricaoSub + " - " + preparacao.produtos.get(i).produto + "\n");

            txt_produto.setText(descricao.trim());
        }

        txt_tamanho.setText(preparacao.produtos.get(0).tamanho);
        txt_quantidade.setText("X " + preparacao.quantidade);
        // For quantity 1 the single button takes the whole row with weight 2; otherwise both
        // buttons share it at weight 1 each, all at 50dp height.
        if (preparacao.quantidade == 1) {
            btn_confirmar1.setVisibility(GONE);
            btn_confirmarTodos.setLayoutParams(new LinearLayout.LayoutParams(0, pxFromDp(context, 50), 2));
            btn_confirmarTodos.setText("Marcar como pronto");
        } else {
            btn_confirmarTodos.setText("Marcar todos " + preparacao.quantidade);
            btn_confirmar1.setVisibility(VISIBLE);
            btn_confirmarTodos.setLayoutParams(new LinearLayout.LayoutParams(0, pxFromDp(context, 50), 1));
        }
        txt_segmento.setText(preparacao.produtos.get(0).segmento);

        if (preparacao.observacao != null && preparacao.observacao.length() > 0) {
            txt_observacao.setText("OBS: " + preparacao.observacao);
            txt_observacao.setVisibility(VISIBLE);
        } else
            txt_observacao.setVisibility(GONE);

        if (preparacao.evolucoes != null && preparacao.evolucoes.size() > 0) {
            String descricao = "";
            for (int i = 0; i < preparacao.evolucoes.size(); i++)
                descricao += (preparacao.evolucoes.get(i).data_acao.split(" ")[1].substring(0, 5) + " - " + preparacao.evolucoes.get(i).observacao + "\n");

            txt_evolucoes.setText(descricao.trim());
            txt_evolucoes.setVisibility(VISIBLE);
        } else
            txt_evolucoes.setVisibility(GONE);

        // Items with com_sem set go to "Com", prefixed with the count when it is above 1, e.g. "2x
        // "; the rest go to "Sem" without a count.
        if (preparacao.ipti != null) {
            for (ItemProdutoTamanhoIngrediente ipti : preparacao.ipti) {
                if (ipti.com_sem)
                    comSem.Com.add((ipti.quantidade > 1 ? (ipti.quantidade + "x ") : "") + ipti.descricao);
                else comSem.Sem.add(ipti.descricao);
            }
        }


        if (comSem.Com.size() > 0) {
            String Com = "Com (";
            for (int i = 0; i < comSem.Com.size(); i++)
                Com += (comSem.Com.get(i) + ", ");

            // Drops the trailing ", ": items A and B build "Com (A, B, " and end as "Com (A, B)".
            Com = Com.substring(0, Com.length() - 2) + ")";
            // Roughly 30 characters per line: a 45-character text gets 45 / 30 + 1 = 2 lines; 30
            // or fewer leaves the line count unchanged.
            if (Com.length() > 30)
                txt_modificadoCom.setLines((Com.length() / 30) + 1);
            txt_modificadoCom.setVisibility(VISIBLE);
            txt_modificadoCom.setText(Com);
        } else txt_modificadoCom.setVisibility(GONE);

        if (comSem.Sem.size() > 0) {
            String Sem = "Sem (";
            for (int i = 0; i < comSem.Sem.size(); i++)
                Sem += (comSem.Sem.get(i) + ", ");

            Sem = Sem.substring(0, Sem.length() - 2) + ")";
            if (Sem.length() > 30)
                txt_modificadoSem.setLines((Sem.length() / 30) + 1);
            txt_modificadoSem.setVisibility(VISIBLE);
            txt_modificadoSem.setText(Sem);
        } else txt_modificadoSem.setVisibility(GONE);

        btn_confirmarTodos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task appends the status to its own copy of the list, so
                // preparacao.idsAgrupados is left as it is.
                new AlteraStatusPreparacao().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, preparacao.idsAgrupados, 3, btn_confirmarTodos);
            }
        });
        btn_confirmar1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first grouped id is sent, so a single unit is marked ready.
                ArrayList<Integer> id = new ArrayList<>();
                id.add(preparacao.idsAgrupados.get(0));
                new AlteraStatusPreparacao().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, 3, btn_confirmar1);
            }
        });

        // Loads the first product's image into img_produto on the thread pool.
        new CarregarImagem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, preparacao.produtos.get(0).id_imagem, img_produto, null);
    }

    public int pxFromDp(final Context context, final float dp) {
        // 50dp at density 1.5 gives 75 px; any fraction is truncated by the int cast.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public void setAlteracaoListener(AlteracaoListener alteracaoListener) {
        this.alteracaoListener = alteracaoListener;
    }

    public interface AlteracaoListener {
        void alterou();
    }

    /**
     * Arguments must come in the order list of ids, int status, button, matching the casts in
     * doInBackground; THREAD_POOL_EXECUTOR lets several tasks run at once.
     */
    private class AlteraStatusPreparacao extends AsyncTask<Object, Void, Void> {
        ArrayList<Integer> ids_preparacao;
        int id_status_preparacao;
        FancyButton button;
        Venda venda;

        @Override
        protected Void doInBackground(Object... objects) {
            ids_preparacao = new ArrayList<>((ArrayList<Integer>) objects[0]);
            id_status_preparacao = (int) objects[1];
            button = (FancyButton) objects[2];

            // the status id is sent as the last element of the list
            ids_preparacao.add(id_status_preparacao);

            // Queues onProgressUpdate on the UI thread, the only thread where the button may be
            // touched; the request below does not wait for it.
            publishProgress();
            ConexaoNew.setStatusPreparacao(ids_preparacao);

            return null;
        }

        protected void onProgressUpdate(Void... valores) {
            button.setEnabled(false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Throws NullPointerException if no listener was set; the button is not enabled again
            // here.
            alteracaoListener.alterou();
        }
    }

}
