/*
 * Shows favorite products for the scale screen as cards with description, size and image. On each
 * bind the product's pt list is rebuilt to hold the single size entry that LoginActivity.obterPT
 * returns for its product and size ids, and that entry's description is shown after the product's.
 * The image then loads on the shared thread pool.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.ArrayList;
import java.util.List;

public class AdapterFavoritosBalanca extends BaseAdapter
{
    private List<Produto> produtos;
    Context act;
    CarregarImagem taskCarregaImagem;
    

    public AdapterFavoritosBalanca(List<Produto> produtos, Context act)
    {
        this.produtos = produtos;
        this.act = act;
    }

    /**
     * Like getItem, returns null for an out-of-range position or a null list.
     */
    public Produto getPro(int position)
    {
        try{
            return produtos.get(position);
        }catch(Exception ex){}
        return null;
    }

    @Override
    public int getCount() {
        return produtos == null ? 0 : produtos.size();
    }

    public void setProdutos(List<Produto> produtos) {
        this.produtos = produtos;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        try{
            return produtos.get(i);
        }catch(Exception ex){
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final View v;
        final MesaViewHolder holder;

        if(view == null){
            v = LayoutInflater.from(act).inflate(R.layout.cardlist_favoritos_balanca, viewGroup, false);
            holder = new MesaViewHolder(v);
            v.setTag(holder);
        } else {
            v = view;
            holder = (MesaViewHolder) v.getTag();
        }

        Produto pro = produtos.get(i);
        // Replaces the list rather than adding to it, so repeated binds of one product keep a
        // single entry; the product object in the adapter's list is changed as well.
        pro.pt = new ArrayList<>();
        pro.pt.add(LoginActivity.obterPT(pro.id_produto, pro.id_tamanho));

        // A product 'Arroz' with size 'Kg' shows 'Arroz - Kg'; obterPT must return an entry here,
        // or reading its description throws.
        holder.txt_descricao.setText(pro.descricao + " - " + pro.pt.get(0).descricao);

        taskCarregaImagem = new CarregarImagem();
        // The progress bar is handed over with the image view.
        taskCarregaImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pro.id_imagem, holder.img_produto, holder.pro_carregaImg);
            

        return v;

    }


    /**
     * Looked up once per inflated card and kept as the view's tag.
     */
    public class MesaViewHolder {
        public int position;
        TextView txt_descricao;
        ImageView img_produto;
        ProgressBar pro_carregaImg;

        private MesaViewHolder(View v)
        {
            this.txt_descricao = (TextView) v.findViewById(R.id.txt_descricao);
            this.img_produto = (ImageView) v.findViewById(R.id.img_produto);
            this.pro_carregaImg = (ProgressBar) v.findViewById(R.id.pro_carregaImg);

        }
    }
}
