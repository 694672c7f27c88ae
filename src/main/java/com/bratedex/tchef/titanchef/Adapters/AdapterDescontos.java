/*
 * Lists every available discount as a card marked ATIVO or INATIVO, depending on whether the
 * sale's applied discounts contain the same id_desconto. Active cards also show the applied
 * amount, and the image loads in the background. Both lists are replaced together through
 * setDescontos, which redraws.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Desconto;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterDescontos extends BaseAdapter
{
    private List<Desconto> descontos;
    /**
     * Discounts applied to the sale; when this is null, every card shows as inactive.
     */
    List<VendaDesconto> vendaDescontos;
    Context act;
    CarregarImagem taskCarregaImagem;
    DecimalFormat df;

    public AdapterDescontos(List<Desconto> descontos, List<VendaDesconto> vendaDescontos, Context act)
    {
        this.descontos = descontos;
        this.vendaDescontos = vendaDescontos;
        this.act = act;

        // Always two decimals, so 7.5 shows as 7.50, with the default locale's decimal separator.
        df = new DecimalFormat("0.00");
    }

    /**
     * Returns null instead of throwing for a position out of range or a null list.
     */
    public Desconto getDesconto(int position)
    {
        try{
            return descontos.get(position);
        }catch(Exception ex){}
        return null;
    }

    @Override
    public int getCount() {
        return descontos == null ? 0 : descontos.size();
    }

    public void setDescontos(List<Desconto> descontos, List<VendaDesconto> vendaDescontos) {
        this.descontos = descontos;
        this.vendaDescontos = vendaDescontos;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        try{
            return descontos.get(i);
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
        final DescontoViewHolder holder;

        if(view == null){
            v = LayoutInflater.from(act).inflate(R.layout.cardlist_descontos, viewGroup, false);
            holder = new DescontoViewHolder(v);
            v.setTag(holder);
        } else {
            v = view;
            holder = (DescontoViewHolder) v.getTag();
        }

        boolean ativo = false;
        Desconto desconto = descontos.get(i);

        // Linear search for each card; the first applied discount with a matching id wins and
        // stops the loop.
        if(vendaDescontos != null)
            for(int ii = 0; ii < vendaDescontos.size(); ii++)
                if(vendaDescontos.get(ii).id_desconto == desconto.id_desconto){
                    ativo = true;

                    holder.txt_ativo.setText("ATIVO");
                    holder.txt_ativo.setTextColor(act.getResources().getColor(R.color.valor));

                    holder.txt_valorDesconto.setVisibility(View.VISIBLE);
                    // A percent discount shows its value as stored, followed by %, while a fixed
                    // one goes through df after 'R$ '.
                    holder.txt_valorDesconto.setText((vendaDescontos.get(ii).percentual ? vendaDescontos.get(ii).valor + "%" : "R$ " + df.format(vendaDescontos.get(ii).valor)));

                    break;
                }

        // Recycled cards may still carry another discount's active state, so the inactive case
        // resets the text, the color and the amount's visibility.
        if(!ativo)
        {
            holder.txt_ativo.setText("INATIVO");
            holder.txt_ativo.setTextColor(act.getResources().getColor(R.color.colorBotoes));

            holder.txt_valorDesconto.setVisibility(View.GONE);
        }

        holder.txt_descricao.setText(desconto.descricao);


        // An image is loaded only when id_imagem is above 1. Otherwise img_desconto is cleared. No
        // progress bar is passed.
        if(desconto.id_imagem > 1)
        {
            taskCarregaImagem = new CarregarImagem();
            taskCarregaImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, desconto.id_imagem, holder.img_desconto, null);
        }
        else
            holder.img_desconto.setImageDrawable(null);

        return v;
    }

    public class DescontoViewHolder {
        public int position;
        TextView txt_descricao;
        TextView txt_valorDesconto;
        TextView txt_ativo;
        ImageView img_desconto;

        private DescontoViewHolder(View v)
        {
            this.txt_descricao = (TextView) v.findViewById(R.id.txt_descricao);
            this.txt_valorDesconto = (TextView) v.findViewById(R.id.txt_valorDesconto);
            this.txt_ativo = (TextView) v.findViewById(R.id.txt_ativo);
            this.img_desconto = (ImageView) v.findViewById(R.id.img_desconto);
        }
    }
}
