/*
 * Binds closed sales into cards. Table sales show the table number, description and accessory with
 * a room picture; other sales show a counter number with a fixed icon. Client and address lines
 * appear only when the sale has both a non-zero id and the loaded object. Each branch sets
 * visibility one way or the other, so recycled cards are reset. setVendas swaps the list and
 * redraws everything, and getVenda returns the sale at a position or null.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executors;

public class AdapterListHistorico extends RecyclerView.Adapter<AdapterListHistorico.HistoricoViewHolder>{

    private List<Venda> vendas;
    /**
     * Holds only the most recent image task; each table bind overwrites it.
     */
    CarregarImagem taskCarregaImagem;
    DecimalFormat df;

    public AdapterListHistorico(List<Venda> vendas) {
        this.vendas = vendas;
        // Same "00.00" pattern: at least two integer digits and two decimals, so 7.9 prints "R$
        // 07.90".
        this.df =  new DecimalFormat("00.00");
    }

    public int getItemCount() {
            return (vendas == null) ? 0 : vendas.size();
    }

    public  void setVendas(List<Venda> vendas){
        this.vendas = vendas;
        // Redraws all rows, since both the count and the contents may have changed.
        notifyDataSetChanged();
    }

    /**
     * Any failure, such as a null list or a position outside the list, returns null instead of
     * throwing.
     */
    public Venda getVenda(int position) {
        try{
            return vendas.get(position);
        }catch(Exception e){
            return null;
        }
    }

    @Override
    public void onBindViewHolder(HistoricoViewHolder holder, int i) {


                Venda  venda = vendas.get(i);
                holder.txt_idVenda.setText(""+venda.id_Venda);

                // Only the exact text "MESA" selects the table layout; any other tipo_venda,
                // including lowercase, is shown as a counter sale.
                if (venda.tipo_venda.equals("MESA")) {
                    holder.txt_descricao.setText("nº" + venda.id_Mesa + " - " + venda.descricaoMesa + " - " + venda.acessorio);
                } else {
                    holder.txt_descricao.setText("C - " + venda.numero_contador + " (" + venda.descricao + ")");
                }
                holder.txt_valorVenda.setText("R$ " + df.format(venda.valor_total));

                // Hides the total when values are hidden; it is not made visible again here.
                if(LoginActivity.ocultarValor){
                    holder.txt_valorVenda.setVisibility(View.GONE);
                }

                // Needs both the id and the loaded client; an id without an object shows no client
                // line.
                if(venda.id_Cliente != 0 && venda.cliente != null){
                    holder.txt_cliente.setText(venda.cliente.nome);
                    holder.txt_cliente.setVisibility(View.VISIBLE);
                    holder.ico_cliente.setVisibility(View.VISIBLE);
                } else{
                    holder.txt_cliente.setText("");
                    holder.txt_cliente.setVisibility(View.GONE);
                    holder.ico_cliente.setVisibility(View.GONE);
                }

            if(venda.id_Endereco != 0 && venda.endereco != null){
                // Street and number go on the first line, district on the second.
                holder.txt_endereco.setText(venda.endereco.rua+" nº"+venda.endereco.numero+"\n"+venda.endereco.bairro);
                holder.txt_endereco.setVisibility(View.VISIBLE);
                holder.ico_endereco.setVisibility(View.VISIBLE);
            } else{
                holder.txt_endereco.setText("");
                holder.txt_endereco.setVisibility(View.GONE);
                holder.ico_endereco.setVisibility(View.GONE);
            }


                // Each card in this list is a closed sale, so the label and time show the closing
                // date.
                holder.txt_aberta.setText("Encerrada em:");
                holder.txt_horaAbertura.setText(venda.data_encerramento);




                if (venda.tipo_venda.equals("MESA")) {
                    //inicia tarefa de carregar imagem do ambiente
                    taskCarregaImagem = new CarregarImagem();
                    // Each table card starts its own single-thread executor for the image load.
                    taskCarregaImagem.executeOnExecutor(Executors.newSingleThreadExecutor(), venda.id_imagem_ambiente, holder.img_ambiente, holder.pg_carregandoImg);
                }else{
                    // Counter sales show a fixed icon and hide the spinner, since no image is
                    // loaded for them.
                    holder.img_ambiente.setImageResource(R.drawable.detalhar_consumo);
                    holder.pg_carregandoImg.setVisibility(View.GONE);

                }

            }

    public HistoricoViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardlist_mesas, viewGroup, false);

        return new HistoricoViewHolder(itemView);
    }

    /**
     * Caches the card views; txt_idMesa is looked up but never written by this adapter.
     */
    public class HistoricoViewHolder extends RecyclerView.ViewHolder {

        TextView txt_idVenda;
        TextView txt_idMesa;
        TextView txt_descricao;
        TextView txt_aberta;
        TextView txt_valorVenda;
        TextView txt_cliente;
        TextView txt_endereco;
        TextView txt_horaAbertura;
        ImageView img_ambiente;
        ImageView ico_cliente;
        ImageView ico_endereco;
        ProgressBar pg_carregandoImg;

        public HistoricoViewHolder(View itemView) {
            super(itemView);

            txt_idVenda = (TextView) itemView.findViewById(R.id.txt_idVenda);
            txt_idMesa = (TextView) itemView.findViewById(R.id.txt_idMesa);
            txt_descricao = (TextView) itemView.findViewById(R.id.txt_descricao);
            txt_aberta = (TextView) itemView.findViewById(R.id.txt_aberta);
            txt_valorVenda = (TextView) itemView.findViewById(R.id.txt_valorVenda);
            txt_cliente = (TextView) itemView.findViewById(R.id.txt_cliente);
            txt_endereco = (TextView) itemView.findViewById(R.id.txt_endereco);
            txt_horaAbertura = (TextView) itemView.findViewById(R.id.txt_horaAbertura);
            img_ambiente = (ImageView) itemView.findViewById(R.id.img_ambiente);
            ico_cliente = (ImageView) itemView.findViewById(R.id.ico_cliente);
            ico_endereco = (ImageView) itemView.findViewById(R.id.ico_endereco);
            pg_carregandoImg = (ProgressBar) itemView.findViewById(R.id.pro_carregaImg);

        }

    }
}
