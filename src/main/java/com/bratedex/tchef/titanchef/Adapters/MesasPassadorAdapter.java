/*
 * Displays sales as table cards that the user taps to select, either one at a time or several at
 * once depending on multiselect. Selection is stored in each Venda's selecionada flag.
 * posSelecionado remembers the single selected row so the next tap can clear it, and
 * temSelecionada, getSelecionadas and getSelecionados read those flags back. Binding a card starts
 * background tasks: one loads the table image, and in multiselect mode another asks ConexaoNew for
 * the quantity text of the given product size in that sale, shown after nomeProduto.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MesasPassadorAdapter  extends RecyclerView.Adapter<MesasPassadorAdapter.MesaViewHolder> {

    Context context;
    private List<Venda> vendas;
    /**
     * Each bind overwrites this field and taskCarregaQuantidade, so they refer only to the most
     * recently started tasks.
     */
    CarregarImagem taskCarregaImagem;
    AcaoListener acaoListener;
    boolean multiselect = false;
    /**
     * Position of the selected card in single mode, or -1 when none is selected; in multiselect
     * mode it just follows the last tap.
     */
    int posSelecionado = -1;
    int id_produto_tamanho = 0;
    DecimalFormat df;
    String nomeProduto;
    CarregaQuantidade taskCarregaQuantidade;

    /**
     * Returns null instead of throwing when the list is null or the position is out of range.
     */
    public Venda getVenda(int posicao) {
        try {
            return vendas.get(posicao);
        } catch (Exception e) {

        }
        return null;
    }

    public class MesaViewHolder extends RecyclerView.ViewHolder {

        TextView txt_idMesa;
        FrameLayout card_view;
        TextView txt_idVenda;
        TextView txt_descricao;
        TextView txt_descricao2;
        TextView txt_quantidade;
        ProgressBar pro_carregaImg;
        ImageView img_mesa;

        public MesaViewHolder(View v) {
            super(v);
            txt_idMesa = v.findViewById(R.id.txt_idMesa);
            card_view =  v.findViewById(R.id.card_view);
            txt_idVenda =  v.findViewById(R.id.txt_idVenda);
            txt_descricao = v.findViewById(R.id.txt_descricao);
            txt_descricao2 =  v.findViewById(R.id.txt_descricao2);
            txt_quantidade = v.findViewById(R.id.txt_quantidade);
            pro_carregaImg = v.findViewById(R.id.pro_carregaImg);
            img_mesa = v.findViewById(R.id.img_mesa);
        }
    }

    public MesasPassadorAdapter(List<Venda> vendas, Context context, boolean multiselect, int id_produto_tamanho, String nomeProduto) {

        this.vendas = vendas;
        this.context = context;
        this.multiselect = multiselect;
        this.id_produto_tamanho = id_produto_tamanho;
        this.nomeProduto = nomeProduto;
        df = new DecimalFormat("00.00");

    }

    public boolean temSelecionada() {
        if (vendas == null)
            return false;
        for (int i = 0; i < vendas.size(); i++) {
            if (vendas.get(i).selecionada)
                return true;
        }
        return false;
    }

    public ArrayList<Venda> getSelecionadas() {
        ArrayList<Venda> selecionados = new ArrayList<>();
        if (vendas == null)
            return new ArrayList<>();
        for (int i = 0; i < vendas.size(); i++) {
            if (vendas.get(i).selecionada)
                selecionados.add(vendas.get(i));
        }
        return selecionados;
    }

    public interface AcaoListener {
        void onAcaoListner(int position);
    }

    /**
     * Joins the selected tables as "descricaoMesa id_Mesa" separated by ", " and drops the
     * trailing separator, e.g. with descricaoMesa "Mesa", tables 3 and 5 give "Mesa 3, Mesa 5".
     * Nothing selected yields an empty string.
     */
    public String getSelecionados() {
        String retorno = "";
        for (int i = 0; i < vendas.size(); i++) {
            if (vendas.get(i).selecionada)
                retorno += vendas.get(i).descricaoMesa + " " + vendas.get(i).id_Mesa + ", ";

        }
        if (retorno.length() > 2) {
            retorno = retorno.substring(0, retorno.length() - 2);
        }
        return retorno;
    }

    @Override
    public int getItemCount() {
        return vendas==null? 0:vendas.size();
    }

    /**
     * Clears the flags on the incoming list first, so a new list never starts with leftover
     * selections that posSelecionado, reset to -1, would not know about.
     */
    public void setVendas(List<Venda> vendas) {
        if (vendas != null) {
            for (int i = 0; i < vendas.size(); i++) {
                vendas.get(i).selecionada = false;
            }
        }
        this.vendas = vendas;
        posSelecionado = -1;
        notifyDataSetChanged();
    }

    public void setAcaoListner(AcaoListener acaoListener) {
        this.acaoListener = acaoListener;
    }

    @Override
    public void onBindViewHolder(final MesaViewHolder holder, final int i) {

        final Venda v = vendas.get(i);

        holder.txt_idMesa.setText(""+v.id_Mesa);
        holder.txt_idVenda.setText(""+v.id_Venda);
        holder.txt_descricao.setText(v.descricaoMesa + " " + v.id_Mesa);
        holder.txt_descricao2.setText(v.descricaoMesa + " " + v.id_Mesa);
        // The color is set on every bind because holders are reused; otherwise a recycled card
        // could keep the highlight of the previous sale.
        holder.card_view.setBackgroundColor(v.selecionada ? context.getResources().getColor(R.color.blue_btn_bg_pressed_color) : Color.WHITE);


        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace in single mode: with card 2 selected, tapping card 5 sets 5, clears 2 and
                // stores 5. Tapping 5 again unsets it, the clearing step then touches 5 itself,
                // and posSelecionado drops back to -1.
                v.selecionada = !v.selecionada;

                // in single selection mode, clear the previously selected table
                if (!multiselect && posSelecionado != -1) {
                    vendas.get(posSelecionado).selecionada = false;
                    notifyItemChanged(posSelecionado);
                }

                posSelecionado = i;
                if (!multiselect && !v.selecionada)
                    posSelecionado = -1;


                // Recolors this card directly, because notifyItemChanged is called only for the
                // previously selected row.
                holder.card_view.setBackgroundColor(v.selecionada ? context.getResources().getColor(R.color.blue_btn_bg_pressed_color) : Color.WHITE);

                if (acaoListener != null) {
                    acaoListener.onAcaoListner(i);
                }

            }
        });
        // Single mode hides the quantity line, which fits with the quantity task being started
        // only in multiselect mode.
        if (!multiselect) {
            holder.txt_descricao.setVisibility(View.GONE);
            holder.txt_descricao2.setVisibility(View.VISIBLE);
            holder.txt_quantidade.setVisibility(View.GONE);
        }

        // Loads run in parallel on the shared thread pool instead of waiting on AsyncTask's
        // shared serial queue.
        // A row recycled meanwhile takes only the image and quantity of the table it now shows.
        holder.img_mesa.setTag(v.id_imagem_ambiente);
        taskCarregaImagem = new CarregarImagem();

        taskCarregaImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                v.id_imagem_ambiente, holder.img_mesa, holder.pro_carregaImg);
        if (multiselect) {
            taskCarregaQuantidade = new CarregaQuantidade();
            holder.txt_quantidade.setTag(taskCarregaQuantidade);

            taskCarregaQuantidade.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    v.id_Venda, id_produto_tamanho, holder.txt_quantidade);
        }
    }

    public class CarregaQuantidade extends AsyncTask<Object, Void, Void> {

        String retorno;
        TextView txt_quantidade;

        @Override
        protected Void doInBackground(Object[] objects) {

            // The first two arguments must arrive as Integer, or the casts throw
            // ClassCastException. The lookup runs here, off the main thread.
            retorno = ConexaoNew.getQuantidadeTexto((int) objects[0], (int) objects[1]);
            txt_quantidade = (TextView) objects[2];

            // publishProgress hands the result to onProgressUpdate on the main thread, where views
            // may be touched.
            this.publishProgress();


            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            // Skips the update if the TextView has since been rebound and tagged with a newer
            // task, so a slow reply can't overwrite another sale's quantity.
            if (txt_quantidade.getTag() != this)
                return;
            txt_quantidade.setText(nomeProduto + ": " + retorno);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }


    @Override
    public MesaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext())
                .inflate(R.layout.cardlist_mesas_passador, viewGroup, false);

        return new MesaViewHolder(itemView);
    }


}
