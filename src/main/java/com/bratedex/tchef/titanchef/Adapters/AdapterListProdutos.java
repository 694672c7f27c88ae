package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.List;

/**
 * Lists produtos behind a fixed back row. Position 0 is always view type 0 with the item_voltar
 * layout. Element 0 of produtos is never read, but it still counts in getItemCount, so it holds
 * the back row's slot.
 */
public class AdapterListProdutos extends RecyclerView.Adapter<AdapterListProdutos.ProdutoViewHolder> {

    //definindo variáveis que receberão dados e os setando por parâmetros do construtor
    private List<Produto> produtos;
    public Context context;
    public AdapterListProdutos(List<Produto> produtos, Context context) {
        this.produtos = produtos;
        this.context = context;
    }
    //Método para métodos de fora recarregarem a lista
    public void setProdutos(List<Produto> produtos){
        try {
            // Only the reference is swapped. The caller has to notify the adapter before the
            // RecyclerView redraws.
            this.produtos = produtos;
        }catch (Exception e){}
    }
    //retornando quantidados de itens da lista de dados
    @Override
    public int getItemCount() {
        return produtos.size();
    }
    //informando o a quantidade e o layout do item holder
    public class ProdutoViewHolder extends RecyclerView.ViewHolder{
        TextView txt_idProduto;
        TextView txt_descricao;
        TextView txt_abertura;
        TextView txt_acompanhamento;

        ImageView img_produto;
        RelativeLayout lay_fundo;
        ProgressBar pg_carregandoImg;

        public ProdutoViewHolder(View itemView) {
            super(itemView);
            txt_idProduto = (TextView)itemView.findViewById(R.id.txt_idProduto);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            txt_abertura = (TextView)itemView.findViewById(R.id.txt_abertura);
            txt_acompanhamento = (TextView)itemView.findViewById(R.id.txt_acompanhamento);

            img_produto = (ImageView)itemView.findViewById(R.id.img_produto);
            pg_carregandoImg = (ProgressBar)itemView.findViewById(R.id.pro_carregaImg);
            lay_fundo = (RelativeLayout)itemView.findViewById(R.id.lay_fundo);

        }
        /**
         * Used only for the back row. Its layout has none of these views, so every field stays
         * null.
         */
        public ProdutoViewHolder(View itemView,int item) {
            super(itemView);
        }
    }

    //carregando os dados de acordo com sua posição
    @Override
    public void onBindViewHolder(final ProdutoViewHolder holder, int i) {
        // Position 0 holds the back-row holder with null fields, so binding it would throw.
        if (i != 0) {
            // Every bind starts its image load on the shared thread pool. Loads then run side by
            // side instead of queueing on AsyncTask's shared serial executor.
            final Produto produto = produtos.get(i);
            //expecificando objetos de acordo com a posicao
            holder.txt_idProduto.setText(""+produto.id_produto);
            holder.txt_descricao.setText(""+produto.id_produto+"-"+produto.descricao);
            holder.txt_abertura.setText(""+produto.abertura);
            holder.txt_acompanhamento.setText(""+produto.acompanhamento);

            //carregando a imagem do item
            new CarregarImagem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, produto.id_imagem, holder.img_produto, holder.pg_carregandoImg);
        }
    }
    //recebendo o layout inflado e o jogando dentro do objeto de viewHolder
    @Override
    public ProdutoViewHolder onCreateViewHolder(ViewGroup viewGroup, int item) {
        if(item ==0){
            View v0 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_voltar, viewGroup, false);
            return new ProdutoViewHolder(v0,0);
        }else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardlist_produtos, viewGroup, false);
            return new ProdutoViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 must match the check in onCreateViewHolder. Every other position gets type 1.
        if(position == 0)return 0;
        return 1;
    }
}
