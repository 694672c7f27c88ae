/*
 * Builds a row for each printer in a BaseAdapter-style list. getView inflates a new row on every
 * call, fills in the description and id, and starts CarregarImagem for the printer's image on a
 * new single-thread executor. getItem and getItemId both return the position itself, so this
 * adapter hands out the index rather than the printer object.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoImpressora;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.List;
import java.util.concurrent.Executors;

public class AdapterListImpressoras extends BaseAdapter {
    Context context;
    List<ProdutoTamanhoImpressora> impressoras;
    /**
     * Static, so it is shared by every instance and replaced by each new constructor call.
     */
    private static LayoutInflater inflater = null;

    public AdapterListImpressoras(Context c, List<ProdutoTamanhoImpressora> imp ) {
        this.impressoras = imp;
        this.context = c;
        this.inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (this.impressoras == null) ? 0 : this.impressoras.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the printer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call builds a new row and runs findViewById again.
        final Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.cardlist_impressoras, null);
        holder.txt_idImpressora = (TextView) rowView.findViewById(R.id.txt_idImpressora);
        holder.txt_descricao = (TextView) rowView.findViewById(R.id.txt_descricao);
        holder.img_impressora= (ImageView) rowView.findViewById(R.id.img_impressora);
        holder.pro_carregaImg = (ProgressBar) rowView.findViewById(R.id.pro_carregaImg);
        holder.txt_descricao.setText(this.impressoras.get(position).descricao);
        holder.txt_idImpressora.setText(""+this.impressoras.get(position).id_impressora);
        CarregarImagem carregarImagem = new CarregarImagem();
        // Arguments are the image id, the target view and its progress bar, in the same order as
        // the other adapters' image loads.
        carregarImagem.executeOnExecutor(Executors.newSingleThreadExecutor(), this.impressoras.get(position).id_imagem, holder.img_impressora, holder.pro_carregaImg);


        return rowView;
    }

    /**
     * A plain bundle of one row's views; it is not stored on the row.
     */
    public class Holder {
        TextView txt_idImpressora;
        TextView txt_descricao;
        ImageView img_impressora;
        ProgressBar pro_carregaImg;
    }
}
