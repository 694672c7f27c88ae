/*
 * Lists payment amounts as "R$ " followed by the value with two decimals, and gives each row two
 * controls that delete it. A deletion removes the item from the caller's list, refreshes the list
 * view and then calls the registered AlteracaoListener so the owner can react.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.ValorPagamento;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class AdapterValoresPagamento extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<ValorPagamento> pagamentos;
    private AlteracaoListener alteracaoListener;
    DecimalFormat df;

    public AdapterValoresPagamento(Context context, List<ValorPagamento> pagamentos) {
        this.context = context;

        this.pagamentos = pagamentos;
        // Pattern "0.00" always shows two decimals and at least one integer digit, e.g. 5 prints
        // as "5.00" and 0.5 as "0.50", using the default locale's decimal separator.
        df = new DecimalFormat("0.00");

    }

    @Override
    public int getCount() {
        return pagamentos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the ValorPagamento at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    /**
     * Callback fired after a row is removed; it must be registered before the first removal click,
     * since both click handlers call it without a null check.
     */
    public interface AlteracaoListener {
        void alterou();
    }
    public void setAlteracaoListener(AlteracaoListener alteracaoListener) {
        this.alteracaoListener = alteracaoListener;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {


        ValoresViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cardlist_pagamento, viewGroup, false);
            holder = new ValoresViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ValoresViewHolder) convertView.getTag();
        }

        ValorPagamento pagamento = pagamentos.get(i);
        holder.txt_valor.setText("R$ "+df.format(pagamento.valor));


        // Both controls do the same thing: remove by the position bound here, rebind the remaining
        // rows through notifyDataSetChanged so their captured positions are refreshed, then notify
        // the listener.
        holder.btn_remove_pagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagamentos.remove(i);
                notifyDataSetChanged();
                alteracaoListener.alterou();
            }
        });
        holder.btn_remocao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagamentos.remove(i);
                notifyDataSetChanged();
                alteracaoListener.alterou();
            }
        });





        return convertView;
    }
    public class ValoresViewHolder {

        TextView txt_valor;
        FancyButton btn_remove_pagamento ;
        public int position;
        FrameLayout btn_remocao;

        private ValoresViewHolder(View view) {

            txt_valor = view.findViewById(R.id.txt_valor);
            btn_remove_pagamento = view.findViewById(R.id.btn_remove_pagamento);
            btn_remocao = view.findViewById(R.id.remocao);
        }
    }
}
