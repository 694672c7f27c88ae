/*
 * RecyclerView counterpart of AdapterValoresPagamento that works on plain Double amounts. Each
 * card shows "R$ " and the value, and either of its two controls deletes that amount from the list
 * and notifies the registered AdapterValoresPagamento.AlteracaoListener. setPagamentos swaps in a
 * new list and redraws every card.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class AdapterValoresPagamento2 extends RecyclerView.Adapter<AdapterValoresPagamento2.PagamentoViewHolder> {

    private Context context;


    private List<Double> pagamentos;
    private AdapterValoresPagamento.AlteracaoListener alteracaoListener;
    DecimalFormat df;
    public AdapterValoresPagamento2(Context context, List<Double> pagamentos) {
        this.pagamentos = pagamentos;
        this.context = context;
        // Pattern "00.00" pads to at least two integer digits, e.g. 5.0 prints as "05.00" and
        // 123.4 as "123.40".
        df = new DecimalFormat("00.00");
    }

    @Override
    public int getItemCount() {
        // A null list, whether given to the constructor or to setPagamentos, shows as empty.
        return pagamentos==null? 0:pagamentos.size();
    }


    public void setPagamentos(List<Double> pagamentos){
        this.pagamentos = pagamentos;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PagamentoViewHolder holder, final int i) {
        Double pagamento = pagamentos.get(i);
        holder.txt_valor.setText("R$ "+df.format(pagamento)  );

        holder.btn_remove_pagamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because i is an int, List.remove(int) removes by index, not the first equal
                // Double. notifyDataSetChanged rebinds every card so later positions are captured
                // again. The listener must already be set, since it is called without a null
                // check.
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


    }

    @Override
    public PagamentoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext())
                .inflate(R.layout.cardlist_pagamento, viewGroup, false);

        return new PagamentoViewHolder(itemView);
    }



    public interface AlteracaoListener {
        void alterou();
    }

    /**
     * Takes the interface declared in AdapterValoresPagamento, so callers implement that one and
     * not the one nested here.
     */
    public void setAlteracaoListener(AdapterValoresPagamento.AlteracaoListener alteracaoListener) {
        this.alteracaoListener = alteracaoListener;
    }

    public class PagamentoViewHolder extends RecyclerView.ViewHolder {
        TextView txt_valor;
        FancyButton btn_remove_pagamento;
        FrameLayout btn_remocao;

        public PagamentoViewHolder(View v) {
            super(v);
            txt_valor = v.findViewById(R.id.txt_valor);
            btn_remove_pagamento = v.findViewById(R.id.btn_remove_pagamento);
            btn_remocao = v.findViewById(R.id.remocao);
        }
    }


}
