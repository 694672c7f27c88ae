/*
 * Shows printers as cards with a description, an image and a check mark that is visible only for
 * selected entries. The adapter keeps the caller's list. setSelected flips the selecionada flag in
 * place and getImpressoras hands back that same list, so callers read the current selection from
 * it. Each bind starts a CarregarImagem task that loads the image for id_imagem into the row's
 * ImageView and ProgressBar.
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

import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.List;

public class AdapterImpressorasSelecionadas extends BaseAdapter {
    private List<Impressora> impressoras;
    /**
     * Holds only the task started most recently; each bind overwrites it.
     */
    CarregarImagem taskCarregaImagem;
    Context act;

    public AdapterImpressorasSelecionadas(List<Impressora> impressoras, Context act){
        this.impressoras =impressoras;
        this.act=act;
    }
    /**
     * Returns null instead of throwing when the position is out of range or the list is null.
     */
    public Impressora getPro(int position){
        try {
            return this.impressoras.get(position);
        }catch (Exception e){return null;}
    }

    @Override
    public int getCount() {

        // A null list counts as empty.
        return impressoras == null ? 0 : impressoras.size();
    }

    public void setImpressoras(List<Impressora> impressoras) {
        // Only the reference is stored, so later changes the caller makes to this list show up
        // here after the next refresh.
        this.impressoras=impressoras;
        notifyDataSetChanged();
    }


    public void setSelected(int position){
        // Toggles the flag, so two calls on the same row restore it; a bad position throws.
        impressoras.get(position).selecionada=!impressoras.get(position).selecionada;
        notifyDataSetChanged();
    }

    public List<Impressora> getImpressoras(){
        return impressoras;
    }

    @Override
    public Object getItem(int position) {
        try {
            return this.impressoras.get(position);
        }catch (Exception e){return null;}
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent) {
        BalancaViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.cardlist_impressoras_selecionar, parent, false);
            holder = new BalancaViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BalancaViewHolder) convertView.getTag();
        }

        Impressora impressora = impressoras.get(posicao);


        holder.txt_descricao.setText(impressora.descricao);

        // INVISIBLE keeps the check mark's space, so the text does not move when selection
        // changes.
        holder.ckb_checked.setVisibility(impressora.selecionada ?  View.VISIBLE :  View.INVISIBLE);

        // Runs on every bind, including recycled rows. The task receives this row's ImageView and
        // ProgressBar to fill, and a row recycled meanwhile takes only its own printer's image.
        holder.img_balanca.setTag(impressora.id_imagem);
        taskCarregaImagem = new CarregarImagem();
        // THREAD_POOL_EXECUTOR lets the loads of several rows run in parallel instead of one after
        // another.
        taskCarregaImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, impressora.id_imagem,holder.img_balanca,holder.pro_carregaImg);

        return convertView;
    }


    public class BalancaViewHolder {
        TextView txt_descricao;
        ImageView img_balanca;
        ImageView ckb_checked;
        ProgressBar pro_carregaImg;
        public int position;

        /**
         * Looks up the four child views once per inflated row.
         */
        private BalancaViewHolder(View view) {
            txt_descricao = (TextView) view.findViewById(R.id.txt_descricao);
            img_balanca = (ImageView) view.findViewById(R.id.img_balanca);
            pro_carregaImg = (ProgressBar) view.findViewById(R.id.pro_carregaImg);
            ckb_checked=(ImageView) view.findViewById(R.id.ckb_checked);
        }
    }
}
