/*
 * Binds each consumed product of one sale into a card. Item number, segment and size, flavour
 * lines, price, quantity and order dates are written directly in onBindViewHolder. Add-ons and
 * with/without ingredients come from a background CarregaExtrasComSem task, and the picture comes
 * from CarregarImagem. The sale id given to the constructor goes with every extras request. Each
 * holder records the item id it is showing, and the task compares it before writing, so a recycled
 * card only takes text for its current item. Prices are hidden when LoginActivity.ocultarValor is
 * set.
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

public class AdapterListConsumo extends RecyclerView.Adapter<AdapterListConsumo.ConsumoViewHolder>{

    /**
     * Rows to show; may be null, in which case getItemCount reports 0.
     */
    private List<Produtos_Consumidos> produtos_consumidos;
    /**
     * Sale id sent to ConexaoNew together with each item id when fetching extras and with/without
     * ingredients.
     */
    private  int id_venda;
    DecimalFormat df;

    public AdapterListConsumo(List<Produtos_Consumidos> produtos_consumidos, int id_venda) {
        this.produtos_consumidos = produtos_consumidos;
        this.id_venda = id_venda;
        // The pattern gives at least two integer digits and exactly two decimals, so 5.5 prints
        // "05.50" and 123.4 prints "123.40".
        this.df =  new DecimalFormat("00.00");
    }

    public int getItemCount() {
        return (produtos_consumidos == null) ? 0 : produtos_consumidos.size();
    }


    /**
     * Replaces the list only; no notify call is made here, so the RecyclerView redraws only when
     * notified elsewhere.
     */
    public void setProdutos_consumidos(List<Produtos_Consumidos> produtos_consumidos) {
        this.produtos_consumidos = produtos_consumidos;
    }

    @Override
    public void onBindViewHolder(ConsumoViewHolder consumoViewHolder, int i) {

        Produtos_Consumidos p = produtos_consumidos.get(i);
        consumoViewHolder.txt_numetoItem.setText(p.id_item+"-");
        // Segment names longer than 15 characters are cut to their first 15 before "-" and the
        // size are appended.
        consumoViewHolder.txt_segmento.setText(((p.segmento.length() > 15) ? p.segmento.substring(0,15)
                                                :p.segmento) +"-"+p.tamanho);
        // More than one product name means a multi-flavour item. Each flavour gets its
        // sub-description cut to 6 characters and its name cut to 15. descricoesSub is read by the
        // same index, so it needs at least as many entries as nomesProdutos.
        if(p.nomesProdutos.size() > 1){
            String sabores = "";
            for(int s = 0; s < p.nomesProdutos.size(); s++){ //listando todos os sabores
                String divisorDoSabor = (p.descricoesSub.get(s).length() > 6) ? p.descricoesSub.get(s).substring(0, 6) : p.descricoesSub.get(s);

                String sabor = (p.nomesProdutos.get(s).length() > 15) ? p.nomesProdutos.get(s).substring(0, 15) : p.nomesProdutos.get(s);
                // When the item-level sabor note is not empty, it is repeated under every flavour
                // line.
                sabores += "("+divisorDoSabor+") "+sabor + ((p.sabor.equals(""))? "" : "\n("+p.sabor+")") +"\n";
            }

            consumoViewHolder.txt_descricao.setText(sabores);
        }else{
            consumoViewHolder.txt_descricao.setText(p.produto +" "
                                                    + ((p.sabor.equals(""))? "" : "\n("+p.sabor+")"));
        }
        // Rodízio items show no unit price.
        consumoViewHolder.txt_valorUnitario.setText(((p.isRodizio)?"" : "R$"+df.format(p.valor)));
        // A whole quantity such as 2.0 leaves remainder 0 and prints as "2". A weighed one such as
        // 1.5 keeps its decimals and prints "1.5".
        double parteFracionaria = p.quantidade % 1;
        String quantidade = "";
        if (parteFracionaria == 0) {
            quantidade = p.quantidade.intValue()+"";
        }else{
            quantidade = p.quantidade+"";
        }
        consumoViewHolder.txt_quantidade.setText(((p.isRodizio)?"" : "x "+quantidade));
        // For rodízio the total is the value alone; otherwise it is value times quantity, so 12.5
        // x 2 prints "25.00".
        consumoViewHolder.txt_valorTotal.setText(((p.isRodizio)?df.format(p.valor) : df.format(p.valor*p.quantidade)));

        // This only hides the views; nothing in this method makes them visible again.
        if(LoginActivity.ocultarValor){
            consumoViewHolder.txt_valorTotal.setVisibility(View.GONE);
            consumoViewHolder.txt_valorUnitario.setVisibility(View.GONE);
            consumoViewHolder.txt_rs.setVisibility(View.GONE);
        }

        // Several delivery dates replace the single date with a count and a per-delivery list, and
        // quantidadesItens is read by the same index as datasEntrega. For example, quantities 2.0
        // and 0.5 give "(2 itens) Pedido em d1" and "(0.5 item) Pedido em d2".
        if(p.datasEntrega.size() > 1){
            consumoViewHolder.txt_dataPedido.setText(p.datasEntrega.size()+" entregas");
            consumoViewHolder.txt_entregas.setVisibility(View.VISIBLE);
            String entregas = "";
            for(int e = 0; e < p.datasEntrega.size(); e++){
                String quantidade_item = "";
                double parteFracionariaItem = (p.quantidadesItens.get(e) % 1);
                if (parteFracionariaItem == 0) {//quantidades fixas
                    quantidade_item = "" + p.quantidadesItens.get(e).intValue();
                }else{ // quantidade peso
                    quantidade_item = p.quantidadesItens.get(e).toString();
                }
                // Only quantities above 1.0 use the plural, so exactly 1 prints "item".
                entregas += "("+quantidade_item+((p.quantidadesItens.get(e) > 1.0) ? " itens)" : " item)")+" Pedido em " + p.datasEntrega.get(e) + "\n";
            }
            consumoViewHolder.txt_entregas.setText(entregas);
        }else{
            consumoViewHolder.txt_dataPedido.setText("Pedido em \n"+p.data_entrega);
            // The list is hidden and cleared so a recycled card that showed several deliveries
            // does not keep them.
            consumoViewHolder.txt_entregas.setVisibility(View.GONE);
            consumoViewHolder.txt_entregas.setText("");
        }

       // Monta itens COM e SEM
            // The holder keeps the item it shows, so a late task of an earlier item leaves it.
            consumoViewHolder.id_item = p.id_item;
            // Runs on the shared thread pool so cards load their extras in parallel.
            // doInBackground reads the arguments by position: item id, product-size id, then
            // holder.
            CarregaExtrasComSem taskExtras = new CarregaExtrasComSem();
            taskExtras.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p.id_item, p.id_produtoTamanho, consumoViewHolder);

        //monta a imagem
            consumoViewHolder.img_produto.setTag(p.id_imagem);
            CarregarImagem taskCarregarImagem = new CarregarImagem();
            taskCarregarImagem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p.id_imagem, consumoViewHolder.img_produto, consumoViewHolder.pro_carregaImg);

    }

    public ConsumoViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardlist_produtos_consumidos, viewGroup, false);

        return new ConsumoViewHolder(itemView);
    }


    //tarefa para recuperar extras
    // e com e sem do item
    private class CarregaExtrasComSem extends AsyncTask<Object, Void, Void> {
        /**
         * Captured in doInBackground and read later in onProgressUpdate on the UI thread.
         */
        ConsumoViewHolder holder;
        ComSem comSem;
        int id_item, id_produto_tamanho;
        List<Extra> extras;
        @Override
        protected Void doInBackground(Object... objects) {
            comSem = new ComSem();
            id_item  = (int)objects[0];
            id_produto_tamanho  = (int)objects[1];
            holder  = (ConsumoViewHolder)objects[2];
            extras = ConexaoNew.getExtrasDoItem(id_item, id_venda );
            List<ItemProdutoTamanhoIngrediente> itensComSem = ConexaoNew.getComSem(id_venda, id_item,
                   id_produto_tamanho);
            if(itensComSem != null) {
                for (ItemProdutoTamanhoIngrediente item : itensComSem) {
                    if (item.com_sem == true) {
                        comSem.Com.add(((item.quantidade > 1.0) ? item.quantidade + "x " : "") + item.descricao);
                    } else {
                        comSem.Sem.add(item.descricao);
                    }

                }
            }
            // publishProgress hands the results to onProgressUpdate on the UI thread.
            // onPostExecute is empty, so all view work happens in onProgressUpdate.
            publishProgress();
            return null;
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            // Compares against the id captured at the start of doInBackground.
            if(holder.id_item != id_item)
                return;

            if(comSem.Com.size() > 0) {
                //monta o T_COM
                String com = "Com (";
                for (int c = 0; c < comSem.Com.size(); c++) {
                    com += comSem.Com.get(c) + ", ";
                }

                // Drops the trailing ", " left by the loop and closes the bracket, so items A and
                // B give "Com (A, B)".
                String t_com = com.substring(0, com.length() - 2) + ")";
                // One line per started 30 characters: a 45-character text gets 45/30+1 = 2 lines.
                if (t_com.length() > 30) {// muda a quantidade de linhas
                    holder.txt_com.setLines((t_com.length() / 30) + 1);
                }
                holder.txt_com.setVisibility(View.VISIBLE);
                holder.txt_com.setText(t_com);
            }else{
                holder.txt_com.setVisibility(View.GONE);
            }

            if(comSem.Sem.size() > 0) {
                //monta o T_sem
                String sem = "Sem (";


                for (int s = 0; s < comSem.Sem.size(); s++) {
                    sem += comSem.Sem.get(s) + ", ";
                }
                String t_sem = sem.substring(0, sem.length() - 2) + ")";
                if (t_sem.length() > 30) {// muda a quantidade de linhas
                    holder.txt_sem.setLines((t_sem.length() / 30) + 1);
                }
                holder.txt_sem.setVisibility(View.VISIBLE);
                holder.txt_sem.setText(t_sem);
            }else{
                holder.txt_sem.setVisibility(View.GONE);
            }

            // Unlike the ingredient lists, extras can arrive null, so they are checked before use.
            if(extras != null && extras.size() > 0) {
                //monta o T_extras
                String extrasText = "Extras (";
                for (int e = 0; e < extras.size(); e++) {
                    extrasText += extras.get(e).descricao + ", ";
                }
                String t_extras = extrasText.substring(0, extrasText.length() - 2) + ")";
                if (t_extras.length() > 30) {// muda a quantidade de linhas
                    holder.txt_extras.setLines((t_extras.length() / 30) + 1);
                }
                holder.txt_extras.setVisibility(View.VISIBLE);
                holder.txt_extras.setText(t_extras);
            }else{
                holder.txt_extras.setVisibility(View.GONE);
            }
        }
        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Holds the card's views, looked up once per created card, plus the id of the item last bound
     * to it.
     */
    public class ConsumoViewHolder extends RecyclerView.ViewHolder {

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
         * Set in onBindViewHolder before the extras task starts, and read by that task to drop
         * results for an earlier item.
         */
        int id_item;

        public ConsumoViewHolder(View view) {
            super(view);
            txt_numetoItem = (TextView) itemView.findViewById(R.id.txt_numetoItem);
            txt_segmento = (TextView) itemView.findViewById(R.id.txt_segmento);
            txt_descricao = (TextView) itemView.findViewById(R.id.txt_descricao);
            txt_extras = (TextView) view.findViewById(R.id.txt_extras);
            txt_com = (TextView) view.findViewById(R.id.txt_com);
            txt_sem = (TextView) view.findViewById(R.id.txt_sem);
            txt_entregas = (TextView) view.findViewById(R.id.txt_entregas);
            txt_valorUnitario = (TextView) view.findViewById(R.id.txt_valorUnitario);
            txt_quantidade = (TextView) view.findViewById(R.id.txt_quantidade);
            txt_valorTotal = (TextView) view.findViewById(R.id.txt_valorTotal);
            txt_dataPedido = (TextView) view.findViewById(R.id.txt_dataPedido);
            txt_rs = (TextView) view.findViewById(R.id.txt_rs);
            img_produto = (ImageView) view.findViewById(R.id.img_produto);
            pro_carregaImg = (ProgressBar) view.findViewById(R.id.pro_carregaImg);
        }
    }


}
