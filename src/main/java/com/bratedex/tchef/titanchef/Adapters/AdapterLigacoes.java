/*
 * Lists calls (Ligacao) in a RecyclerView, showing the notification code, name, number, the staff
 * member who answered and the time. Each card has two buttons. One opens ChamadaActivity with the
 * call's client and notification code. The other cancels the system notification with that code,
 * removes the call from the list and starts AlteraStatusLigacao with the code and status 3.
 * Removal changes the list the adapter was given, so the caller's list shrinks too.
 */
package com.bratedex.tchef.titanchef.Adapters;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.tchef.titanchef.Activitys.ChamadaActivity;
import com.bratedex.tchef.titanchef.Objetos.Ligacao;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.AlteraStatusLigacao;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class AdapterLigacoes extends RecyclerView.Adapter<AdapterLigacoes.LigacaoViewHolder>{
    private List<Ligacao> ligacoes;
    Context context;
    DecimalFormat df;

    public AdapterLigacoes(List<Ligacao> ligacoes, Context context){
        this.ligacoes=ligacoes;
        this.context=context;
        df = new DecimalFormat("00.00");

    }

    @Override
    public int getItemCount() {
        return ligacoes == null ? 0 : ligacoes.size();
    }
    /**
     * Replaces the list and redraws every row.
     */
    public void setLigacoes(List<Ligacao> ligacoes) {
        this.ligacoes=ligacoes;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(LigacaoViewHolder holder, final int i) {
        // Final so both click listeners keep this Ligacao object; the index i goes stale once
        // earlier rows are removed.
        final Ligacao ligacao=ligacoes.get(i);

        // Concatenating with "" passes a String; setText(int) would treat the number as a resource
        // id.
        holder.txt_codigo_notificacao.setText(ligacao.codigo_notificacao + "");
        holder.txt_nome.setText(ligacao.nome);
        holder.txt_numero.setText(ligacao.numero);
        holder.txt_funcionario.setText("Atendido por: " + ligacao.funcionario);
        holder.txt_horario.setText(ligacao.horario);

        holder.btn_novaVenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChamadaActivity.class);
                intent.putExtra("Cliente", ligacao.cliente);
                intent.putExtra("ID", ligacao.codigo_notificacao);
                context.startActivity(intent);
            }
        });

        holder.btn_ignorar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelling an id that has no notification showing does nothing, so a repeated
                // tap is harmless here.
                mNotificationManager.cancel(ligacao.codigo_notificacao);
                // The call's place now, not at bind time; -1 once an earlier tap removed it.
                int posicao = ligacoes.indexOf(ligacao);
                if (posicao < 0) return;
                notifyItemRemoved(posicao);
                ligacoes.remove(posicao);
                notifyDataSetChanged();
                AlteraStatusLigacao taskAlteraStatus =new AlteraStatusLigacao();
                // Each tap makes a new single-thread executor and passes the notification code and
                // the value 3 as the status.
                taskAlteraStatus.executeOnExecutor(Executors.newSingleThreadExecutor(), new Integer[]{ligacao.codigo_notificacao,3});
            }
        });
    }
    /**
     * Builds <external storage>/Gravacoes/<nomeArquivo>.mp4 (for "123" that is
     * .../Gravacoes/123.mp4) and creates the Gravacoes folder if it is missing. Returns null when
     * the file does not exist.
     */
    private File getFile( String nomeArquivo) {

        String root = Environment.getExternalStorageDirectory().getPath();
        File myDir = new File(root, "Gravacoes");
        if (!myDir.exists()) {
            myDir.mkdir();
        }


        File file = new File (myDir.getAbsolutePath() + "/" + nomeArquivo+".mp4");
        if(file.exists())
            return file;
        else
            return null;
    }
    @Override
    public LigacaoViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated against the parent so its layout parameters apply, but not attached;
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardlist_ligacoes, viewGroup, false);
        return new LigacaoViewHolder(itemView);
    }


    public class LigacaoViewHolder extends RecyclerView.ViewHolder {
        TextView txt_horario;
        TextView txt_funcionario;
        TextView txt_numero;
        TextView txt_nome;
        TextView txt_codigo_notificacao;
        FancyButton  btn_novaVenda;
        FancyButton  btn_ignorar;
        LinearLayout lnr_bloco;

        public LigacaoViewHolder(View view) {
            super(view);
            txt_horario = (TextView) view.findViewById(R.id.txt_horario);
            txt_funcionario = (TextView) view.findViewById(R.id.txt_funcionario);
            txt_numero = (TextView) view.findViewById(R.id.txt_numero);
            txt_nome = (TextView) view.findViewById(R.id.txt_nome);
            txt_codigo_notificacao= (TextView) view.findViewById(R.id.txt_codigo_notificacao);

            btn_novaVenda=view.findViewById(R.id.btn_novaVenda);
            btn_ignorar=view.findViewById(R.id.btn_ignorar);
            lnr_bloco=view.findViewById(R.id.lnr_bloco);
        }
    }
}
