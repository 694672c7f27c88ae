/*
 * Shows a list of accessories as single text rows, painting the selected one with a warm
 * background and the rest white. Selection lives in each accessory's selecionado flag, so a caller
 * sets it through setSelecionado and then has the list redrawn for the colors to change.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Acessorio;
import com.bratedex.tchef.titanchef.R;

import java.util.List;

public class AdapterAcessorios extends BaseAdapter{

    private Context context;
    private List<Acessorio> acessorios;
    private LayoutInflater inflater;
    class Holder{
        private TextView text1;
    }

    public AdapterAcessorios(Context context, List<Acessorio> acessorios){
        this.context = context;
        this.acessorios = acessorios;
    }

    @Override
    public int getCount() {
        return acessorios.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the accessory, so callers that need the object read it
        // from the list they passed in.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clears the flag on every accessory and then sets it on index i, so at most one stays
     * selected; an index outside the list throws after the others are already cleared.
     */
    public void setSelecionado(int i)
    {
        for(int ii = 0; ii < acessorios.size(); ii++)
            acessorios.get(ii).selecionado = false;

        acessorios.get(i).selecionado = true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        Holder holder;
        // Any exception while inflating or binding is only printed, and the view is still
        // returned, possibly still showing its earlier text and color.
        try {
            if (view == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.simple_spinner, null);
                holder = new Holder();

                holder.text1 = (TextView) vi.findViewById(R.id.text1);

                vi.setTag(holder);
            } else {

                holder = (Holder) vi.getTag();
            }

            holder.text1.setText(acessorios.get(i).descricao);
            if (acessorios.get(i).selecionado)
                holder.text1.setBackgroundColor(Color.parseColor("#ffd498"));
            else
                holder.text1.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }catch(Exception ex){
            ex.printStackTrace();
        }

        return vi;
    }
}
