/*
 * Lists sales (Venda) as comanda cards in a RecyclerView. Each card shows the id, a "C - counter
 * (description)" header, the amount still owed, the packing flag, the opening time and a
 * horizontal list of markers. The client and address blocks appear only when both the id is
 * non-zero and the object is present. The amount is hidden while the static
 * LoginActivity.ocultarValor flag is set. getVenda returns the sale at a position, or null.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.ClassesEspeciais.HorizontalListView;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterListComandas extends RecyclerView.Adapter<AdapterListComandas.MesaViewHolder>{
    private List<Venda> vendas;
    Context context;
    DecimalFormat df;


    public AdapterListComandas(Context ctx, List<Venda> vendas){
        this.vendas=vendas;
        this.context=ctx;
        // "00.00" gives at least two integer digits and exactly two decimals: 5.5 becomes "05.50"
        // and 123.456 becomes "123.46". The decimal separator follows the default locale.
        df = new DecimalFormat("00.00");

    }

    @Override
    public int getItemCount() {
        return vendas == null ? 0 : vendas.size();
    }

    public void setVendas(List<Venda> vendas) {
        // Replaces the list and redraws every row.
        this.vendas=vendas;
        notifyDataSetChanged();
    }
    /**
     * Returns null instead of throwing when the position is out of range or the list is null.
     */
    public Venda getVenda(int posicao){
        try {
            return this.vendas.get(posicao);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void onBindViewHolder(MesaViewHolder holder, int i) {
        Venda v=vendas.get(i);

        holder.txt_idVenda.setText(v.id_Venda+"");
        // A counter of 12 with descricao "Mesa" gives "C - 12 (Mesa)".
        holder.txt_descricao.setText("C - "+v.numero_contador+" ("+v.descricao+")");
        holder.txt_numero_contador.setText(""+v.numero_contador);
        // Shows the balance still owed: valor_total 50.00 with valor_pago 20.00 gives "R$ 30.00"
        // under a locale that uses a dot.
        holder.txt_valorVenda.setText("R$ " + df.format(v.valor_total.doubleValue()-v.valor_pago.doubleValue()));
        // The static flag on LoginActivity is read on every bind.
        if(LoginActivity.ocultarValor){
            holder.txt_valorVenda.setVisibility(View.GONE);
        }
        holder.txt_embalar.setText(v.embalar+"");

        // A client id of 0 means no client, and the object must also be loaded before its name is
        // shown.
        if(v.id_Cliente!=0 && v.cliente!=null) {
            holder.txt_cliente.setText(v.cliente.nome);
            holder.txt_cliente.setVisibility(View.VISIBLE);
            holder.ico_cliente.setVisibility(View.VISIBLE);
        }else{
            // Every branch resets both text and visibility, because recycled holders would
            // otherwise keep the previous sale's client or address.
            holder.txt_cliente.setText("");
            holder.txt_cliente.setVisibility(View.GONE);
            holder.ico_cliente.setVisibility(View.GONE);
        }
        if(v.id_Endereco!=0 && v.endereco!=null){
            holder.txt_endereco.setText(v.endereco.rua+" n\u00ba"+v.endereco.numero+"\n"+v.endereco.bairro);
            holder.txt_endereco.setVisibility(View.VISIBLE);
            holder.ico_endereco.setVisibility(View.VISIBLE);
        }else{
            holder.txt_endereco.setText("");
            holder.txt_endereco.setVisibility(View.GONE);
            holder.ico_endereco.setVisibility(View.GONE);
        }



        holder.txt_horaAbertura.setText(v.data_abertura);
        // A new marker adapter is built on each bind from this sale's marcadores.
        holder.ltv_marcadores.setAdapter(new AdapterMarcadorVenda(context, v.marcadores));
    }

    @Override
    public MesaViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardlist_comandas, viewGroup, false);

        // View lookups happen only in the holder's constructor, once per inflated card.
        return new MesaViewHolder(itemView);
    }



    public class MesaViewHolder extends RecyclerView.ViewHolder {
        TextView txt_idVenda;
        TextView txt_descricao;
        TextView txt_valorVenda;
        TextView txt_cliente;
        TextView txt_endereco;
        TextView txt_horaAbertura;
        ImageView img_ambiente;
        ImageView ico_cliente;
        ImageView ico_endereco;
        TextView txt_numero_contador;
        TextView txt_embalar;
        HorizontalListView ltv_marcadores;

        public MesaViewHolder(View view) {
            super(view);

            txt_idVenda = (TextView) view.findViewById(R.id.txt_idVenda);
            txt_descricao = (TextView) view.findViewById(R.id.txt_descricao);
            txt_valorVenda = (TextView) view.findViewById(R.id.txt_valorVenda);
            txt_cliente = (TextView) view.findViewById(R.id.txt_cliente);
            txt_endereco = (TextView) view.findViewById(R.id.txt_endereco);
            txt_horaAbertura=(TextView) view.findViewById(R.id.txt_horaAbertura);
            img_ambiente=(ImageView) view.findViewById(R.id.img_ambiente);
            ico_cliente=(ImageView) view.findViewById(R.id.ico_cliente);
            ico_endereco=(ImageView) view.findViewById(R.id.ico_endereco);
            txt_numero_contador=(TextView) view.findViewById(R.id.txt_numero_contador);
            txt_embalar=(TextView) view.findViewById(R.id.txt_embalar);
            ltv_marcadores=(HorizontalListView)  view.findViewById(R.id.ltv_marcadores);

        }
    }
}
