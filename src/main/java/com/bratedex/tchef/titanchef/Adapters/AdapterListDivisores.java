/*
 * Lists dividers behind a fixed first row. Position 0 gets view type 0, the item_voltar layout and
 * a holder that looks up no views. Every other position binds the divider at the same index: its
 * id, a one-line description, and an image loaded by CarregarImagem on the thread pool. Because
 * position 0 maps to index 0 of the list, the entry stored there is never displayed.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Divisor;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.List;

public class AdapterListDivisores extends RecyclerView.Adapter<AdapterListDivisores.DivisorViewHolder>{

    private List<Divisor> divisores;

    public AdapterListDivisores(List<Divisor> divisores) {
        this.divisores = divisores;
    }

    /**
     * Replaces the list without a notify call.
     */
    public void setDivisores(List<Divisor> divisores) {
        this.divisores = divisores;
    }

    public int getItemCount() {
            return (divisores == null) ? 0 : divisores.size();
    }

    @Override
    public void onBindViewHolder(DivisorViewHolder divisorViewHolder, final int i) {
            // The back row has no bound views, so nothing is set for it.
            if(i == 0 ){ //Primeira Posição
            }else{ // Demais Posições

                Divisor di = divisores.get(i);
                divisorViewHolder.txt_idDivisor.setText("" + di.id_divisor);
                divisorViewHolder.txt_descricao.setText(di.descricao);
                divisorViewHolder.txt_descricao.setMaxLines(1);
                CarregarImagem carregarImagem = new CarregarImagem();
                carregarImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, di.id_imagem, divisorViewHolder.img_divisor, divisorViewHolder.pg_carregandoImg);

            }
    }

    @Override
    public DivisorViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View itemView;
        // Here i is the view type from getItemViewType, not a position.
        if(i == 0) {
            itemView =LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_voltar, viewGroup, false);

            // The int argument only selects the constructor that skips findViewById; its value is
            // unused.
            return new DivisorViewHolder(itemView, 0);
        }else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.cardlist_divisores, viewGroup, false);

            return new DivisorViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for the first row and 1 for all others; onCreateViewHolder chooses the layout by
        // this value.
        if(position == 0){// Mostra o voltar
            return 0;
        }else{
            return 1;
        }
    }

    public  class DivisorViewHolder extends RecyclerView.ViewHolder {

        TextView txt_idDivisor;
        TextView txt_descricao;
        ImageView img_divisor;
        ProgressBar pg_carregandoImg;
        RelativeLayout lay_fundo;

        public DivisorViewHolder(View itemView, int i) {
            super(itemView);
        }

        public DivisorViewHolder(View view) {
            super(view);
            txt_idDivisor = (TextView) view.findViewById(R.id.txt_idDivisor);
            txt_descricao = (TextView) view.findViewById(R.id.txt_descricao);
            img_divisor = (ImageView) view.findViewById(R.id.img_divisor);
            // The progress bar is found under the id pro_carregaImg.
            pg_carregandoImg = (ProgressBar) view.findViewById(R.id.pro_carregaImg);
            lay_fundo = (RelativeLayout) view.findViewById(R.id.lay_fundo);
        }

    }
}
