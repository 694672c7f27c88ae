package com.bratedex.tchef.titanchef.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Tamanho;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Lists tamanhos behind a back row at position 0, the item_voltar layout. Element 0 of tamanhos is
 * never read but counts in getItemCount.
 */
public class AdapterListTamanhos extends RecyclerView.Adapter<AdapterListTamanhos.TamanhoViewHolder> {

    //definindo variáveis que receberão dados e os setando por parâmetros do construtor
    private List<Tamanho> tamanhos;
    public AdapterListTamanhos(List<Tamanho> tamanhos) {
        this.tamanhos = tamanhos;
    }
    //Método para métodos de fora recarregarem a lista
    public void setTamanhos(List<Tamanho> tamanhos){
        // Swaps the reference only. The caller is responsible for notifying the adapter.
        this.tamanhos = tamanhos;
    }
    //retornando quantidados de itens da lista de dados
    @Override
    public int getItemCount() {
        return tamanhos.size();
    }

    //informando o a quantidade e o layout do item holder
    public class TamanhoViewHolder extends RecyclerView.ViewHolder{
        TextView txt_idTamanho;
        TextView txt_descricao;
        ImageView img_tamanho;
        RelativeLayout lay_fundo;
        ProgressBar pg_carregandoImg;

        public TamanhoViewHolder(View itemView) {
            super(itemView);
            txt_idTamanho = (TextView)itemView.findViewById(R.id.txt_idTamanho);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            img_tamanho = (ImageView)itemView.findViewById(R.id.img_tamanho);
            pg_carregandoImg = (ProgressBar)itemView.findViewById(R.id.pro_carregaImg);
            lay_fundo = (RelativeLayout)itemView.findViewById(R.id.lay_fundo);

        }
        /**
         * Back-row holder. No views are looked up, so its fields remain null.
         */
        public TamanhoViewHolder(View itemView,int item) {
            super(itemView);
        }
    }
    //carregando os dados de acordo com sua posição
    @Override
    public void onBindViewHolder(final TamanhoViewHolder holder, int i) {
        // Position 0 is the back row, whose fields are null, so it is skipped.
        if (i != 0) {
            Tamanho tamanho = tamanhos.get(i);
            //expecificando objetos de acordo com a posicao
            holder.txt_idTamanho.setText("" + tamanho.id_tamanho);
            holder.txt_descricao.setText(tamanho.descricao);
            // Keeps every description to one line whatever its length.
            holder.txt_descricao.setMaxLines(1);

            //carregando a imagem do item
            new CarregarImagem().executeOnExecutor(Executors.newSingleThreadExecutor(), tamanho.id_imagem, holder.img_tamanho, holder.pg_carregandoImg);
        }
    }
    //recebendo o layout inflado e o jogando dentro do objeto de viewHolder
    @Override
    public TamanhoViewHolder onCreateViewHolder(ViewGroup viewGroup, int item) {
        if(item ==0){
            View v0 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_voltar, viewGroup, false);
            return new TamanhoViewHolder(v0,0);
        }else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardlist_tamanhos, viewGroup, false);
            return new TamanhoViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the back-row layout in onCreateViewHolder. Every other position is type
        // 1.
        if(position == 0)return 0;
        return 1;
    }
}
