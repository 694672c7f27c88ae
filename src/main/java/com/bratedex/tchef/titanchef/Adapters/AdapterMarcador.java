/*
 * Shows each marker as a colored toggle row and keeps each marker's selecionado flag in step with
 * its toggle. getView builds or reuses a row through Holder and writes the toggle state straight
 * back into the Marcador objects it was given. getSelecionados later gathers the flagged markers
 * for a sale.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.bratedex.tchef.titanchef.ClassesEspeciais.CheckMarcador;
import com.bratedex.tchef.titanchef.Objetos.Marcador;
import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterMarcador extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Marcador> marcadores;

    public AdapterMarcador(Context context, List<Marcador> marcadores) {
        this.context = context;
        this.marcadores =marcadores;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the host view shows no rows.
        return marcadores == null ? 0 : marcadores.size();
    }

    //método para obter uma lista com marcadores selecionados e associar o idVenda a cada um
    public List<Marcador> getSelecionados(int idVenda){
        // Example: flags [true, false, true] with idVenda 12 return the first and third markers,
        // each now with id_venda 12; the shared objects themselves are changed.
        List<Marcador> retornar = new ArrayList<>();
        for (int i=0;i<marcadores.size();i++){
            if(marcadores.get(i).selecionado){
                marcadores.get(i).id_venda = idVenda;
                retornar.add(marcadores.get(i));
            }
        }
        return retornar;
    }

    @Override
    public Object getItem(int position) {
        // Yields the position boxed as an Integer, not the marker at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try{
            Holder holder;

            // A new row is inflated and its toggle looked up once, and recycled rows get their
            // Holder back from the view's tag.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.marcador_selecao, null);

                holder = new Holder();

                holder.tg_marcador = (CheckMarcador) convertView.findViewById(R.id.tg_marcador);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tg_marcador.setTextOn(" "+marcadores.get(position).descricao+" ");
            holder.tg_marcador.setTextOff(" "+marcadores.get(position).descricao+" ");
            // cor is read as hex digits with no leading '#'. Color.parseColor throws on text it
            // cannot parse, and the catch below only logs it, so the row is left half configured.
            holder.tg_marcador.setOnColor(Color.parseColor("#"+marcadores.get(position).cor));
            holder.tg_marcador.setOffBorderColor(Color.parseColor("#"+marcadores.get(position).cor));
            holder.tg_marcador.setOnBorderColor(Color.parseColor("#"+marcadores.get(position).cor));
            holder.tg_marcador.setUncheckedTextColor(Color.parseColor("#"+marcadores.get(position).cor));

            // The listener left on a recycled view is cleared first, so setChecked does not write
            // this row's state into the marker shown before.
            holder.tg_marcador.setOnCheckedChangeListener(null);
            holder.tg_marcador.setChecked(marcadores.get(position).selecionado);
            holder.tg_marcador.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each bind captures its own final position, so a toggle updates the marker of
                    // the row it was last bound to.
                    marcadores.get(position).selecionado = isChecked;
                }
            });
        }catch (Exception e){e.printStackTrace();}

        return convertView;
    }

    /**
     * Caches the toggle so findViewById runs only when a row is first inflated.
     */
    class Holder {
        private CheckMarcador tg_marcador;
    }

}
