/*
 * Lists ingredients from ConexaoNew.getIngredientes in a RecyclerView, narrowed by the bottom
 * navigation type, a sort order and a search box, and sends queued stock changes through
 * ConexaoNew.enviaEstoques. BuscaInsumos fetches the list, keeps one id_tipo_ingrediente, sorts it
 * by ordem and stores the result in ingredientesAux. Its onPostExecute then starts Filtrar, which
 * matches the search text and hands the rows to the adapter. Reload repeats that fetch every five
 * seconds while telaAberta is true, and a fetch is skipped while the adapter reports pending
 * entries. Confirming sends the static entradaSaidas list, clears it and fetches again.
 */
package com.bratedex.tchef.titanchef.ActivitysNew;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratedex.tchef.titanchef.Activitys.Cardapio2Activity;
import com.bratedex.tchef.titanchef.Activitys.ConfiguracoesActivity;
import com.bratedex.tchef.titanchef.Activitys.ErrosActivity;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Adapters.AdapterListInsumos;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Fragments.EntradaSaidaInsumos2Fragment;
import com.bratedex.tchef.titanchef.Objetos.EntradaSaida;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Besides showing the list, the activity is the left drawer's item listener, so drawer clicks
 * arrive in onNavigationItemSelected below.
 */
public class Insumos2Activity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    BottomNavigationView nav_vendas;
    RecyclerView ltv_ingredientes;
    FancyButton btn_confirmar;
    EditText txt_pesquisa;
    /**
     * Same object as this, kept so the anonymous row listener can reach getSupportFragmentManager
     * without qualifying the outer class.
     */
    Insumos2Activity act;
    AdapterListInsumos adapter;
    Context context;
    /**
     * Value 1 keeps ingredients with id_tipo_ingrediente 1 and value 2 keeps type 3. BuscaInsumos
     * reads it on every fetch, and any other value would leave the list empty.
     */
    int index = 1;
    /**
     * Index chosen in the sort dialog, 0 to 3, matching the switch in BuscaInsumos; it starts at 0
     * (A-Z). A change only shows on the next fetch, which Reload triggers within about five
     * seconds.
     */
    public int ordem;
    menuSelecionado menu;
    /**
     * Written twice per successful fetch: first with the raw server list in the background, then
     * on the UI thread with the type-filtered, sorted list that Filtrar reads. It becomes null
     * when a fetch returns null.
     */
    List<Ingrediente> ingredientesAux;
    TextView titulo;
    FancyButton btn_ordenar;
    FancyButton btn_trocarTela;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    ImageButton btn_menu;
    private MenuItem menuCardapio;
    private MenuItem menuSincCardapio;
    private MenuItem menuContatos;
    private MenuItem menuPassador;
    private MenuItem menuModoMultiUsuario;
    TextView txt_versao;
    /**
     * Loop condition for Reload, set true in onCreate and false in onDestroy.
     */
    boolean telaAberta;
    TextView txt_conexao;
    /**
     * Static, so these lists outlive this activity and are reachable from other classes. Here they
     * are only sent by EnviaAlteracoesEstoque and then cleared together with idsentradaSaida.
     */
    public static List<EntradaSaida> entradaSaidas = new ArrayList<>();
    public static List<Integer> idsentradaSaida = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insumos_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        telaAberta = true;
        ltv_ingredientes = findViewById(R.id.ltv_ingredientes);
        btn_confirmar = findViewById(R.id.btn_confirmar);
        txt_pesquisa = findViewById(R.id.txt_pesquisa);
        nav_vendas = findViewById(R.id.nav_vendas);
        titulo = findViewById(R.id.title);
        btn_ordenar = findViewById(R.id.btn_ordenar);
        btn_trocarTela = findViewById(R.id.btn_trocarTela);
        btn_menu = findViewById(R.id.btn_menu);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_menu_esquerdo);

        // Menu positions are fixed. Item 0, item 1 and entries 0, 1 and 4 of item 2's submenu are
        // hidden below, so reordering the menu resource changes which entries disappear.
        menuCardapio = navigationView.getMenu().getItem(0);
        menuModoMultiUsuario = navigationView.getMenu().getItem(1);
        menuSincCardapio = navigationView.getMenu().getItem(2).getSubMenu().getItem(1);
        menuContatos = navigationView.getMenu().getItem(2).getSubMenu().getItem(4);
        menuPassador = navigationView.getMenu().getItem(2).getSubMenu().getItem(0);
        menuModoMultiUsuario = navigationView.getMenu().getItem(1);

        navigationView.setNavigationItemSelectedListener(this);
        menuCardapio.setVisible(false);
        menuModoMultiUsuario.setVisible(false);
        menuContatos.setVisible(false);
        menuSincCardapio.setVisible(false);
        menuPassador.setVisible(false);
        menuModoMultiUsuario.setVisible(false);

        txt_versao = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_versao);
        txt_versao.setText("Versão 3.10.0");

        this.context = this;
        this.act = this;
        menu = menuSelecionado.INSUMOS;
        // Reads nome from LoginActivity.fun, so a login must have filled it before this screen
        // starts.
        titulo.setText(LoginActivity.fun.nome);
        btn_trocarTela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Insumos2Activity.this, PedidosActivity.class);
                Insumos2Activity.this.startActivity(it);
            }
        });

        btn_ordenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });


        // Starts empty; rows appear once the first BuscaInsumos and Filtrar pass calls setInsumos.
        adapter = new AdapterListInsumos(new ArrayList<Ingrediente>());
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        ltv_ingredientes.setLayoutManager(manager);
        ltv_ingredientes.setAdapter(adapter);
        ltv_ingredientes.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_ingredientes,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // Opens EntradaSaidaInsumos2Fragment for the tapped Ingrediente over
                        // R.id.container. addToBackStack lets Back return to the list.
                        Ingrediente ingrediente = adapter.getIng(position);
                        EntradaSaidaInsumos2Fragment fragment = new EntradaSaidaInsumos2Fragment();
                        fragment.setInformacoes(ingrediente);
                        FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.direita, R.anim.esquerda, R.anim.esquerda, R.anim.esquerda);
                        transaction.addToBackStack(null);
                        transaction.replace(R.id.container, fragment);
                        transaction.commit();
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        nav_vendas.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Only the two listed ids change the filter. Any other item keeps the previous
                // menu and index but still triggers a refetch.
                switch (item.getItemId()) {
                    case R.id.nav_insumos:
                        menu = menuSelecionado.INSUMOS;
                        index = 1;
                        break;
                    case R.id.nav_uso_interno:
                        menu = menuSelecionado.USO_INTERNO;
                        index = 2;
                        break;

                }
                BuscaInsumos busca = new BuscaInsumos();
                busca.executeOnExecutor(Executors.newSingleThreadExecutor());
                return true;
            }
        });

        // Each task gets its own new single-thread executor, so the first fetch and the endless
        // Reload loop run side by side. On AsyncTask's default serial executor, Reload's loop
        // would hold up every later task.
        BuscaInsumos busca = new BuscaInsumos();
        busca.executeOnExecutor(Executors.newSingleThreadExecutor());

        Reload reload = new Reload();
        reload.executeOnExecutor(Executors.newSingleThreadExecutor());

        txt_pesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new Filtrar starts on every edit, each on its own executor, always filtering
                // the latest ingredientesAux.
                Filtrar filtrar = new Filtrar();
                filtrar.executeOnExecutor(Executors.newSingleThreadExecutor(), s.toString().toUpperCase());
            }
        });

        btn_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until a later BuscaInsumos finds the adapter reporting pending
                // entries, so the button cannot be pressed again while this send is under way.
                btn_confirmar.setEnabled(false);
                new EnviaAlteracoesEstoque().executeOnExecutor(Executors.newSingleThreadExecutor());

            }
        });

        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the Reload loop.
        telaAberta = false;
        super.onDestroy();
    }

    /**
     * Picking an option only stores its index in ordem. A single-choice dialog stays open until
     * dismissed, and the list is re-sorted on the next fetch.
     */
    private void showAlertDialog(){
        // Initialize a new instance of alert dialog builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Initializing an array of sort options
        final String[] ordens = new String[]{
                "Nome A-Z","Nome Z-A","Estoque Maior-Menor","Estoque Menor-Maior"
        };

        // Set a title for alert dialog
        builder.setTitle("Ordenar por");

        // Set the single choice items for alert dialog with initial selection
        builder.setSingleChoiceItems(ordens, ordem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ordem = i;
            }
        });

        // Create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * The checks are separate ifs; each id matches at most one of them. The exit and restart
     * branches end the process, so closeDrawer runs only for the others.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_cardapio) {
            Intent intent = new Intent(this, Cardapio2Activity.class);
            startActivity(intent);
        }
        if (id == R.id.nav_log) {

            Intent intent = new Intent(this, ErrosActivity.class);
            startActivity(intent);
        }
        if (id == R.id.nav_configuracoes) {

            Intent intent = new Intent(this, ConfiguracoesActivity.class);
            startActivityForResult(intent, 60);
        }

        if (id == R.id.nav_sair) {

            // Calls ApagarFuncionarioNaMemoria and clears vivo before System.exit(0) ends the
            // whole process.
            LoginActivity.ApagarFuncionarioNaMemoria();
            LoginActivity.vivo = false;
            System.exit(0);

        }

        if (id == R.id.nav_trocar_usuario) {

            Intent   it = new Intent(context, LoginActivity.class);
            it.putExtra("TrocarMesa", true);
            startActivityForResult(it, 9);
        }

        if (id == R.id.nav_reiniciar) {

            // Schedules LoginActivity 500 ms ahead through AlarmManager, then ends the process;
            // the alarm is held by the system, so the app comes back at the login screen.
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
            Intent mStartActivity = new Intent(context, LoginActivity.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
            System.exit(0);
        }

        // Looks the drawer up again instead of using the field; both refer to R.id.drawer_layout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Only when the drawer is closed does the default
        // handling pop the fragment back stack or finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    enum menuSelecionado {
        INSUMOS, USO_INTERNO;
    }


    /**
     * Reverses String.compareTo, which is case-sensitive, so uppercase letters sort before
     * lowercase: A-Z puts "Zebra" before "arroz", and this order puts it after.
     */
    public class OrdemZA implements java.util.Comparator<Ingrediente> {
        @Override
        public int compare(Ingrediente ingrediente1, Ingrediente ingrediente2) {
            return ingrediente2.descricao.compareTo(ingrediente1.descricao);
        }

    }

    public class OrdemAZ implements java.util.Comparator<Ingrediente> {
        @Override
        public int compare(Ingrediente ingrediente1, Ingrediente ingrediente2) {
            return ingrediente1.descricao.compareTo(ingrediente2.descricao);
        }

    }

    /**
     * Descending by estoque: stocks 5, 12, 3 sort as 12, 5, 3. Equal stocks return 0, and
     * Collections.sort is stable, so they keep their fetched order.
     */
    public class OrdemMaiorEstoque implements java.util.Comparator<Ingrediente> {
        @Override
        public int compare(Ingrediente ingrediente1, Ingrediente ingrediente2) {
            if (ingrediente2.estoque < ingrediente1.estoque){
                return -1;
            }
            if (ingrediente1.estoque < ingrediente2.estoque){
                return 1;
            }
                return 0;
        }
    }

    /**
     * Ascending by estoque: stocks 5, 12, 3 sort as 3, 5, 12.
     */
    public class OrdemMenorEstoque implements java.util.Comparator<Ingrediente> {
        @Override
        public int compare(Ingrediente ingrediente1, Ingrediente ingrediente2) {
            if (ingrediente1.estoque < ingrediente2.estoque){
                return -1;
            }
            if (ingrediente2.estoque < ingrediente1.estoque){
                return 1;
            }
            return 0;
        }
    }

    /**
     * Fetches only while the adapter reports no pending entries through possuiEntradasSaidas.
     * Otherwise the rows on screen are kept and only redrawn, so the periodic reload does not
     * replace them.
     */
    private class BuscaInsumos extends AsyncTask<Venda, Boolean, Boolean> {
        Dialog dialog;

        @Override
        protected Boolean doInBackground(Venda... params) {
            if (!adapter.possuiEntradasSaidas()) {
                ingredientesAux = ConexaoNew.getIngredientes();
                if (ingredientesAux != null)
                    publishProgress(false);
            } else
                publishProgress(true);
            return true;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // True means pending entries exist: confirm is enabled and the current rows are
            // redrawn without being replaced.
            if (values[0]) {
                btn_confirmar.setEnabled(true);
                adapter.notifyDataSetChanged();
            } else {
                // False means fresh data arrived while the adapter reported nothing pending.
                // Confirm is disabled, then the rows are narrowed by type and sorted.
                btn_confirmar.setEnabled(false);
                List<Ingrediente> aux = new ArrayList<>();
                switch (index) {
                    case 1:
                        // For example, types [1, 3, 1] with index 1 keep two rows, and with index
                        // 2 keep one.
                        for (Ingrediente ingrediente : ingredientesAux) {
                            if (ingrediente.id_tipo_ingrediente == 1)
                                aux.add(ingrediente);
                        }
                        break;
                    case 2:
                        for (Ingrediente ingrediente : ingredientesAux) {
                            if (ingrediente.id_tipo_ingrediente == 3)
                                aux.add(ingrediente);
                        }
                        break;
                }
                switch (ordem) {
                    case 0:
                        Collections.sort(aux, new OrdemAZ());
                        break;
                    case 1:
                        Collections.sort(aux, new OrdemZA());
                        break;
                    case 2:
                        Collections.sort(aux, new OrdemMaiorEstoque());
                        break;
                    case 3:
                        Collections.sort(aux, new OrdemMenorEstoque());
                        break;
                }
                // Replaces the raw list. onProgressUpdate runs before onPostExecute, so the
                // Filtrar started there sees this filtered, sorted list.
                ingredientesAux = aux;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs even when the fetch was skipped or failed, reapplying the current search text
            // to whatever ingredientesAux holds.
            Filtrar filtrar = new Filtrar();
            filtrar.executeOnExecutor(Executors.newSingleThreadExecutor(), txt_pesquisa.getText().toString().toUpperCase());
        }
    }

    private class Reload extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            // Each pass sleeps five seconds, then starts a fresh BuscaInsumos on the UI thread.
            // After onDestroy the loop ends at most one sleep later.
            while (telaAberta) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            BuscaInsumos busca = new BuscaInsumos();
            busca.executeOnExecutor(Executors.newSingleThreadExecutor());
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    private class EnviaAlteracoesEstoque extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            // Sends all queued entries in one call, then clears both static lists on the worker
            // thread. onPostExecute refetches the list and shows a toast.
            ConexaoNew.enviaEstoques(entradaSaidas);
            entradaSaidas.clear();
            idsentradaSaida.clear();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BuscaInsumos busca = new BuscaInsumos();
            busca.executeOnExecutor(Executors.newSingleThreadExecutor());
            Toast.makeText(context, "Alterações de estoque aplicadas", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private class Filtrar extends AsyncTask<String, Void, Void> {
        /**
         * Each Filtrar run fills its own list, so tasks started by quick typing never add rows to
         * one another's results.
         */
        List<Ingrediente> ingredientes = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            // The last fetch may have failed, leaving no list to filter
            List<Ingrediente> origem = ingredientesAux;
            if (origem == null)
                return null;
            // The query arrives uppercased, so the fields are uppercased too before comparing.
            if (strings[0].length() > 0) {
                for (Ingrediente ingrediente : origem) {
                    if (ingrediente.descricao.toUpperCase().contains(strings[0]) || ingrediente.grupo_ingrediente.toUpperCase().contains(strings[0]) || ingrediente.grupo_estoque.toUpperCase().contains(strings[0]))
                        ingredientes.add(ingrediente);
                }
            } else
                ingredientes = origem;
            // With an empty query, the same list object that ingredientesAux points to is passed
            // on, not a filtered copy.
            publishProgress();

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Hands the result to the adapter on the UI thread. When ingredientesAux was null,
            // doInBackground returned before publishing, so the previous rows stay.
            adapter.setInsumos(ingredientes);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
