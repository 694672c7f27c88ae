/*
 * Shows SubDivisor entries as RecyclerView cards, binding only each entry's id into its card.
 * setSubDivisores swaps the list reference without notifying, so the caller must tell the adapter
 * about the change. A null list is not handled, because getItemCount calls size() on it directly.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.SubDivisor;
import com.bratedex.tchef.titanchef.R;

import java.util.List;

public class AdapterSubDivisorUnico2 extends RecyclerView.Adapter<AdapterSubDivisorUnico2.SubDivisorViewHolder> {

    private List<SubDivisor> subDivisores;

    public AdapterSubDivisorUnico2(List<SubDivisor> subDivisores){
        this.subDivisores = subDivisores;
    }

    /**
     * Replaces the reference only. Cards already on screen keep their old id until the adapter is
     * notified.
     */
    public void setSubDivisores(List<SubDivisor> subDivisores){
        this.subDivisores = subDivisores;
    }

    @Override
    public int getItemCount(){
        // There is no null guard, so the list has to be set before the RecyclerView asks for its
        // count.
        return subDivisores.size();
    }

    @Override
    public void onBindViewHolder(SubDivisorViewHolder holder, int position){
        SubDivisor subDivisor = subDivisores.get(position);
        // Only the id is written, and the "" prefix keeps setText from treating the int as a
        // resource id.
        holder.txt_idSubDivisor.setText(""+subDivisor.id_sub_divisor);

    }

    @Override
    public SubDivisorViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardlist_subdivisor_unico2,parent,false);
        return new SubDivisorViewHolder(v);
    }

    /**
     * Looks up each card's child views once, when the card is inflated.
     */
    public class SubDivisorViewHolder extends RecyclerView.ViewHolder{

        TextView txt_idSubDivisor, txt_idProduto, txt_descricao;
        ImageView img_produto;
        LinearLayout lay_fundo;

        public SubDivisorViewHolder(View itemView) {
            super(itemView);
            txt_idSubDivisor = (TextView)itemView.findViewById(R.id.txt_idSubDivisor);
            txt_idProduto = (TextView)itemView.findViewById(R.id.txt_idProduto);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            img_produto = (ImageView)itemView.findViewById(R.id.img_produto);
            lay_fundo = (LinearLayout) itemView.findViewById(R.id.lay_fundo);

        }
    }

}
