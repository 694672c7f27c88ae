/*
 * Lists every Servico in a ListView and marks it ATIVO when some VendaServico has the same
 * id_servico. An active row also shows that entry's value, either as a percentage or as an R$
 * amount. Any service with no match shows INATIVO in another colour, and its value is hidden.
 * setServicos replaces both lists together and redraws, and a null vendaServicos makes every row
 * inactive.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executors;

public class AdapterServicos extends BaseAdapter{

    private List<Servico> servicos;
    List<VendaServico> vendaServicos;
    CarregarImagem taskCarregaImagem;
    Context act;
    DecimalFormat df;


    public AdapterServicos(List<Servico> servicos, List<VendaServico> vendaServicos, Context act){
        this.servicos = servicos;
        this.vendaServicos = vendaServicos;
        this.act = act;
        df = new DecimalFormat("0.00");
    }

    /**
     * Returns null instead of throwing when the index is out of range or the list is null.
     */
    public Servico getServico(int i){
        try {
            return servicos.get(i);
        }catch(Exception e){
            return null;
        }
    }

    public int getCount(){
        // A null service list counts as zero rows.
        return (servicos == null) ? 0 : servicos.size();
    }

    public void setServicos(List<Servico> servicos, List<VendaServico> vendaServicos){
        this.servicos = servicos;
        this.vendaServicos = vendaServicos;
        notifyDataSetChanged();
    }

    public Object getItem(int i){
        try {
            return servicos.get(i);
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

    public View getView(int position, View v, ViewGroup viewGroup){

        ServicoViewHolder holder;

        // Inflates only when no recycled view is given. The holder is kept in the tag for reuse.
        if(v==null) {
            LayoutInflater li = LayoutInflater.from(act);
            v = li.inflate(R.layout.cardlist_servicos, viewGroup, false);
            holder = new ServicoViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ServicoViewHolder)v.getTag();
        }

        Servico s = servicos.get(position);

        boolean exist = false;

        // With no sale-service list the loop is skipped, and the row falls through to INATIVO.
        if(vendaServicos != null) {

            // The first matching entry wins, and the break ignores any later duplicate with the
            // same id_servico.
            for (int i = 0; i < this.vendaServicos.size(); i++) {
                if(vendaServicos.get(i).id_servico == s.id_servico){

                    holder.txt_ativo.setText("ATIVO");
                    holder.txt_ativo.setTextColor(act.getResources().getColor(R.color.valor));

                    holder.txt_valorServico.setVisibility(View.VISIBLE);
                    // When percentual is true the raw value is followed by "%". Otherwise it is
                    // shown as "R$ " with two decimals, for example 5 gives "R$ 5.00" in a dot
                    // locale.
                    holder.txt_valorServico.setText(vendaServicos.get(i).percentual ? vendaServicos.get(i).valor+"%" : "R$ "+ df.format(vendaServicos.get(i).valor));

                    exist = true;
                    break;
                }
            }
        }

        // Both branches set the text, the colour and the value visibility, so a recycled row never
        // keeps the previous service's status.
        if(!exist) {
            holder.txt_ativo.setText("INATIVO");
            holder.txt_ativo.setTextColor(act.getResources().getColor(R.color.colorBotoes));
            holder.txt_valorServico.setVisibility(View.GONE);
        }

        holder.txt_descricao.setText(s.descricao);

        // Images are requested only when id_imagem is above 1. Otherwise img_servico is left as it
        // was, so a recycled row keeps whatever image it showed before.
        if(s.id_imagem > 1) {
            taskCarregaImagem = new CarregarImagem();
            taskCarregaImagem.executeOnExecutor(Executors.newSingleThreadExecutor(), s.id_imagem, holder.img_servico, null);

        }
        return(v);
    }


    public class ServicoViewHolder
    {
        TextView txt_descricao;
        TextView txt_valorServico;
        TextView txt_ativo;
        ImageView img_servico;
        public int position;

        private ServicoViewHolder(View v){
            txt_descricao = (TextView) v.findViewById(R.id.txt_descricao);
            txt_valorServico = (TextView)v.findViewById(R.id.txt_valorServico);
            txt_ativo = (TextView)v.findViewById(R.id.txt_ativo);
            img_servico = (ImageView)v.findViewById(R.id.img_servico);
        }
    }
}
