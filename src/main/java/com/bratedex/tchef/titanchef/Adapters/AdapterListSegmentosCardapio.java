package com.bratedex.tchef.titanchef.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.Segmento;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Lists segmentos without a back row, each image in a CircleImageView. A long-click hook is added
 * only for one function id.
 */
public class AdapterListSegmentosCardapio extends RecyclerView.Adapter<AdapterListSegmentosCardapio.SegmentoViewHolder> {

    //definindo variáveis que receberão dados e os setando por parâmetros do construtor
    private List<Segmento> segmentos;
    Activity context;
    public AdapterListSegmentosCardapio(List<Segmento> segmentos, Activity context) {
        this.segmentos = segmentos;
        this.context = context;
    }

    //retornando quantidados de itens da lista de dados
    @Override
    public int getItemCount() {
        return segmentos.size();
    }
    //Método para métodos de fora recarregarem a lista
    public void setSegmentos(List<Segmento> segmentos){
        // Only the reference changes. The caller must notify the adapter for the list to redraw.
        this.segmentos = segmentos;
    }

    //informando o a quantidade e o layout do item holder
    public class SegmentoViewHolder extends RecyclerView.ViewHolder{
        TextView txt_idSegmento;
        TextView txt_descricao;
        CircleImageView img_segmento;
        ProgressBar pg_carregandoImg;


        public SegmentoViewHolder(View itemView) {
            super(itemView);
            txt_idSegmento = (TextView)itemView.findViewById(R.id.txt_idSegmento);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            img_segmento = (CircleImageView) itemView.findViewById(R.id.img_segmento);
            pg_carregandoImg = (ProgressBar)itemView.findViewById(R.id.pro_carregaImg);

        }
    }

    //carregando os dados de acordo com sua posição
    @Override
    public void onBindViewHolder(final SegmentoViewHolder holder, int i) {
        final Segmento s = segmentos.get(i);
        //expecificando objetos de acordo com a posicao
        holder.txt_idSegmento.setText(""+s.id_segmento);
        holder.txt_descricao.setText(s.descricao);

        // The hook is attached only when LoginActivity.fun is set and its id_Funcao is 1.
        // Otherwise the row gets no listener from this bind.
        if(LoginActivity.fun!=null) {
            if (LoginActivity.fun.id_Funcao == 1) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Type, id and name go into static fields on LoginActivity. Whatever
                        // handles the image change reads them from there.
                        LoginActivity.tipoAlteraImagem = "SEGMENTO";
                        LoginActivity.idAlteraImagem = s.id_segmento;
                        LoginActivity.nomeAlteraImagem = s.descricao;

                        // Returning false leaves the long click unconsumed, so other long-click
                        // handling on the view still runs.
                        return false;
                    }
                });
            }
        }

        //carregando a imagem do item
        new CarregarImagem().executeOnExecutor(Executors.newSingleThreadExecutor(), s.id_imagem, holder.img_segmento, holder.pg_carregandoImg);
    }
    //recebendo o layout inflado e o jogando dentro do objeto de viewHolder
    @Override
    public SegmentoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardlist_segmentos_cardapio, viewGroup, false);
        return new SegmentoViewHolder(v);
    }
}
