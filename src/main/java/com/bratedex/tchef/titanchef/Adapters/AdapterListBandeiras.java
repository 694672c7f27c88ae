/*
 * Renders each Bandeira as a row holding its description, its id as text and a swatch coloured
 * from its cor string. getView builds a new row on every call and never recycles the supplied
 * view. Rows are inflated through a static inflater that the constructor sets.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Bandeira;
import com.bratedex.tchef.titanchef.R;

import java.util.List;

public class AdapterListBandeiras extends BaseAdapter {

    List<Bandeira> bandeiras;
    Context context;


    public AdapterListBandeiras(Context context, List<Bandeira> bandeiras) {
        this.context = context;
        this.bandeiras = bandeiras;
        // The inflater is static, so every construction replaces it for all instances.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bandeiras==null ? 0 : bandeiras.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index rather than the Bandeira.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class Holder {

        TextView txt_bandeira;
        TextView txt_idBandeira;
        TextView txt_fundoCor;
    }

    private static LayoutInflater inflater = null;

    /**
     * The passed-in view is ignored, so each call inflates and looks up a fresh row.
     */
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();

        View rowView = inflater.inflate(R.layout.item_bandeira, null);
        holder.txt_idBandeira = (TextView) rowView.findViewById(R.id.txt_idBandeira);
        holder.txt_fundoCor = (TextView) rowView.findViewById(R.id.txt_fundoCor);
        holder.txt_bandeira = (TextView) rowView.findViewById(R.id.txt_bandeira);

        holder.txt_bandeira.setText(bandeiras.get(position).descricao);
        holder.txt_idBandeira.setText(bandeiras.get(position).id_bandeira+"");
        // cor must be hex digits without '#': "FF0000" becomes "#FF0000", which is red.
        // Color.parseColor throws IllegalArgumentException on any other format.
        holder.txt_fundoCor.setBackgroundColor(Color.parseColor("#"+bandeiras.get(position).cor));

        return rowView;
    }

}
