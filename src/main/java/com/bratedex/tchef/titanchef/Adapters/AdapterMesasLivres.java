package com.bratedex.tchef.titanchef.Adapters;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Objetos.Mesa;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.CarregarImagem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//adapter específico para a exibição das mesas livres que clientes podem criar uma venda
public class AdapterMesasLivres extends RecyclerView.Adapter<AdapterMesasLivres.MesaViewHolder> {
    /**
     * Always kept in ascending IdMesa order.
     */
    private List<Mesa> mesas;
    /**
     * -1 means no row is highlighted.
     */
    private int posicaoSelecionada;
    public AdapterMesasLivres(List<Mesa> mesas) {

        // Sorts the caller's list in place. Collections.sort is stable, so equal ids keep their
        // order. A null list throws, which is swallowed, leaving mesas null. getItemCount and
        // obterIdsSelecionadas return empty results for that.
        try {
            Collections.sort(mesas, new Comparator<Mesa>() {
                @Override
                public int compare(Mesa mesa1, Mesa mesa2) {
                    // ## Ascending order
                    if(mesa1.IdMesa == mesa2.IdMesa){
                        return 0;
                    }else if(mesa1.IdMesa<mesa2.IdMesa){
                        return -1;
                    }
                    return 1;

                }
            });
        }catch (Exception e){}
        this.mesas = mesas;
        this.posicaoSelecionada = -1;
    }

    @Override
    public int getItemCount() {
        return mesas == null ? 0 : mesas.size();
    }
    //método para encontrar dada mesa específica pelo seu id
    public void selecionaPorId(int idMesa){
        //iterando nas possíveis mesas para encontrar e selecionar a mesa desejada
        for(int i = 0;i<mesas.size();i++){
            //verificando se o id enviado bate com o da mesa atual
            if(idMesa == mesas.get(i).IdMesa){
                //caso verdadeiro selecionar esta mesa
                setSelecionado(i);
                //interrompendo para não verificar as demais por meio de um return
                return;
            }
        }
        //não encontrou nenhuma mesa deselecionar as mesas anteriormente selecionadas
        setSelecionado(-1);
    }
    /**
     * -1 clears the highlight. Both the old and new rows are refreshed so only one gray background
     * shows.
     */
    public void setSelecionado(int posicao){
        //seta a nova posicao selecionada para controle interno
        int selecaoAntiga = posicaoSelecionada;
        posicaoSelecionada = posicao;
        //notificação para o recyclerview forçando que ele atualize o fundo de seleção de acordo
        //com a seleção anterior
        if (selecaoAntiga != -1) {
            notifyItemChanged(selecaoAntiga);
        }//notificando a nova posicao para exibir o fundo de selecionado
        if (posicao != -1) {
            notifyItemChanged(posicao);
        }
    }
    //remove mesa do cliente e devolve a mesa para uso posteriormente
    public Mesa removeSelecionado(int posicaoMesaRemover){
        // Removing shifts every later position down by one, so the whole list is rebound. The
        // highlight goes with its table, or moves up with it.
        Mesa mesa = mesas.remove(posicaoMesaRemover);
        if (posicaoMesaRemover == posicaoSelecionada)
            posicaoSelecionada = -1;
        else if (posicaoMesaRemover < posicaoSelecionada)
            posicaoSelecionada--;
        notifyDataSetChanged();
        return mesa;
    }
    //insere uma mesa no cliente e reordena a lista pelo id
    public void insereMesa(Mesa m){
        // Duplicates are not checked. After adding, the list is re-sorted so the new mesa lands at
        // its id's place, e.g. 5 into [3, 7] gives [3, 5, 7]. The highlight follows its table.
        Mesa selecionada = posicaoSelecionada == -1 ? null : mesas.get(posicaoSelecionada);
        mesas.add(m);
        Collections.sort(mesas, new Comparator<Mesa>() {
            @Override
            public int compare(Mesa mesa1, Mesa mesa2) {
                // ## Ascending order
                if(mesa1.IdMesa == mesa2.IdMesa){
                    return 0;
                }else if(mesa1.IdMesa<mesa2.IdMesa){
                    return -1;
                }
                return 1;

            }
        });
        posicaoSelecionada = mesas.indexOf(selecionada);
        notifyDataSetChanged();
    }
    public String obterSelecionadas(){
        // Covers every mesa in the list, not just the highlighted one. Ids 3 and 7 give "3, 7",
        // with the brackets of List.toString removed. An empty list returns a prompt text instead
        // of ids.
        if(mesas.size()==0){
            return "Selecione no mínimo 1 "+ LoginActivity.nomenclatura;
        }else{
            List<Integer> retorno = new ArrayList<>();
            for(int i = 0;i<mesas.size();i++){
                retorno.add(mesas.get(i).IdMesa);
            }
            return retorno.toString().replace("[","").replace("]","");
        }
    }
    /**
     * Every IdMesa in list order. A null list yields an empty result.
     */
    public ArrayList<Integer> obterIdsSelecionadas(){
        ArrayList<Integer> retorno = new ArrayList<>();
        if(mesas!=null) {
            for (int i = 0; i < mesas.size(); i++) {
                retorno.add(mesas.get(i).IdMesa);
            }
        }
        return retorno;
    }
    public int getPosicaoSelecionada(){
        return posicaoSelecionada;
    }
    @Override
    public void onBindViewHolder(final MesaViewHolder holder, int pos) {

            // Both branches set the background because recycled holders keep the previous color.
            final Mesa m = mesas.get(pos);
            //expecificando objetos de acordo com a posicao
            holder.txt_idMesa.setText("" + m.IdMesa);
            holder.txt_descricao.setText("("+ m.IdMesa + ") " +m.Descricao);
            //verificando se a mesa está selecionada para destacar o fundo ou retirar o destaque
            if (pos == posicaoSelecionada) {
                holder.lay_fundo.setBackgroundColor(Color.argb(255, 233, 233, 233));
            } else {
                holder.lay_fundo.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            //carregando a imagem da mesa
            new CarregarImagem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, m.IdImagem, holder.img_mesa, holder.pg_carregandoImg);
    }

    @Override
    public MesaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardlist_mesas_livres, viewGroup, false);
        return new MesaViewHolder(v);
    }

    public class MesaViewHolder extends RecyclerView.ViewHolder{
        TextView txt_idMesa;
        TextView txt_descricao;
        ImageView img_mesa;
        RelativeLayout lay_fundo;
        ProgressBar pg_carregandoImg;

        public MesaViewHolder(View itemView) {
            super(itemView);
            txt_idMesa = (TextView)itemView.findViewById(R.id.txt_idMesa);
            txt_descricao = (TextView)itemView.findViewById(R.id.txt_descricao);
            img_mesa = (ImageView)itemView.findViewById(R.id.img_mesa);
            pg_carregandoImg = (ProgressBar)itemView.findViewById(R.id.pro_carregaImg);
            lay_fundo = (RelativeLayout)itemView.findViewById(R.id.lay_fundo);

        }
    }
}
