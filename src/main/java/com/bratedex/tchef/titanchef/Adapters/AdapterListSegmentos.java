package com.bratedex.tchef.titanchef.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Segmento;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * There is no back row here. Every position, 0 included, maps straight to segmentos.
 */
public class AdapterListSegmentos extends RecyclerView.Adapter<AdapterListSegmentos.SegmentoViewHolder> {

    //definindo variáveis que receberão dados e os setando por parâmetros do construtor
    private List<Segmento> segmentos;
    public AdapterListSegmentos(List<Segmento> segmentos) {
        this.segmentos = segmentos;
    }

    //retornando quantidados de itens da lista de dados
    @Override
    public int getItemCount() {
        // This dereferences segmentos, so the list passed in must not be null.
        return segmentos.size();
    }

    //informando o a quantidade e o layout do item holder
    public class SegmentoViewHolder extends RecyclerView.ViewHolder{
        TextView txt_idSegmento;
        TextView txt_descricao;
        ImageView img_segmento;
        RelativeLayout lay_fundo;
        ProgressBar pg_carregandoImg;


        public SegmentoViewHolder(View itemView) {
            super(itemView);
            txt_idSegmento = (TextView)itemView.findViewById(R.id.txt_idSegmento);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            img_segmento = (ImageView)itemView.findViewById(R.id.img_segmento);
            pg_carregandoImg = (ProgressBar)itemView.findViewById(R.id.pro_carregaImg);
            lay_fundo = (RelativeLayout)itemView.findViewById(R.id.lay_fundo);

        }
    }

    //carregando os dados de acordo com sua posição
    @Override
    public void onBindViewHolder(final SegmentoViewHolder holder, int i) {
        // Index i reads segmentos directly. The image then loads on its own new single-thread
        // executor.
        Segmento s = segmentos.get(i);
        //expecificando objetos de acordo com a posicao
        holder.txt_idSegmento.setText(""+s.id_segmento);
        holder.txt_descricao.setText(s.descricao);

        //carregando a imagem do item
        new CarregarImagem().executeOnExecutor(Executors.newSingleThreadExecutor(), s.id_imagem, holder.img_segmento, holder.pg_carregandoImg);
    }
    //recebendo o layout inflado e o jogando dentro do objeto de viewHolder
    @Override
    public SegmentoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardlist_segmentos, viewGroup, false);
        return new SegmentoViewHolder(v);
    }
}
