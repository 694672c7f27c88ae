/*
 * Binds a list of Impressora objects to rows that show only each item's descricao. A row is
 * inflated the first time it is needed, and its TextView is kept in a Holder stored as the view's
 * tag, so recycled rows skip the lookup. getItem and getItemId return only the index, and
 * getPosition returns the Impressora itself.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.R;

import java.util.List;

public class AdapterImpressoras extends BaseAdapter{

    private Context context;
    private List<Impressora> impressoras;
    private LayoutInflater inflater;
    public AdapterImpressoras(Context context, List<Impressora> impressoras){
        this.context=context;
        this.impressoras=impressoras;
    }

    @Override
    public int getCount() {
        return impressoras.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the Impressora; callers that need the object use getPosition.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterImpressoras.Holder holder;
        try {
            if (convertView == null) {
                // The inflater is fetched again each time a new row has to be inflated, and the
                // field keeps the latest one.
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the root's layout parameters are not resolved against the
                // list.
                convertView = inflater.inflate(R.layout.spinner_simples_custom, null);
                holder = new AdapterImpressoras.Holder();

                holder.txt_descricao = (TextView) convertView.findViewById(R.id.txt_descricao);

                convertView.setTag(holder);
            } else {
                holder = (AdapterImpressoras.Holder) convertView.getTag();

            }

            // Any exception here, such as a position past the end of the list, is caught and
            // printed, and the row is still returned.
            holder.txt_descricao.setText(impressoras.get(position).descricao);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Not guarded, so an invalid position throws IndexOutOfBoundsException.
     */
    public Impressora getPosition(int position){
        return impressoras.get(position);
    }

    class Holder {
        private TextView txt_descricao;
    }
}
