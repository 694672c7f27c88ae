/*
 * Builds one card per consumed product of a sale from each Produtos_Consumidos entry, filling in
 * text, prices, delivery dates and image. Each bind starts two background jobs on the shared pool.
 * One fetches the item's extras and its with/without ingredients by item id and sale id, then
 * writes them into the card's holder on the UI thread. The other loads the product image. Prices
 * can be hidden app-wide through LoginActivity.ocultarValor.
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
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.ComSem;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.ItemProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Produtos_Consumidos;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterConsumo extends BaseAdapter {
    Context ctx;
    private List<Produtos_Consumidos> produtos_consumidos;
    DecimalFormat df;
    /**
     * Sale id sent with every extras and with/without lookup, fixed for the adapter's life.
     */
    private int id_venda;

    public AdapterConsumo(List<Produtos_Consumidos> produtos_consumidos, int id_venda, Context ctx) {
        this.produtos_consumidos = produtos_consumidos;
        this.id_venda = id_venda;
        // Gives at least two integer digits and exactly two decimals, so 5.5 shows as 05.50 and
        // 123.456 as 123.46, with the default locale's decimal separator.
        df = new DecimalFormat("00.00");
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return produtos_consumidos == null ? 0 : produtos_consumidos.size();
    }

    @Override
    public Object getItem(int i) {
        try{
            return produtos_consumidos.get(i);
        }catch(Exception ex){
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Swaps in a new list and redraws; a null list makes getCount return zero.
     */
    public void setProdutos_consumidos(List<Produtos_Consumidos> produtos_consumidos) {
        this.produtos_consumidos = produtos_consumidos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final View v;
        final ConsumoViewHolder holder;

        if(view == null){
            v = LayoutInflater.from(ctx).inflate(R.layout.cardlist_produtos_consumidos, viewGroup, false);
            holder = new ConsumoViewHolder(v);
            v.setTag(holder);
        } else {
            v = view;
            holder = (ConsumoViewHolder) v.getTag();
        }

        Produtos_Consumidos pc = produtos_consumidos.get(i);
        holder.txt_numetoItem.setText(pc.id_item+"-");
        // The segment is cut to its first 15 characters before '-' and the size are appended, so a
        // 20-character segment keeps 15 of them.
        holder.txt_segmento.setText((pc.segmento.length() > 15 ? pc.segmento.substring(0, 15) : pc.segmento)+"-"+ pc.tamanho);

        // With more than one product, each line pairs the sub-description cut to 6 characters with
        // the name cut to 15, and puts the flavor on its own line; descricoesSub needs at least as
        // many entries as nomesProdutos.
        if(pc.nomesProdutos.size() > 1)
        {
            String descricao = "";

            for(int ii = 0; ii < pc.nomesProdutos.size(); ii++)
                descricao +=
                        "(" + (pc.descricoesSub.get(ii).length() > 6 ? pc.descricoesSub.get(ii).substring(0, 6) : pc.descricoesSub.get(ii)) + ") " +
                        (pc.nomesProdutos.get(ii).length() > 15 ? pc.nomesProdutos.get(ii).substring(0, 15) : pc.nomesProdutos.get(ii)) +
                        (pc.sabor.equals("") ? "" : "\n(" + pc.sabor + ")") +
                                "\n" ;

            holder.txt_descricao.setText(descricao);

        }else
        {
            holder.txt_descricao.setText(pc.produto + " " + (pc.sabor.equals("") ? "" : "\n(" + pc.sabor + ")"));
        }


        // Rodizio items show no unit price and no quantity, and their total is valor alone rather
        // than valor times quantity.
        holder.txt_valorUnitario.setText(!pc.isRodizio ? "R$" + df.format(pc.valor) : "");

        String quantidade = "";

        // Whole quantities drop the fraction, so 2.0 shows as 2 while 1.5 stays 1.5.
        if (pc.quantidade % 1 == 0)
            quantidade = (pc.quantidade.intValue()) + "";
        else
            quantidade = (pc.quantidade) + "";

        holder.txt_quantidade.setText(!pc.isRodizio ? "x " + quantidade : "");

        holder.txt_valorTotal.setText(!pc.isRodizio? df.format(pc.valor * pc.quantidade) : df.format(pc.valor));


        if(LoginActivity.ocultarValor)
        {

            holder.txt_valorTotal.setVisibility(View.GONE);
            holder.txt_valorUnitario.setVisibility(View.GONE);

            holder.txt_rs.setVisibility(View.GONE);
        }


        // With several deliveries the date field shows their count and the list field gets one
        // line each; quantities 2.0 and 0.5 give '(2 itens) Pedido em ...' and '(0.5 item) Pedido
        // em ...', since only counts above 1 take the plural.
        if (pc.datasEntrega.size() > 1) {
            holder.txt_dataPedido.setText(pc.datasEntrega.size() + " entregas");
            holder.txt_entregas.setVisibility(View.VISIBLE);

            String entregas = "";

            for (int ii = 0; ii < pc.datasEntrega.size(); ii++) {

                String quantidadeItens = "";
                if (pc.quantidadesItens.get(ii) % 1 == 0)
                    quantidadeItens = pc.quantidadesItens.get(ii).intValue() + "";
                else
                    quantidadeItens = pc.quantidadesItens.get(ii).toString();

                entregas += "(" + quantidadeItens + (pc.quantidadesItens.get(ii) > 1 ? " itens" : " item") + ")" + " Pedido em " + pc.datasEntrega.get(ii) + "\n";
            }

            holder.txt_entregas.setText(entregas);
        } else {
            // A single delivery shows its own date, and the list field is emptied so a recycled
            // card drops the old lines.
            holder.txt_dataPedido.setText("Pedido em \n" + pc.data_entrega);
            holder.txt_entregas.setVisibility(View.GONE);
            holder.txt_entregas.setText("");
        }

        // Lookups for different rows run side by side on the shared thread pool. The holder keeps
        // the item it shows, so a late lookup of an earlier item leaves it.
        holder.id_item = pc.id_item;
        // The arguments must come in this order (item id, product-size id, holder), because
        // doInBackground casts them by position.
        CarregaExtrasComSem taskCarregaExtra = new CarregaExtrasComSem();
        taskCarregaExtra.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pc.id_item, pc.id_produtoTamanho, holder);

        // The image view is tagged with the image id it was asked to show before the load starts.
        holder.img_produto.setTag(pc.id_imagem);
        CarregarImagem taskCarregarImagem = new CarregarImagem();
        taskCarregarImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pc.id_imagem, holder.img_produto, holder.pro_carregaImg);

        return v;
    }

    /**
     * Fields are filled in doInBackground and read in onProgressUpdate, so each instance carries
     * the results of one lookup only.
     */
    private class CarregaExtrasComSem extends AsyncTask<Object, Void, Void> {

        List<Extra> extras = null;
        ComSem comSemResult;
        ConsumoViewHolder holder;
        int id_item = 0;
        int id_produto_tamanho = 0;

        @Override
        protected Void doInBackground(final Object... objects) {

            comSemResult = new ComSem();

            id_item = (int) objects[0];
            id_produto_tamanho = (int) objects[1];

            holder = (ConsumoViewHolder) objects[2];

            // Both lookups run off the UI thread. Extras may come back null, which the display
            // step checks, and a null ingredient list leaves both groups empty.
            extras = ConexaoNew.getExtrasDoItem(id_item, id_venda);

            List<ItemProdutoTamanhoIngrediente> comSemTemp = ConexaoNew.getComSem(id_venda, id_item, id_produto_tamanho);

            if (comSemTemp != null)
                for (ItemProdutoTamanhoIngrediente ipti : comSemTemp) {
                    if (ipti.com_sem)
                        comSemResult.Com.add((ipti.quantidade > 1 ? ipti.quantidade + "x " : "") + ipti.descricao);
                    else
                        comSemResult.Sem.add(ipti.descricao);
                }

            // Hands over to onProgressUpdate on the UI thread, where views may be touched;
            // onPostExecute does nothing.
            publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... objects) {
            if (holder.id_item != id_item)
                return;

            if (comSemResult.Com.size() > 0) {
                String com = "Com (";

                for (int ii = 0; ii < comSemResult.Com.size(); ii++)
                    com += comSemResult.Com.get(ii) + ", ";

                // Drops the trailing ', ' left by the loop before closing the bracket, so entries
                // A and B become 'Com (A, B)'.
                com = com.substring(0, com.length() - 2) + ")";

                // Sets the line count to length / 30 + 1, so 45 characters give 2 lines; shorter
                // text keeps whatever line count the view already had.
                if (com.length() > 30)
                    holder.txt_com.setLines((com.length() / 30) + 1);


                holder.txt_com.setVisibility(View.VISIBLE);
                holder.txt_com.setText(com);

            } else
                holder.txt_com.setVisibility(View.GONE);


            // Built the same way as the Com group, for removed ingredients.
            if (comSemResult.Sem.size() > 0) {
                String sem = "Sem (";

                for (int ii = 0; ii < comSemResult.Sem.size(); ii++)
                    sem += comSemResult.Sem.get(ii) + ", ";

                sem = sem.substring(0, sem.length() - 2) + ")";

                if (sem.length() > 30)
                    holder.txt_sem.setLines((sem.length() / 30) + 1);

                holder.txt_sem.setVisibility(View.VISIBLE);
                holder.txt_sem.setText(sem);

            } else
                holder.txt_sem.setVisibility(View.GONE);


            // Extras use each Extra's descricao and are built and sized the same way.
            if (extras != null && extras.size() > 0) {
                String textoExtras = "Extras (";

                for (int ii = 0; ii < extras.size(); ii++)
                    textoExtras += extras.get(ii).descricao + ", ";

                textoExtras = textoExtras.substring(0, textoExtras.length() - 2) + ")";

                if (textoExtras.length() > 30)
                    holder.txt_extras.setLines((textoExtras.length() / 30) + 1);

                holder.txt_extras.setVisibility(View.VISIBLE);
                holder.txt_extras.setText(textoExtras);

            } else
                holder.txt_extras.setVisibility(View.GONE);


        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }


    public class ConsumoViewHolder {

        TextView txt_numetoItem;
        TextView txt_segmento;
        TextView txt_descricao;
        TextView txt_extras;
        TextView txt_com;
        TextView txt_sem;
        TextView txt_entregas;
        TextView txt_valorUnitario;
        TextView txt_quantidade;
        TextView txt_valorTotal;
        TextView txt_dataPedido;
        TextView txt_rs;
        ImageView img_produto;
        ProgressBar pro_carregaImg;
        /**
         * Id of the item this card was last bound to, compared by the lookup task before it
         * writes.
         */
        int id_item;

        private ConsumoViewHolder(View v) {
            this.txt_numetoItem = (TextView) v.findViewById(R.id.txt_numetoItem);
            this.txt_segmento = (TextView) v.findViewById(R.id.txt_segmento);
            this.txt_descricao = (TextView) v.findViewById(R.id.txt_descricao);
            this.txt_extras = (TextView) v.findViewById(R.id.txt_extras);
            this.txt_com = (TextView) v.findViewById(R.id.txt_com);
            this.txt_sem = (TextView) v.findViewById(R.id.txt_sem);
            this.txt_entregas = (TextView) v.findViewById(R.id.txt_entregas);
            this.txt_valorUnitario = (TextView) v.findViewById(R.id.txt_valorUnitario);
            this.txt_quantidade = (TextView) v.findViewById(R.id.txt_quantidade);
            this.txt_valorTotal = (TextView) v.findViewById(R.id.txt_valorTotal);
            this.txt_dataPedido = (TextView) v.findViewById(R.id.txt_dataPedido);
            this.txt_rs = (TextView) v.findViewById(R.id.txt_rs);
            this.img_produto = (ImageView) v.findViewById(R.id.img_produto);
            this.pro_carregaImg = (ProgressBar) v.findViewById(R.id.pro_carregaImg);
        }
    }

}
