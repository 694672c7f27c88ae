/*
 * Shows preparation groups for the printers (sectors) the user has selected and keeps them
 * current. A start-side navigation drawer offers logout and user switching. An end-side drawer
 * lists the printers from LoginActivity.Impressoras, where tapping one changes its selection,
 * saves the list and rewrites the title. AtualizarLista reads the selected printer ids, fetches
 * their preparation groups and hands them to AdapterPreparacao; it runs from onCreate, from a
 * ten-second Reload loop and whenever the adapter reports a change.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.infideap.drawerbehavior.AdvanceDrawerLayout;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterImpressorasSelecionadas;
import com.bratedex.tchef.titanchef.Adapters.AdapterPreparacao;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Custom.PreparacaoView;
import com.bratedex.tchef.titanchef.Objetos.GrupoPreparacao;
import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class PedidosActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Context context;
    private AdvanceDrawerLayout drawer;
    GridView ltv_preparacoes;
    ArrayList<GrupoPreparacao> preparacoes;
    AtualizarLista taskAtualizarLista;
    Reload taskReload;
    ListView ltv_impressoras;
    NavigationView nav_menu_esquerdo;
    /**
     * Read by Reload on every pass; it is set true before any task starts.
     */
    boolean telaAberta;
    AdapterImpressorasSelecionadas adapterImpressoras;
    AdapterPreparacao adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_pedidos);

        ltv_preparacoes = (GridView) findViewById(R.id.ltv_preparacoes);

        drawer = (AdvanceDrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        nav_menu_esquerdo = (NavigationView) findViewById(R.id.nav_menu_esquerdo);
        nav_menu_esquerdo.setNavigationItemSelectedListener(this);

        ltv_impressoras = (ListView)findViewById(R.id.ltv_impressoras);



        telaAberta = true;
        context = this;
        // Both a refresh and the Reload loop start here; taskAtualizarLista keeps only the most
        // recently started refresh.
        taskAtualizarLista = new AtualizarLista();
        taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());
        taskReload = new Reload();
        taskReload.executeOnExecutor(Executors.newSingleThreadExecutor());

        taskAtualizarLista = new AtualizarLista();
        taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());

        // Printers are loaded from storage here, before the title is built and the printer list is
        // shown.
        LoginActivity.Impressoras = LoginActivity.carregarImpressorasDaMemoria();
        alteraTitulo();

        new CarregaImpressoras().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    protected void onDestroy() {
        // Ends the Reload loop.
        telaAberta = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the start-side drawer first; only when it is already closed does the
        // activity handle back normally.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Joins the descriptions of selected printers with ", " and drops the trailing separator, so
     * selecting "Cozinha" and "Bar" gives "Cozinha, Bar"; with none selected the title asks the
     * user to pick a sector.
     */
    public void alteraTitulo(){
        String nome = "";
        for(int i = 0;i<LoginActivity.Impressoras.size();i++){
            if(LoginActivity.Impressoras.get(i).selecionada){
                nome += LoginActivity.Impressoras.get(i).descricao+", ";
            }
        }
        nome = nome.length() > 3 ? nome.substring(0,nome.length()-2) : nome;

        setTitle(nome.length() == 0 ? "Selecione um setor ►" : nome);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pedidos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The sector action opens the end-side drawer that holds the printer list.
        if (id == R.id.action_setor) {
            drawer.openDrawer(GravityCompat.END);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Logout clears the saved employee, sets LoginActivity.vivo to false and ends the whole
        // process.
        if(id == R.id.nav_sair){
            LoginActivity.ApagarFuncionarioNaMemoria();
            LoginActivity.vivo = false;
            System.exit(0);
        }


        // Switching user opens LoginActivity with TrocarMesa set and request code 9, which
        // onActivityResult watches for.
        if(id == R.id.nav_trocar_usuario){
            Intent i = new Intent(context, LoginActivity.class);
            i.putExtra("TrocarMesa", true);
            startActivityForResult(i, 9);
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from that login screen closes this activity; any other result keeps
        // it open.
        if(requestCode == 9) {
            if(resultCode == 1) {
                finish();
            }
        }
    }

    /**
     * Every ten seconds while telaAberta holds, starts a fresh AtualizarLista on the UI thread.
     */
    private class Reload extends AsyncTask<Integer, Void, Void> {
        protected Void doInBackground(Integer... integers) {
            while (telaAberta){
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
            }

            return null;
        }

        protected void onProgressUpdate(Void... values) {

            taskAtualizarLista = new AtualizarLista();
            taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        protected void onPostExecute(Void result) {
        }
    }

    private class AtualizarLista extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... values) {

                // Only printers flagged as selected add their ids, so the fetch covers just the
                // chosen sectors.
                ArrayList<Integer> id_impressoras = new ArrayList<>();
                for (int i = 0; i < LoginActivity.Impressoras.size(); i++) {

                    if(LoginActivity.Impressoras.get(i).selecionada) {
                        id_impressoras.add(LoginActivity.Impressoras.get(i).id_impressora);
                    }
                }
                preparacoes = ConexaoNew.getPreparacoes(id_impressoras);
                publishProgress();
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            // The first result builds the adapter and a listener that refetches whenever a
            // preparation reports a change; later results only replace the adapter's groups.
            if(adapter == null){
                adapter = new AdapterPreparacao(preparacoes, context);
                ltv_preparacoes.setAdapter(adapter);

                adapter.setAlteracaoListener(new PreparacaoView.AlteracaoListener() {
                    @Override
                    public void alterou() {
                        taskAtualizarLista = new AtualizarLista();
                        taskAtualizarLista.executeOnExecutor(Executors.newSingleThreadExecutor());
                    }
                });
            }else{
                adapter.setGrupoPreparacao(preparacoes);
            }
        }
    }

    private class CarregaImpressoras extends AsyncTask<String, Void, Void> {

        /**
         * No background work is done; publishProgress moves the list setup onto the UI thread.
         */
        protected Void doInBackground(String... nomes) {
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            adapterImpressoras = new AdapterImpressorasSelecionadas(LoginActivity.Impressoras, context);
            ltv_impressoras.setAdapter(adapterImpressoras);

            ltv_impressoras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The selection is saved and the title rebuilt, but preparations are not
                    // refetched here; they change on the next periodic or change-triggered
                    // refresh.
                    adapterImpressoras.setSelected(pos);
                    LoginActivity.SalvarImpressorasNaMemoria(LoginActivity.Impressoras);
                    alteraTitulo();
                }
            });
        }


        protected void onPostExecute(Void result) {
        }
    }
}
