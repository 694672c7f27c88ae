/*
 * Lists payment methods as cards, each with its description and a horizontal list of amounts fed
 * by a nested adapter. The card's border shows the method's kind. A change reported by a nested
 * adapter redraws this list and is then passed on to the listener set with setAlteracaoListener.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.FormaPagamento;
import com.bratedex.tchef.titanchef.R;

import java.util.List;

public class AdapterFormasPagamento extends BaseAdapter{
    private Context context;
    private List<FormaPagamento> formasPagamento;
    private LayoutInflater inflater;
    private AlteracaoListener alteracaoListener;

    public AdapterFormasPagamento(Context context, List<FormaPagamento> formasPagamento){
        this.context = context;
        this.formasPagamento = formasPagamento;
    }



    @Override
    public int getCount() {
        return formasPagamento.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the payment method; getFormas gives the list itself.
        return i;
    }

    public List<FormaPagamento> getFormas()
    {
        // Returns the same list object that was passed to the constructor.
        return formasPagamento;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PagamentoViewHolder {
        public int position;
        TextView txt_descricao;
        RecyclerView ltv_valores;

        private PagamentoViewHolder(View v){
            txt_descricao = (TextView) v.findViewById(R.id.txt_descricao);
            ltv_valores = (RecyclerView) v.findViewById(R.id.ltv_valores);

            // The horizontal layout manager is set once, when a card is inflated, and recycled
            // cards keep it.
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            ltv_valores.setLayoutManager(layoutManager);
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final View v;
        final PagamentoViewHolder holder;

        if(view == null){
            v = LayoutInflater.from(context).inflate(R.layout.cardlist_formas_pagamentos, viewGroup, false);
            holder = new PagamentoViewHolder(v);
            v.setTag(holder);
        } else {
            v = view;
            holder = (PagamentoViewHolder) v.getTag();
        }

        FormaPagamento fp = formasPagamento.get(position);
        // A new nested adapter is built on every bind over this method's valores.
        AdapterValoresPagamento2 adapterValoresPagamento = new AdapterValoresPagamento2(context, fp.valores);

        // The first true flag, in this order, picks the border. When no flag is set, the row has
        // no border.
        if(fp.need_cliente)
            v.setBackground(ContextCompat.getDrawable(context,R.drawable.borda_need_cliente));
        else if(fp.alimenta_pagamento)
            v.setBackground(ContextCompat.getDrawable(context,R.drawable.borda_alimenta_pagamento));
        else if(fp.alimenta_transferencia)
            v.setBackground(ContextCompat.getDrawable(context,R.drawable.borda_alimenta_transferencia));
        else if(fp.alimenta_desconto)
            v.setBackground(ContextCompat.getDrawable(context,R.drawable.borda_alimenta_desconto));
        else if(fp.alimenta_credito)
            v.setBackground(ContextCompat.getDrawable(context,R.drawable.borda_alimenta_credito));
        else
            v.setBackground(null);

        holder.ltv_valores.setAdapter(adapterValoresPagamento);
        adapterValoresPagamento.setAlteracaoListener(new AdapterValoresPagamento.AlteracaoListener() {
            @Override
            public void alterou() {
                // Redraws this list first, which rebinds every visible card with fresh nested
                // adapters, then tells the outer listener.
                notifyDataSetChanged();

                alteracaoListener.alterou();


            }
        });
        holder.txt_descricao.setText(fp.descricao);


        return v;
    }

    /**
     * Must be set before any nested adapter reports a change, because alterou calls it directly.
     */
    public void setAlteracaoListener(AlteracaoListener alteracaoListener) {
        this.alteracaoListener = alteracaoListener;
    }

    public interface AlteracaoListener{
        void alterou();
    }
}
