/*
 * Fills card rows for open sales (Venda) in a ListView or other AdapterView, using the same card
 * layout as AdapterListMesas. getView inflates a row or reuses one and keeps its views in a
 * MesaViewHolder stored as the row's tag. It then writes identifiers, accessory numbers,
 * description, balance, client, address, employee, opening time and a finishing marker. Each call
 * also starts a CarregarImagem task with the room image id, the row's ImageView and its
 * ProgressBar. The shown balance is hidden while LoginActivity.ocultarValor is set, and setVendas
 * replaces the list and refreshes all rows.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterListMesas2 extends BaseAdapter {

    CarregarImagem taskCarregaImagem;
    private List<Venda> vendas;
    DecimalFormat df;
    Context act;

    /**
     *
     * @param vendas Lista de objetos Venda
     */
    public AdapterListMesas2(List<Venda> vendas, Context act) {
        this.vendas = vendas;
        this.act = act;
        // Pattern "00.00" pads to at least two integer digits, for example 5.5 becomes "05.50".
        this.df = new DecimalFormat("00.00");
    }

    public Venda getVenda(int position) {

        // An out-of-range position, or any other failure, yields null; getItem below does the
        // same.
        try {
            return this.vendas.get(position);
        } catch (Exception e) { }

        return null;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not called for it.
        return this.vendas == null ? 0 : this.vendas.size();
    }

    public void setVendas(List<Venda> vendas) {
        this.vendas = vendas;

        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {

        try {
            return this.vendas.get(position);
        } catch (Exception e) { }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so no row has a stable id.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        MesaViewHolder holder;

        // Without a view to recycle a new row is inflated and its holder attached as the tag for
        // later reuse.
        if (view == null) {

            view = LayoutInflater.from(act).inflate(R.layout.cardlist_mesas2, parent, false);
            holder = new MesaViewHolder(view);

            view.setTag(holder);

        } else {
            holder = (MesaViewHolder) view.getTag();
        }

        Venda venda = this.vendas.get(position);

        holder.txt_idVenda.setText(""+venda.id_Venda);
        holder.txt_idMesa.setText(""+venda.id_Mesa);
        holder.txt_nome_acessorio.setText(venda.acessorio);

        // Zero or one accessory id fits the single field: the list's text form is stripped of
        // brackets, so [7] shows "7" and an empty list shows "".
        if (venda.ids_acessorios.size() <= 1) {
            holder.txt_numero_acessorio.setText(venda.ids_acessorios.toString().replace("[", "").replace("]", ""));
            holder.txt_numero_acessorio.setVisibility(View.VISIBLE);
            holder.txt_numero_acessorio_secundario.setVisibility(View.GONE);
            holder.txt_numero_acessoriomultiplo.setVisibility(View.GONE);
        } else {

            // With several ids the first goes to the highlighted field and the rest are joined in
            // the secondary one, so [3, 5, 8] shows "3" and "5, 8".
            holder.txt_numero_acessoriomultiplo.setText(venda.ids_acessorios.get(0).toString());
            holder.txt_numero_acessorio_secundario.setText(venda.ids_acessorios.subList(1, venda.ids_acessorios.size()).toString().replace("[", "").replace("]", ""));
            holder.txt_numero_acessorio.setVisibility(View.GONE);
            holder.txt_numero_acessorio_secundario.setVisibility(View.VISIBLE);
            holder.txt_numero_acessoriomultiplo.setVisibility(View.VISIBLE);
        }
        holder.txt_descricao.setText(venda.descricao);
        // Shows the balance still owed, for example valor_total 120 with valor_pago 20 shows "R$
        // 100.00".
        holder.txt_valorVenda.setText("R$ " + df.format(venda.valor_total - venda.valor_pago));

        // INVISIBLE keeps the value's space in the layout, so the card keeps its shape while the
        // amount is hidden.
        if (LoginActivity.ocultarValor)
            holder.txt_valorVenda.setVisibility(View.INVISIBLE);

        // Both a non-zero id and a loaded object are needed; otherwise the text is cleared and the
        // line and icon collapse so a recycled row shows nothing from another sale.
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

        // The label is cleared only when there is no employee name; otherwise it keeps its current
        // text.
        if (venda.funcionario == null || venda.funcionario.length() == 0)
            holder.txt_iniciada.setText("");

        holder.txt_funcionario.setText(venda.funcionario);
        holder.txt_horaAbertura.setText(venda.data_abertura);
        // The finishing marker is shown only while the sale's finalizando flag is set.
        holder.txt_finalizando.setVisibility(venda.finalizando ? View.VISIBLE : View.GONE);

        // Each bind creates a new task on the shared pool. The field keeps only the most recently
        // started task.
        taskCarregaImagem = new CarregarImagem();
        taskCarregaImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venda.id_imagem_ambiente, holder.img_ambiente, holder.pg_carregandoImg);

        return view;
    }

    /**
     * Caches the card's child views so a recycled row is rebound without searching the view tree
     * again.
     */
    public class MesaViewHolder {

        TextView txt_idVenda;
        TextView txt_idMesa;
        TextView txt_nome_acessorio;
        TextView txt_numero_acessorio;
        TextView txt_numero_acessoriomultiplo;
        TextView txt_numero_acessorio_secundario;
        TextView txt_valorVenda;
        TextView txt_funcionario;
        TextView txt_iniciada;
        TextView txt_cliente;
        TextView txt_endereco;
        TextView txt_horaAbertura;
        TextView txt_descricao;
        TextView txt_finalizando;
        ImageView img_ambiente;
        ImageView ico_cliente;
        ImageView ico_endereco;
        ProgressBar pg_carregandoImg;

        public int position;

        private MesaViewHolder(View view) {

            this.txt_idVenda = (TextView) view.findViewById(R.id.txt_idVenda);
            this.txt_idMesa = (TextView) view.findViewById(R.id.txt_idMesa);
            this.txt_nome_acessorio = (TextView) view.findViewById(R.id.txt_nome_acessorio);
            this.txt_numero_acessorio = (TextView) view.findViewById(R.id.txt_numero_acessorio);
            this.txt_numero_acessoriomultiplo = (TextView) view.findViewById(R.id.txt_numero_acessoriomultiplo);
            this.txt_numero_acessorio_secundario = (TextView) view.findViewById(R.id.txt_numero_acessorio_secundario);
            this.txt_valorVenda = (TextView) view.findViewById(R.id.txt_valorVenda);
            this.txt_funcionario = (TextView) view.findViewById(R.id.txt_funcionario);
            this.txt_iniciada = (TextView) view.findViewById(R.id.txt_iniciada);
            this.txt_cliente = (TextView) view.findViewById(R.id.txt_cliente);
            this.txt_endereco = (TextView) view.findViewById(R.id.txt_endereco);
            this.txt_horaAbertura = (TextView) view.findViewById(R.id.txt_horaAbertura);
            this.txt_descricao = (TextView) view.findViewById(R.id.txt_descricao);
            this.txt_finalizando = (TextView) view.findViewById(R.id.txt_finalizando);
            this.img_ambiente = (ImageView) view.findViewById(R.id.img_ambiente);
            this.ico_cliente = (ImageView) view.findViewById(R.id.ico_cliente);
            this.ico_endereco = (ImageView) view.findViewById(R.id.ico_endereco);
            this.pg_carregandoImg = (ProgressBar) view.findViewById(R.id.pro_carregaImg);
        }
    }
}
