package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bratedex.tchef.titanchef.ClassesEspeciais.CheckMarcador;
import com.bratedex.tchef.titanchef.Objetos.VendaMarcador;
import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;

/**
 * A sale's markers, read only: each one is shown as a checked marker toggle in its colour, the
 * same look the markers have when chosen in AdapterMarcador.
 */
public class AdapterMarcadorVenda extends BaseAdapter {
    private Context context;
    private ArrayList<VendaMarcador> marcadores;

    public AdapterMarcadorVenda(Context context, ArrayList<VendaMarcador> marcadores) {
        this.context = context;
        this.marcadores = marcadores;
    }

    @Override
    public int getCount() {
        return marcadores == null ? 0 : marcadores.size();
    }

    @Override
    public Object getItem(int position) {
        return marcadores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.marcador_selecao, null);
        }
        CheckMarcador tg_marcador = (CheckMarcador) convertView.findViewById(R.id.tg_marcador);
        VendaMarcador marcador = marcadores.get(position);

        tg_marcador.setTextOn(" " + marcador.descricao + " ");
        tg_marcador.setTextOff(" " + marcador.descricao + " ");
        try {
            // cor comes without the '#', as in AdapterMarcador.
            int cor = Color.parseColor("#" + marcador.cor);
            tg_marcador.setOnColor(cor);
            tg_marcador.setOnBorderColor(cor);
        } catch (Exception e) {
        }
        tg_marcador.setChecked(true);
        // Not a control here: touches go to the list (scrolling) and to the sale's row.
        tg_marcador.setClickable(false);
        tg_marcador.setFocusable(false);

        return convertView;
    }
}
