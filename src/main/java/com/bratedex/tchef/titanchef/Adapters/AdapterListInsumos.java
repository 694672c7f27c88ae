/*
 * Shows a list of Ingrediente objects as RecyclerView cards with description, stock plus unit, and
 * group name drawn in the group's color. Pending stock movements come from two static collections
 * on Insumos2Activity. idsentradaSaida decides whether an ingredient has movements, and
 * entradaSaidas supplies the exit, entry and value figures, which onBindViewHolder copies onto the
 * Ingrediente itself. setInsumos swaps the whole list and redraws it, and a null list counts as
 * empty.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.ActivitysNew.Insumos2Activity;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterListInsumos extends RecyclerView.Adapter<AdapterListInsumos.InsumosViewHolder> {

    private List<Ingrediente> ingredientes;
    CarregarImagem taskCarregaImagem;
    DecimalFormat df;

    public AdapterListInsumos(List<Ingrediente> ingredientes) {
        this.ingredientes = ingredientes;
        df = new DecimalFormat("00.00");
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception, so the adapter can exist before
        // data is set.
        return ingredientes == null ? 0 : ingredientes.size();
    }

    /**
     * Keeps the given list reference and redraws every row; there is no per-item change
     * notification.
     */
    public void setInsumos(List<Ingrediente> ingredientes) {
        this.ingredientes = ingredientes;
        this.notifyDataSetChanged();
    }

    public List<Ingrediente> getInsumos() {
        return this.ingredientes;
    }

    /**
     * Any exception from get, such as an out-of-range position or a null list, is swallowed, so
     * callers receive null instead and must check for it.
     */
    public Ingrediente getIng(int pos) {
        Ingrediente ing = null;
        try {
            ing =  this.ingredientes.get(pos);
        }
        catch (Exception er) { }
        return ing;
    }

    /**
     * Returns true as soon as one ingredient id appears in Insumos2Activity.idsentradaSaida; a
     * null or empty list gives false.
     */
    public boolean possuiEntradasSaidas() {
        if (ingredientes != null) {
            for (int i = 0; i < ingredientes.size(); i++) {
                if (Insumos2Activity.idsentradaSaida.contains(ingredientes.get(i).id_ingrediente)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(InsumosViewHolder holder, int i) {
        final Ingrediente ing = ingredientes.get(i);
        holder.txt_descricao.setText(ing.descricao);
        holder.txt_estoque.setText(ing.estoque + " " + ing.unidade);
        holder.txt_grupo.setText(ing.grupo_ingrediente);
        // With pending movements the stock text only takes its content width; otherwise it fills
        // the row. Both branches set the width because views are recycled between rows.
        if(Insumos2Activity.idsentradaSaida.contains(ing.id_ingrediente)) {
            holder.txt_estoque.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Every matching movement overwrites the fields, so when several share the id the last
            // one in entradaSaidas wins. The values stay on the Ingrediente, and the else branch
            // does not clear them.
            for (int j = 0; j < Insumos2Activity.entradaSaidas.size(); j++) {
                if (Insumos2Activity.entradaSaidas.get(j).id_ingrediente == ing.id_ingrediente) {
                    ing.quantidadeSaida = Insumos2Activity.entradaSaidas.get(j).saida;
                    ing.quantidadeEntrada = Insumos2Activity.entradaSaidas.get(j).entrada;
                    ing.valorEntrada = Insumos2Activity.entradaSaidas.get(j).valor;
                }
            }
        } else {
            holder.txt_estoque.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each label appears only for a positive quantity, e.g. quantidadeEntrada 3 shows "+(3)".
        // Zero or negative sets GONE, which a recycled card needs so it does not keep the previous
        // row's label.
        if(ing.quantidadeEntrada > 0) {
            holder.txt_entrada.setText("+(" + ing.quantidadeEntrada + ")");
            holder.txt_entrada.setVisibility(View.VISIBLE);
        } else {
            holder.txt_entrada.setVisibility(View.GONE);
        }
        if(ing.quantidadeSaida > 0) {
            holder.txt_saida.setText("-(" + ing.quantidadeSaida + ")");
            holder.txt_saida.setVisibility(View.VISIBLE);
        } else {
            holder.txt_saida.setVisibility(View.GONE);
        }
        // parseColor throws on a null or malformed string; the exception is ignored and the group
        // text keeps its current color.
        try {
            holder.txt_grupo.setTextColor(Color.parseColor(ing.cor));
        }
        catch (Exception er) {

        }
    }


    /**
     * Inflated without attaching; the RecyclerView adds the card itself.
     */
    @Override
    public InsumosViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.cardlist_insumo, viewGroup, false);

        return new InsumosViewHolder(itemView);
    }

    /**
     * Looks up the five TextViews once per inflated card so binding does not search the view tree
     * again.
     */
    public class InsumosViewHolder extends RecyclerView.ViewHolder {

        TextView txt_descricao;
        TextView txt_estoque;
        TextView txt_grupo;
        TextView txt_entrada;
        TextView txt_saida;

        public InsumosViewHolder(View v) {
            super(v);
            txt_estoque = (TextView) v.findViewById(R.id.txt_estoque);
            txt_descricao = (TextView) v.findViewById(R.id.txt_descricao);
            txt_grupo = (TextView) v.findViewById(R.id.txt_grupo);
            txt_entrada  = (TextView) v.findViewById(R.id.txt_entrada);
            txt_saida = (TextView) v.findViewById(R.id.txt_saida);
        }
    }
}
