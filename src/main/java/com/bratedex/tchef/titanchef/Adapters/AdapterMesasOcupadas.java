/*
 * Shows a list of Venda records as RecyclerView cards of occupied tables, one card per sale. Each
 * card shows the table and sale ids and the item count. The label and icon depend on id_Mesa: a
 * positive value marks a table, anything else marks a counter-numbered tab. setMesas swaps the
 * list and redraws every card, and a null list shows no cards.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;

import java.util.List;

public class AdapterMesasOcupadas extends RecyclerView.Adapter<AdapterMesasOcupadas.MesaViewHolder> {

    private List<Venda> mesas;

    public AdapterMesasOcupadas(List<Venda> mesas){
        this.mesas = mesas;
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return (mesas == null) ? 0 : mesas.size();
    }

    /**
     * Keeps the caller's list reference rather than a copy, then rebinds all visible cards.
     */
    public void setMesas(List<Venda> mesas){
        this.mesas = mesas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MesaViewHolder holder, int position){
        Venda mesa = mesas.get(position);
        // Prefixing "" turns the int into a String, because TextView.setText(int) would read the
        // number as a resource id.
        holder.txt_idMesa.setText("" + mesa.id_Mesa);
        holder.txt_idVenda.setText("" + mesa.id_Venda);

        // For example, id_Mesa 5 gives "MESA" and "(5) " with the table icon, while id_Mesa 0
        // gives "C-" and the counter number, such as "(12) ", with the consumption icon.
        if(mesa.id_Mesa > 0) {
            holder.txt_mesaComanda.setText("MESA");
            holder.txt_descricao.setText("(" +mesa.id_Mesa + ") ");
            holder.img_mesa.setBackgroundResource(R.drawable.mesa2);
        }else{
            holder.txt_mesaComanda.setText("C-");
            holder.txt_descricao.setText("(" +mesa.numero_contador + ") ");
            holder.img_mesa.setBackgroundResource(R.drawable.detalhar_consumo);
        }
        holder.txt_quantidadePedido.setText(""+mesa.quantidade_itens);
    }

    @Override
    public MesaViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardlist_mesas_ocupadas,parent,false);
        return new MesaViewHolder(v);
    }

    public class MesaViewHolder extends RecyclerView.ViewHolder{

        TextView txt_idMesa,txt_idVenda,txt_descricao,txt_quantidadePedido,txt_mesaComanda;
        ImageView img_mesa;
        LinearLayout lay_fundo;

        public MesaViewHolder(View itemView) {
            super(itemView);
            txt_idMesa = (TextView)itemView.findViewById(R.id.txt_idMesa);
            txt_idVenda = (TextView)itemView.findViewById(R.id.txt_idVenda);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            txt_quantidadePedido = (TextView) itemView.findViewById(R.id.txt_quantidadePedido);
            txt_mesaComanda = (TextView) itemView.findViewById(R.id.txt_mesaComanda);
            img_mesa = (ImageView)itemView.findViewById(R.id.img_mesa);
            lay_fundo = (LinearLayout) itemView.findViewById(R.id.lay_fundo);
        }
    }

}
