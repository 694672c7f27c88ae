/*
 * Binds open sales (Venda) for tables to card rows in a RecyclerView. onCreateViewHolder inflates
 * the card and MesaViewHolder looks up its views once. onBindViewHolder then fills identifiers,
 * the table description, the amount still owed, and client and address lines that show only when
 * present. It also starts a CarregarImagem task per bind that receives the room image id with the
 * row's ImageView and ProgressBar. setVendas swaps the whole list and refreshes every row.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterListMesas extends RecyclerView.Adapter<AdapterListMesas.MesaViewHolder> {

    /**
     * Overwritten on every bind; tasks started for earlier rows keep running without being
     * referenced here.
     */
    CarregarImagem taskCarregaImagem;
    private List<Venda> vendas;
    DecimalFormat df;

    /**
     *
     * @param vendas Lista de objetos Venda
     */
    public AdapterListMesas(List<Venda> vendas) {
        this.vendas = vendas;
        // Pattern "00.00" pads to at least two integer digits, for example 5.5 becomes "05.50".
        this.df = new DecimalFormat("00.00");
    }

    public Venda getVenda(int position) {

        // An out-of-range position, or any other failure, yields null.
        try {
            return this.vendas.get(position);
        } catch (Exception e) { }

        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return this.vendas == null ? 0 : this.vendas.size();
    }

    /**
     * The new list replaces the old one by reference and all rows are rebound.
     */
    public void setVendas(List<Venda> vendas) {
        this.vendas = vendas;

        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MesaViewHolder holder, int position) {

        Venda venda = this.vendas.get(position);

        holder.txt_idVenda.setText(""+venda.id_Venda);
        holder.txt_idMesa.setText(""+venda.id_Mesa);
        // Reads as "nº{id_Mesa} - {descricaoMesa}", followed by " - {acessorio}" only when
        // acessorio is non-null and non-empty.
        holder.txt_descricao.setText("nº"+venda.id_Mesa+" - "+venda.descricaoMesa + ((venda.acessorio == null || venda.acessorio.length() <= 0) ? "" : " - " + venda.acessorio));
        // Shows the balance still owed, for example valor_total 120 with valor_pago 20 shows "R$
        // 100.00".
        holder.txt_valorVenda.setText("R$ " + df.format(venda.valor_total - venda.valor_pago));

        // Both a non-zero id and a loaded object are needed; otherwise the text is cleared and the
        // line and icon collapse so a recycled holder shows nothing from a previous sale.
        if (venda.id_Cliente != 0 && venda.cliente != null) {

            holder.txt_cliente.setText(venda.cliente.nome);
            holder.txt_cliente.setVisibility(View.VISIBLE);
            holder.ico_cliente.setVisibility(View.VISIBLE);
        } else {
            holder.txt_cliente.setText("");
            holder.txt_cliente.setVisibility(View.GONE);
            holder.ico_cliente.setVisibility(View.GONE);
        }

        if (venda.id_Endereco != 0 && venda.endereco != null) {

            holder.txt_endereco.setText(venda.endereco.rua + " nº" + venda.endereco.numero + "\n" + venda.endereco.bairro);
            holder.txt_endereco.setVisibility(View.VISIBLE);
            holder.ico_endereco.setVisibility(View.VISIBLE);
        } else {
            holder.txt_endereco.setText("");
            holder.txt_endereco.setVisibility(View.GONE);
            holder.ico_endereco.setVisibility(View.GONE);
        }

        holder.txt_horaAbertura.setText(venda.data_abertura);

        // Each bind creates a new task. The field keeps only the most recently started task.
        taskCarregaImagem = new CarregarImagem();
        taskCarregaImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venda.id_imagem_ambiente, holder.img_ambiente, holder.pg_carregandoImg);
    }

    @Override
    public MesaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View combinedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardlist_mesas2, parent, false);
        return new MesaViewHolder(combinedView);
    }

    /**
     * Caches the card's child views so each rebind skips the findViewById calls.
     */
    public class MesaViewHolder extends RecyclerView.ViewHolder {

        TextView txt_idVenda;
        TextView txt_idMesa;
        TextView txt_descricao;
        TextView txt_valorVenda;
        TextView txt_cliente;
        TextView txt_endereco;
        TextView txt_horaAbertura;
        ImageView img_ambiente;
        ImageView ico_cliente;
        ImageView ico_endereco;
        ProgressBar pg_carregandoImg;

        public MesaViewHolder(View view) {

            super(view);

            this.txt_idVenda = (TextView) view.findViewById(R.id.txt_idVenda);
            this.txt_idMesa = (TextView) view.findViewById(R.id.txt_idMesa);
            this.txt_descricao = (TextView) view.findViewById(R.id.txt_descricao);
            this.txt_valorVenda = (TextView) view.findViewById(R.id.txt_valorVenda);
            this.txt_cliente = (TextView) view.findViewById(R.id.txt_cliente);
            this.txt_endereco = (TextView) view.findViewById(R.id.txt_endereco);
            this.txt_horaAbertura = (TextView) view.findViewById(R.id.txt_horaAbertura);
            this.img_ambiente = (ImageView) view.findViewById(R.id.img_ambiente);
            this.ico_cliente = (ImageView) view.findViewById(R.id.ico_cliente);
            this.ico_endereco = (ImageView) view.findViewById(R.id.ico_endereco);
            this.pg_carregandoImg = (ProgressBar) view.findViewById(R.id.pro_carregaImg);
        }
    }
}
