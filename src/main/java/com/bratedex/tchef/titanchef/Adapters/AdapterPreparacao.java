/*
 * Lays out GrupoPreparacao groups in a ListView, one card per group, showing the sale description,
 * the attendant, the elapsed time and the item total. On every bind the card's grid container is
 * emptied and refilled with one PreparacaoView per preparation in the group. A change reported by
 * any of those views is passed on to the one listener set through setAlteracaoListener, so that
 * listener must be set before any preparation reports a change. Rows are recycled through a holder
 * kept in the view's tag.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.bratedex.tchef.titanchef.Custom.PreparacaoView;
import com.bratedex.tchef.titanchef.Objetos.GrupoPreparacao;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterPreparacao extends BaseAdapter{

    private PreparacaoView.AlteracaoListener alteracaoListener;

    private List<GrupoPreparacao> grupoPreparacao;
    CarregarImagem taskCarregaImagem;
    Context act;
    DecimalFormat df;

    public interface AlteracaoListener{
        void alterou();
    }

    public AdapterPreparacao(List<GrupoPreparacao> grupoPreparacao, Context act){
        this.grupoPreparacao = grupoPreparacao;
        this.act = act;
        df = new DecimalFormat("00.00");
    }

    /**
     * Returns null instead of throwing when the index is out of range or the list is null.
     */
    public GrupoPreparacao getPreparacao(int i){
        try {
            return grupoPreparacao.get(i);
        }catch(Exception e){
            return null;
        }
    }

    public int getCount(){
        // A null list counts as zero rows.
        return (grupoPreparacao == null) ? 0 : grupoPreparacao.size();
    }

    /**
     * Replaces the list reference and tells the ListView to rebind its visible rows.
     */
    public void setGrupoPreparacao(List<GrupoPreparacao> grupoPreparacao){
        this.grupoPreparacao = grupoPreparacao;
        notifyDataSetChanged();
    }

    public Object getItem(int i){
        try {
            return grupoPreparacao.get(i);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Always 0, so rows have no stable ids.
     */
    public long getItemId(int i){
        return 0;
    }

    public void setAlteracaoListener(PreparacaoView.AlteracaoListener listener){
        alteracaoListener = listener;
    }

    public View getView(int position, View v, ViewGroup viewGroup){

        PreparacaoViewHolder holder;

        // Inflates only when the ListView offers no recycled view. The holder is stored in the tag
        // so later binds skip findViewById.
        if(v==null) {
            LayoutInflater li = LayoutInflater.from(act);
            v = li.inflate(R.layout.cardlist_pedido, viewGroup, false);
            holder = new PreparacaoViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (PreparacaoViewHolder)v.getTag();
        }

        GrupoPreparacao gp = grupoPreparacao.get(position);
        holder.txt_venda.setText(gp.descricao_venda);
        holder.txt_atendente.setText("Atendente: " + gp.funcionario);

        // Strips zero hour and minute prefixes, so "00h:00m:30s" becomes "30s", while
        // "00h:05m:30s" becomes "05m:30s".
        holder.txt_horario.setText(gp.tempo_passado.replace("00h:","").replace("00m:",""));
        // Drops a trailing ".0" before " itens", so a total of 3.0 shows "3 itens", while 2.5
        // stays "2.5 itens".
        holder.txt_quantidade_total.setText((gp.quantidade_total +" itens").replace(".0 ", " "));

        // The total is hidden while the panel is expanded and shown while it is collapsed. The
        // state is read from the recycled layout on every bind.
        if(holder.expansionLayout.isExpanded()) {
            holder.txt_quantidade_total.setVisibility(View.GONE);
        }
        else{
            holder.txt_quantidade_total.setVisibility(View.VISIBLE);
        }

        // Emptying the container first keeps a recycled row from showing the previous group's
        // preparations next to the new ones.
        holder.container.removeAllViews();

        for(int i=0; i<gp.preparacoes.size(); i++){

            PreparacaoView preparacaoView = new PreparacaoView(act);
            preparacaoView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));



            // Each child forwards to the adapter's single listener field. If setAlteracaoListener
            // was never called, that field is null when a change arrives.
            preparacaoView.setAlteracaoListener(new PreparacaoView.AlteracaoListener(){

                @Override
                public void alterou(){
                    alteracaoListener.alterou();
                }
            });

            holder.container.addView(preparacaoView);

            preparacaoView.setPreparacao(gp.preparacoes.get(i));
        }



        return(v);
    }

    public class PreparacaoViewHolder {

        TextView txt_venda;
        TextView txt_atendente;
        TextView txt_horario;
        TextView txt_quantidade_total;
        ExpansionLayout expansionLayout;
        GridLayout container;
        public int position;

        private PreparacaoViewHolder(View v){
            txt_venda = (TextView) v.findViewById(R.id.txt_venda);
            txt_atendente = (TextView) v.findViewById(R.id.txt_atendente);
            txt_horario = (TextView) v.findViewById(R.id.txt_horario);
            txt_quantidade_total = (TextView) v.findViewById(R.id.txt_quantidade_total);
            expansionLayout = (ExpansionLayout) v.findViewById(R.id.expansionLayout);
            container = (GridLayout)v.findViewById(R.id.container);
        }
    }
}
