package com.bratedex.tchef.titanchef.Adapters;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Sabor;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.List;

/**
 * Lists sabores behind a back row at position 0 and highlights at most one row. Element 0 of
 * sabores is never read, but it counts in getItemCount.
 */
public class AdapterListSabores extends RecyclerView.Adapter<AdapterListSabores.SaborViewHolder> {

    //definindo variáveis que receberão dados e os setando por parâmetros do construtor
    private List<Sabor> sabores;
    /**
     * Starts at 0, which is the back row, so no sabor is highlighted until selecionaPosicao is
     * called. -1 means nothing is selected.
     */
    int posicaoSelecionada;
    public AdapterListSabores(List<Sabor> sabores) {
        this.sabores = sabores;
    }
    //retornando quantidados de itens da lista de dados
    @Override
    public int getItemCount() {
        return sabores.size();
    }
    //implementando o recyclerView + controle de selecao simples
    public class SaborViewHolder extends RecyclerView.ViewHolder{
        TextView txt_idSabor;
        TextView txt_descricao;
        ImageView img_sabor;
        ProgressBar pg_carregandoImg;
        RelativeLayout lay_fundo;
        public SaborViewHolder(View itemView) {
            super(itemView);
            txt_idSabor = (TextView)itemView.findViewById(R.id.txt_idSabor);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            img_sabor = (ImageView)itemView.findViewById(R.id.img_sabor);
            pg_carregandoImg = (ProgressBar)itemView.findViewById(R.id.pro_carregaImg);
            lay_fundo = (RelativeLayout)itemView.findViewById(R.id.lay_fundo);

        }
        /**
         * Back-row holder. Its fields stay null because item_voltar has none of these views.
         */
        public SaborViewHolder(View itemView,int item) {
            super(itemView);

        }
    }
    //metodo de controle da posicao selecionada
    public void selecionaPosicao(int pos) {
        // The old and new rows are both refreshed so the gray background moves. For example, going
        // from 2 to 5 rebinds 2 as cleared and 5 as highlighted. A -1 on either side skips that
        // refresh.
        int ultimaPosicaoSelecionada = posicaoSelecionada;
        posicaoSelecionada = pos;
        if (ultimaPosicaoSelecionada != -1) {
            notifyItemChanged(ultimaPosicaoSelecionada);
        }
        if (pos != -1) {
            notifyItemChanged(pos);
        }
    }
    //carregando os dados de acordo com sua posição
    @Override
    public void onBindViewHolder(final SaborViewHolder holder, final int pos) {
        // Position 0 is the back row with null fields, so it is never bound.
        if(pos!=0) {
            final Sabor sabor = sabores.get(pos);
            //expecificando objetos de acordo com a posicao
            holder.txt_idSabor.setText("" + sabor.id_sabor);
            holder.txt_descricao.setText(sabor.descricao);
            holder.txt_descricao.setMaxLines(1);
            //setando a cor de acordo com a posicao seleconada
            if (pos == posicaoSelecionada) {
                // Both branches set the color because recycled holders keep their last background.
                holder.lay_fundo.setBackgroundColor(Color.argb(255, 233, 233, 233));
            } else {
                holder.lay_fundo.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            // The shared pool lets image loads run in parallel rather than on AsyncTask's serial
            // default.
            new CarregarImagem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sabor.id_imagem, holder.img_sabor, holder.pg_carregandoImg);
        }
    }
    //recebendo o layout inflado e o jogando dentro do objeto de viewHolder
    @Override
    public SaborViewHolder onCreateViewHolder(ViewGroup viewGroup, int item) {
        if(item ==0){
            View v0 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_voltar, viewGroup, false);
            return new SaborViewHolder(v0,0);
        }else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardlist_sabores, viewGroup, false);
            return new SaborViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0)return 0;
        return 1;
    }
}
