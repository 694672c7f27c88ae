/*
 * CarregaMesas fetches the free tables off the main thread and hands the list to the adapter. A
 * tap reads the table from that same list, and AbrirMesa asks for a new sale using LoginActivity's
 * entity and employee. The abrindo flag is set on the tap and cleared in onPostExecute, which
 * keeps a second request from starting while one is pending. On success the screen is replaced by
 * the product screen; on failure it stays open for another try.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.Adapters.AdapterMesasLivres;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Mesa;
import com.bratedex.tchef.titanchef.R;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Lists the free tables (status 1). Tapping one opens a sale on it and goes on to add products to
 * that sale.
 */
public class NovaVendaMesaActivity extends AppCompatActivity {

    Context context;
    RecyclerView ltv_mesasLivres;
    List<Mesa> mesas;
    /**
     * True from a tap until AbrirMesa's result arrives. It is read and written only in onItemClick
     * and onPostExecute, both on the main thread.
     */
    boolean abrindo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_venda_mesa);
        context = this;

        ltv_mesasLivres = (RecyclerView) findViewById(R.id.ltv_mesasLivres);
        ltv_mesasLivres.setLayoutManager(new GridLayoutManager(context, 2));
        ltv_mesasLivres.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_mesasLivres, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // One sale at a time: further taps wait until this one is answered.
                if (abrindo || position < 0 || position >= mesas.size()) {
                    return;
                }
                abrindo = true;
                // Each task gets its own single-thread executor, so the request does not queue
                // behind other AsyncTasks.
                new AbrirMesa().executeOnExecutor(Executors.newSingleThreadExecutor(), mesas.get(position).IdMesa);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        new CarregaMesas().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private class CarregaMesas extends AsyncTask<Void, Void, List<Mesa>> {
        @Override
        protected List<Mesa> doInBackground(Void... params) {
            // Status 1 selects the free tables. The call runs on the task's background thread.
            return ConexaoNew.getMesasStatus(1);
        }

        @Override
        protected void onPostExecute(List<Mesa> result) {
            // The adapter sorts this same list, so positions index it directly.
            mesas = result;
            ltv_mesasLivres.setAdapter(new AdapterMesasLivres(mesas));
        }
    }

    private class AbrirMesa extends AsyncTask<Integer, Void, Integer> {
        int idMesa;

        @Override
        protected Integer doInBackground(Integer... params) {
            // Kept on the task because onPostExecute receives only the sale id and still needs the
            // table for the extras.
            idMesa = params[0];
            // Called as MesaActivity opens a table: entity, employee, table.
            return ConexaoNew.novaVenda(LoginActivity.id_Entidade, LoginActivity.fun.id_Funcionario, idMesa);
        }

        @Override
        protected void onPostExecute(Integer idVenda) {
            // Cleared before the result is checked, so a failed open lets the user tap again.
            abrindo = false;
            if (idVenda > 0) {
                // The same extras the sales list passes for a table's sale.
                Intent i = new Intent(context, AdicionarProdutosActivity2.class);
                i.putExtra("Id_Venda", idVenda);
                i.putExtra("Id_Mesa", idMesa);
                i.putExtra("DescricaoComanda", idVenda);
                startActivity(i);
                // finish takes this screen off the back stack, so Back from the products does not
                // return here.
                finish();
            } else {
                Toast.makeText(context, "Não foi possível abrir a mesa", Toast.LENGTH_LONG).show();
            }
        }
    }
}
