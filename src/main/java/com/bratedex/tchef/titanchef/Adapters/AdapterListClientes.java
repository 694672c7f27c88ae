/*
 * Shows Cliente entries as RecyclerView cards with the name, the id, the phone number in a bold
 * font loaded from assets, and the address. The address text and its icon appear only when the
 * address is present. Each row also holds the client's id and address id as text, and the address
 * id is "0" when there is no address.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterListClientes extends RecyclerView.Adapter<AdapterListClientes.ClienteViewHolder>{
    private List<Cliente> clientes;
    Context context;
    DecimalFormat df;
    Typeface tf;


    public AdapterListClientes(List<Cliente> clientes, Context context){
        this.clientes=clientes;
        this.context=context;
        df = new DecimalFormat("00.00");
        // Loaded once per adapter; createFromAsset throws a RuntimeException if the font asset
        // cannot be read.
        tf = Typeface.createFromAsset(context.getAssets(),"fonts/BrandonText-Bold.otf");

    }

    @Override
    public int getItemCount() {
        return clientes == null ? 0 : clientes.size();
    }

    public void setClientes(List<Cliente> clientes) {
        // Replaces the list and redraws every row.
        this.clientes=clientes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ClienteViewHolder holder, int i) {
        Cliente cliente=clientes.get(i);

        holder.txt_cliente.setText(cliente.nome);
        // The "" prefix passes a String, so setText does not read the id as a resource id.
        holder.txt_idCliente.setText(""+cliente.id);

        holder.txt_telefone.setText(cliente.telefone);
        holder.txt_telefone.setTypeface(tf);
        // Null and empty addresses are both treated as no address.
        if(cliente.endereco!=null && !cliente.endereco.equals("")){
            holder.ico_endereco.setVisibility(View.VISIBLE);
            holder.txt_endereco.setVisibility(View.VISIBLE);
            holder.txt_endereco.setText(cliente.endereco);
            holder.txt_idEndereco.setText(""+cliente.id_endereco);
        }else{
            // Both branches set visibility and text, because holders are recycled; otherwise a row
            // last bound to a client with an address would keep showing it.
            holder.ico_endereco.setVisibility(View.GONE);
            holder.txt_endereco.setVisibility(View.GONE);
            holder.txt_endereco.setText("");
            // "0" marks the absence of an address in the row's hidden id field.
            holder.txt_idEndereco.setText("0");
        }

    }

    @Override
    public ClienteViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardlist_clientes, viewGroup, false);

        // Holder lookups happen only here, once per inflated card.
        return new ClienteViewHolder(itemView);
    }



    public class ClienteViewHolder extends RecyclerView.ViewHolder {
        TextView txt_idCliente;
        TextView txt_idEndereco;
        TextView txt_cliente;
        TextView txt_endereco;
        TextView txt_telefone;
        ImageView ico_cliente;
        ImageView ico_endereco;

        public ClienteViewHolder(View view) {
            super(view);

            txt_idCliente = (TextView) view.findViewById(R.id.txt_idCliente);
            txt_idEndereco = (TextView) view.findViewById(R.id.txt_idEndereco);
            txt_cliente = (TextView) view.findViewById(R.id.txt_cliente);
            txt_endereco = (TextView) view.findViewById(R.id.txt_endereco);
            txt_telefone=(TextView) view.findViewById(R.id.txt_telefone);
            ico_cliente=(ImageView) view.findViewById(R.id.ico_cliente);
            ico_endereco=(ImageView) view.findViewById(R.id.ico_endereco);

        }
    }
}
