/*
 * Shows selectable extras with their price as check boxes. Selection lives in each Extra's
 * selecionado flag. setExtra flips the flag and asks for that row to be rebound, and
 * onBindViewHolder copies the flag into the check box, so the box follows the model.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterListExtras extends RecyclerView.Adapter<AdapterListExtras.ExtraViewHolder>
{
    private List<Extra> extras;
    DecimalFormat df;

    public AdapterListExtras(List<Extra> extras) {
        this.extras = extras;
        // Prices print with two decimals and at least two integer digits, so 2.5 shows
        // "(+R$02.50)".
        this.df =  new DecimalFormat("00.00");
    }

    /**
     * Toggles the extra at position i; an out-of-range i throws from List.get.
     */
    public void setExtra(int i){
        extras.get(i).selecionado = !extras.get(i).selecionado;
        notifyItemChanged(i);
    }

    public int getItemCount() {
        return (extras == null) ? 0 : extras.size();
    }

    @Override
    public void onBindViewHolder(ExtraViewHolder extraViewHolder, final int i) {

        Extra e = extras.get(i);
        extraViewHolder.txt_idExtra.setText("" + e.id_extra);
        extraViewHolder.ckb_descricao.setText("" +e.descricao + "(+R$"+df.format(e.valor)+")");
        // Set on every bind so a recycled box does not keep another row's check.
        extraViewHolder.ckb_descricao.setChecked(e.selecionado);


    }

    @Override
    public ExtraViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardlist_extras, viewGroup, false);
        return new ExtraViewHolder(itemView);

    }

    public  class ExtraViewHolder extends RecyclerView.ViewHolder {

        TextView txt_idExtra;
        RelativeLayout lay_fundo;
        CheckBox ckb_descricao;

        public ExtraViewHolder(View itemView) {
            super(itemView);

            txt_idExtra = (TextView) itemView.findViewById(R.id.txt_idExtra);
            ckb_descricao = (CheckBox) itemView.findViewById(R.id.ckb_descricao);
            lay_fundo = (RelativeLayout) itemView.findViewById(R.id.lay_fundo);
        }

    }
}
