/*
 * Drives a screen bound to one table. A background task polls the server every second for the
 * logged-in user's table, its open sale and the connection ping, and switches the layout between
 * "table closed", "table open" and "no table linked". Buttons open the table, request service, ask
 * for the bill to be printed and open the product-adding screen, each as its own AsyncTask on a
 * fresh single-thread executor. Expanding the sliding panel loads the sale's consumption grouped
 * per item, and tapping a row re-orders that item if it is still in the loaded menu. Menu data
 * lives in static lists on LoginActivity, and fields such as idVenda, venda, vendaMesa and pr are
 * written by tasks and read by later clicks, so they hold whatever the last task stored.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.bratedex.tchef.titanchef.Adapters.AdapterListConsumo;
import com.bratedex.tchef.titanchef.ClassesEspeciais.BounceInterpolator;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Comanda;
import com.bratedex.tchef.titanchef.Objetos.Entrega;
import com.bratedex.tchef.titanchef.Objetos.Produtos_Consumidos;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.Objetos.VendaMesa;
import com.bratedex.tchef.titanchef.R;
import com.bratedex.tchef.titanchef.Threads.ExibePing;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Implements the popup menu listener so showMenu can register this activity as the click handler
 * for the table menu.
 */
public class MesaActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {





    /**
     * Objetos;
     */
    List<VendaMesa> vendaMesa;
    /**
     * Sale read from the server for the first entry of vendaMesa and replaced on every polling
     * tick while the table is open. Its id_Venda keys consumption loading and new orders. Until
     * the first such tick it is the empty Venda created in onCreate.
     */
    Venda venda;

    /**
     * Visuais;
     **/

    TextView txt_idVenda, txt_menssagem, txt_conexao;
    /**
     * Shows "R$0,00" for a closed table, or the sale total formatted with df while the table is
     * open.
     */
    TextView txt_valorConsumo;

    SlidingUpPanelLayout sliding_layout;

    CardView btn_imprimir, btn_addProdutos, btn_chamarGarcom, btn_informacoes;
    CardView btn_abrirMesa;

    LinearLayout lnr_abrirMesa, lnr_consumo;
    GridLayout grd_opcoes;

    //Listas
    RecyclerView ltv_produtosConsumidos;
    /**
     * Grouped consumption rows, one per item. Indices match the adapter positions that the tap
     * listener and RealizarPedido use to pick an item. Each CarregaProdutos run replaces it with a
     * new list.
     */
    List<Produtos_Consumidos> pr;
    /**
     * Recreated on every consumption load rather than reused.
     */
    AdapterListConsumo adapterConsumo;

    //Listners
    boolean listnerProdutosAtivo;

    //Variaveis

    int idVenda;
    /**
     * Kept so onDestroy can cancel the polling loop, which otherwise never ends.
     */
    VerificaStatusMesa taskStatusMesa;

    //Utilitario
    Context context;
    /**
     * Pattern "0.00" always gives two decimals, e.g. 12.5 becomes "12.50", with the decimal
     * separator of the default locale.
     */
    DecimalFormat df;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesa2);

        // Stored because the anonymous listeners and inner tasks need it to build dialogs and
        // toasts.
        context = this;

        //Textviews

        txt_idVenda = (TextView) findViewById(R.id.txt_idVenda);
        txt_menssagem = (TextView) findViewById(R.id.txt_menssagem);

        txt_valorConsumo = (TextView) findViewById(R.id.txt_valorConsumo);

        txt_conexao = (TextView) findViewById(R.id.txt_conexao);

        //CardViews

        btn_addProdutos = (CardView) findViewById(R.id.btn_addProdutos);
        btn_abrirMesa = (CardView) findViewById(R.id.btn_abrirMesa);
        btn_imprimir = (CardView) findViewById(R.id.btn_imprimir);
        btn_chamarGarcom = (CardView) findViewById(R.id.btn_chamarGarcom);
        btn_informacoes = (CardView) findViewById(R.id.btn_informacoes);

        //GridLayouts

        grd_opcoes = (GridLayout) findViewById(R.id.grd_opcoes);

        //LinernerLayout
        lnr_abrirMesa = (LinearLayout) findViewById(R.id.lnr_abrirMesa);
        lnr_consumo = (LinearLayout) findViewById(R.id.lnr_consumo);

        //SlidingPanel
        sliding_layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        //RecyclerView

        ltv_produtosConsumidos = (RecyclerView) findViewById(R.id.rec_produtosConsumidos);
        ltv_produtosConsumidos.setLayoutManager(new LinearLayoutManager(context));


        //Objetos

        venda = new Venda();

        df = new DecimalFormat("0.00");

        /******************************************* INICIO *************************************/

        if (!LoginActivity.vivo){
            // finish is overridden below to show the exit confirmation, so this call does not
            // close the screen and the rest of onCreate still runs.
            this.finish();
        }

        // Each task gets its own single-thread executor, so tasks run side by side instead of
        // queuing on AsyncTask's shared serial executor. This matters because VerificaStatusMesa
        // runs until the screen is destroyed and would otherwise block every later task.
        taskStatusMesa = new VerificaStatusMesa();
        taskStatusMesa.executeOnExecutor(Executors.newSingleThreadExecutor());

        btn_abrirMesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.abrir_mesa);
                // Use custom animation interpolator to achieve the bounce effect
                double amplitude = 0.1;
                double frequency = 10;
                // The amplitude and frequency go straight to BounceInterpolator and only shape the
                // button's press animation.
                animation.setInterpolator(new BounceInterpolator(amplitude, frequency));

                btn_abrirMesa.startAnimation(animation);

                // The task only creates the sale. The layout switches to the open state when
                // VerificaStatusMesa next finds a sale for the table.
                new AbrirMesa().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        btn_addProdutos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AdicionarProdutosActivity2.class);
                // idVenda stays 0 until a polling tick has reported an open table. The same id is
                // also sent under DescricaoComanda.
                intent.putExtra("Id_Venda", idVenda);
                intent.putExtra("Id_Mesa", LoginActivity.usuario.id_mesa);
                intent.putExtra("DescricaoComanda", idVenda);
                startActivity(intent);
            }
        });

        btn_chamarGarcom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("Você tem certeza?")
                        .setContentText("Por favor confirme se você deseja chamar o atendimento.")
                        .setCancelText("Não")
                        .setConfirmText("Sim")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            // Arguments in order: sale id, type 1, a message naming the table, an
                            // empty text that EnviarRecado sends as a single space, and the
                            // employee name.
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                //Enviar Solicitação de Atendimento;
                                new EnviarRecado().executeOnExecutor(Executors.newSingleThreadExecutor(), idVenda, 1, "Solicitação de atendimento para a MESA " + LoginActivity.usuario.id_mesa, "", LoginActivity.fun.nome);

                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });

        btn_imprimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("Você tem certeza?")
                        .setContentText("Por favor confirme se você deseja solicitar o fechamento da conta.")
                        .setCancelText("Não")
                        .setConfirmText("Sim")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            // The idVenda argument is passed, but SolicitarConta reads the idVenda
                            // field and always prints on the first configured printer.
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                //Solicitar Fechamento da Conta na Impressora Configurada;

                                new SolicitarConta().executeOnExecutor(Executors.newSingleThreadExecutor(), idVenda);
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });

        btn_informacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Only the transition to EXPANDED matters. Each expansion reloads the consumption from the
        // server, so the list is refreshed every time the panel opens.
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    new CarregaProdutos().executeOnExecutor(Executors.newSingleThreadExecutor());
                }
            }
        });

        // Initial load uses bandeira 1 with the third argument true, so the menu always comes
        // from the connection.
        selecionaCardapio("", 1,true);

    }

    /**
     * Runs on every polling tick while the table is open. The first call only records the current
     * sync timestamp. Later calls reload the menu when the server's timestamp is later than the
     * recorded one.
     */
    private void verificarCardapio() {
        if (LoginActivity.ultimaSincronizacao == null || LoginActivity.ultimaSincronizacao.length() == 0) {
            LoginActivity.ultimaSincronizacao = LoginActivity.sincronizacao;
        }else {
            try {
                SimpleDateFormat formataData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date dataUltimaSincronizacao = formataData.parse(LoginActivity.ultimaSincronizacao);
                Date dataSincronizacao = formataData.parse(LoginActivity.sincronizacao);
                // compareTo is negative when the recorded timestamp is earlier than the current
                // one. Equal or later timestamps leave the menu as it is.
                int comparacao = dataUltimaSincronizacao.compareTo(dataSincronizacao);

                // se -1 (MENOR) a última data é menor que a nova;
                if (comparacao < 0) {
                    //Recarregar cardapio
                    LoginActivity.Produtos.clear();
                    LoginActivity.ProdutosTamanho.clear();
                    LoginActivity.ProdutoTamanhoIngrediente.clear();
                    LoginActivity.Segmentos.clear();
                    LoginActivity.Tamanhos.clear();
                    LoginActivity.Sabores.clear();
                    LoginActivity.SubDivisores.clear();
                    LoginActivity.Divisores.clear();
                    LoginActivity.Ingredientes.clear();
                    LoginActivity.Extras.clear();

                    // Reloads the first bandeira and skips the cache. With no bandeiras loaded,
                    // the lists stay cleared until something else refills them.
                    if (LoginActivity.Bandeiras != null && LoginActivity.Bandeiras.size() > 0) {
                        selecionaCardapio(LoginActivity.Bandeiras.get(0).descricao, LoginActivity.Bandeiras.get(0).id_bandeira,true);
                    }
                }
            }catch (Exception e){

            }
            // Runs whether or not parsing failed, so the next tick compares against the newest
            // timestamp and a bad value does not trigger a reload on every tick.
            LoginActivity.ultimaSincronizacao = LoginActivity.sincronizacao;

        }

    }

    /**
     * Clears the global menu lists and starts SincronizaCardapio to refill them. naoUtilizarCache
     * is inverted before it is passed, so true means the stored menu is not tried. Any exception
     * is swallowed and leaves the lists cleared.
     */
    private void selecionaCardapio(String descricao, int id_bandeira,boolean naoUtilizarCache) {
        try {
            // Set before the sync starts, so other code sees the new bandeira id even while its
            // lists are still empty.
            LoginActivity.id_Bandeira = id_bandeira;
            //Limpar cardapio atual antes de atualizar
            LoginActivity.Produtos.clear();
            LoginActivity.ProdutosTamanho.clear();
            LoginActivity.ProdutoTamanhoIngrediente.clear();
            LoginActivity.Segmentos.clear();
            LoginActivity.Tamanhos.clear();
            LoginActivity.Sabores.clear();
            LoginActivity.SubDivisores.clear();
            LoginActivity.Divisores.clear();
            LoginActivity.Ingredientes.clear();
            LoginActivity.Extras.clear();
            Toast.makeText(context, "O cardápio " + descricao + " será sincronizado", Toast.LENGTH_LONG).show();
            // Task arguments are the bandeira id, the alphabetical-order flag for the server
            // request, and whether to try the menu stored in memory first.
            new SincronizaCardapio().executeOnExecutor(Executors.newSingleThreadExecutor(), id_bandeira, LoginActivity.ordemAlfabetica,!naoUtilizarCache);
        } catch (Exception ex) {

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) does not interrupt the thread. The loop stops at its next isCancelled
        // check, after the current request and sleep finish.
        taskStatusMesa.cancel(false);
    }

    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this);
        // Options come from the mesa menu resource. onMenuItemClick handles only the table-change
        // entry.
        popup.inflate(R.menu.mesa);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_trocarMesa:
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("TrocarMesa", true);
                // Request code 9 is matched in onActivityResult. LoginActivity is opened with the
                // TrocarMesa flag.
                startActivityForResult(intent, 9);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9) {
            // Result code 1 calls finish, which here only shows the exit confirmation.
            if (resultCode == 1) {
                this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded consumption panel. Only a second press reaches the
        // default handling.
        if (sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void finish() {

        // Overridden so that every path that would close the screen asks for confirmation.
        // Confirming sets LoginActivity.vivo to false and ends the whole process. Cancelling
        // leaves the screen open.
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Saindo...")
                .setContentText("Deseja realmente sair da aplicação?")
                .setCancelText("Não")
                .setConfirmText("Sim")
                .showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        LoginActivity.vivo = false;
                        sweetAlertDialog.cancel();
                        // Ends the process at once instead of finishing the activity normally.
                        System.exit(0);
                    }
                });
        pDialog.show();
    }




    /**
     * ASYNCTASKS * *
     */

    private class SolicitarConta extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            // Uses the idVenda field rather than the task argument, and the printer at index 0, so
            // IdsImpressoras must hold at least one entry.
            SolicitarConta(idVenda, LoginActivity.IdsImpressoras.get(0));
            // The toast appears after the print request returns, because publishProgress runs only
            // after imprimirComanda.
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Void... params) {
            Toast.makeText(context, "Imprimindo conta...", Toast.LENGTH_SHORT).show();
        }


        @Override
        protected void onPostExecute(Void result) {

            // Shown once the request has been sent. imprimirComanda returns nothing here, so the
            // same confirmation appears whatever the server did.
            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Enviado")
                    .setContentText("A solicitação de fechamento de conta foi enviada, por favor aguarde!")
                    .setConfirmText("OK")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .show();

        }

        /**
         * Builds the print request from the logged-in employee, the chosen printer, the sale and a
         * fixed message, plus the entity IP, and hands it to ConexaoNew.
         */
        public void SolicitarConta(int Id_Venda, int id_Impressora) {
            Comanda comanda = new Comanda();
            comanda.id_Funcionario = LoginActivity.fun.id_Funcionario;
            comanda.id_Impressora = id_Impressora;
            comanda.id_Venda = Id_Venda;
            comanda.recado = "CONTA SOLICITADA PELO CLIENTE";
            comanda.funcionario = LoginActivity.fun.nome;
            comanda.ip = LoginActivity.IP_Entidade;
            ConexaoNew.imprimirComanda(comanda);
        }
    }

    /**
     * Progress codes drive the layout. Code 0 means no open sale for the table, 1 means a sale was
     * found and venda and vendaMesa are filled, and 2 means the user has no table.
     */
    private class VerificaStatusMesa extends AsyncTask<Void, Integer, Boolean> {

        /**
         * IDs
         **/
//        0 = MESA FECHADA
//        1 = MESA ABERTA
//        2 = MESA INEXISTENTE

        @Override
        protected Boolean doInBackground(Void... params) {
            // This loop polls the server about once a second until the task is cancelled at
            // onDestroy, or an exception other than InterruptedException ends it. So onPostExecute
            // is never reached in normal operation, and all UI changes go through publishProgress.
            while (!isCancelled()) {
                try {
                    Usuario atual = LoginActivity.usuario;
                    Usuario lido = ConexaoNew.getUsuario(atual.id_usuario);
                    // A login made while this read was under way (a table change) is kept, not
                    // overwritten with the previous user.
                    if (LoginActivity.usuario == atual)
                        LoginActivity.usuario = lido;

                    // A user with id_mesa 0 has no table, so no sale is queried.
                    if (LoginActivity.usuario.id_mesa == 0) {
                        //Notificar nenhuma mesa vínculada;
                        publishProgress(2);

                    } else {
                        vendaMesa = ConexaoNew.getVendaMesa(LoginActivity.usuario.id_mesa);
                        // Both null and an empty list show the table as closed.
                        if (vendaMesa == null || vendaMesa.size() == 0) {
                            publishProgress(0);
                        } else {
                            // Only the first linked sale is loaded, and its id also becomes
                            // idVenda in onProgressUpdate.
                            venda = ConexaoNew.getVenda(vendaMesa.get(0).id_Venda);
                            publishProgress(1);
                        }
                    }
                    // Starts a separate ping task on a new executor every tick to refresh
                    // txt_conexao, so the loop does not wait for it.
                    new ExibePing().executeOnExecutor(Executors.newSingleThreadExecutor(), txt_conexao,false);
                    // Makes the loop run at roughly one tick per second plus the time the server
                    // calls take.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean resultado) {

        }

        @Override
        protected void onProgressUpdate(Integer... params) {

            switch (params[0]) {

                case 0:
                    //Mesa Fechada
                    grd_opcoes.setVisibility(View.GONE);
                    lnr_abrirMesa.setVisibility(View.VISIBLE);
                    // The heading shows the table number whenever the table is closed.
                    txt_idVenda.setText("MESA " + LoginActivity.usuario.id_mesa);
                    txt_menssagem.setVisibility(View.VISIBLE);
                    txt_valorConsumo.setText("R$0,00");
                    break;

                case 1:
                    //Mesa aberta
                    grd_opcoes.setVisibility(View.VISIBLE);
                    lnr_abrirMesa.setVisibility(View.GONE);
                    txt_menssagem.setVisibility(View.GONE);
                    // Joins the linked tables. For tables 3 and 4 this builds "Mesa 3 ,Mesa 4 ,",
                    // and removing the last character gives "Mesa 3 ,Mesa 4 ", shown as "MESA 3
                    // ,MESA 4 ".
                    String mesas = "";
                    for (int i = 0; i < vendaMesa.size(); i++) {
                        mesas += "Mesa " + vendaMesa.get(i).id_Mesa + " ,";

                    }
                    String mesasVinculadas = mesas.substring(0, mesas.length() - 1);
                    txt_idVenda.setText("VENDA Nº " + vendaMesa.get(0).id_Venda + "\n" + mesasVinculadas.toUpperCase());
                    // This is where the buttons' idVenda comes from. It keeps its last value if
                    // the table later closes.
                    idVenda = vendaMesa.get(0).id_Venda;
                    txt_idVenda.setVisibility(View.VISIBLE);

                    txt_valorConsumo.setText("R$" + df.format(venda.valor_total));
                    // Runs here so the menu is checked for a new sync only while a sale is open,
                    // once per tick.
                    verificarCardapio();
                    break;

                // Only the sale heading is hidden. The options grid and open-table block keep
                // whatever state an earlier tick left.
                case 2:
                    //Mesa não vigulada;
                    txt_idVenda.setVisibility(View.GONE);
            }


        }
    }

    private class CarregaProdutos extends AsyncTask<Integer, String, Boolean> {
        /**
         * Raw rows from the server. Grouped rows are taken from this list directly, so the objects
         * in pr are the same objects.
         */
        List<Produtos_Consumidos> pc = new ArrayList<Produtos_Consumidos>();
        /**
         * id_item values already grouped, used to tell a new item from a repeated one.
         */
        List<Integer> ids = new ArrayList<>();
        double valorTotal = 0;

        @Override
        protected Boolean doInBackground(Integer... params) {

            // Loads by venda.id_Venda, so it shows the sale last read by the polling task.
            pc = ConexaoNew.getConsumo(venda.id_Venda);

            // Replaced before grouping, so a null response shows an empty list.
            pr = new ArrayList<Produtos_Consumidos>();
            //Agrupando ARRAY;
            if (pc != null) {
                for (int i = 0; i < pc.size(); i++) {
                    // Repeated item. Rows merge into the last group in pr, so rows sharing id_item
                    // are expected to arrive one after another. Example: rows (item 5, delivery
                    // 10, product A), (item 5, delivery 10, product B), (item 5, delivery 11,
                    // product A) give one group with products A and B and deliveries 10 and 11.
                    if (ids.contains(pc.get(i).id_item)) {

                        // Index of the group that the current row joins.
                        int ultimo = pr.size() - 1;

                        // Same delivery: the row is another product of the same item, such as a
                        // second flavor.
                        if (pr.get(ultimo).IdEntregas.contains(pc.get(i).id_entrega)) {

                            // Skips a product already in the group, so a duplicate row adds
                            // nothing.
                            if (!pr.get(ultimo).IdProdutos.contains(pc.get(i).id_produto)) {
                                //Agrupando produtos com mesmo item, possíveis sabores agrupamento na mesma entrega;

                                //Atualizando atributos;

                                pr.get(ultimo).IdImagens.add(pc.get(i).id_imagem);
                                pr.get(ultimo).IdProdutos.add(pc.get(i).id_produto);
                                pr.get(ultimo).IdProdutoTamanho.add(pc.get(i).id_produtoTamanho);
                                pr.get(ultimo).nomesProdutos.add(pc.get(i).produto);
                                pr.get(ultimo).porcentagens.add(pc.get(i).porcentagem);
                                pr.get(ultimo).descricoesSub.add(pc.get(i).descricaoSub);
                            }

                        } else {
                            //Item repetido, Agrupando e atualizando ARRAYS;
                            pr.get(ultimo).datasEntrega.add(pc.get(i).data_entrega);
                            pr.get(ultimo).quantidadesItens.add(pc.get(i).quantidade);

                            //Atualizando quantidade
                            // Quantity is summed only for a new delivery. Flavor rows of the same
                            // delivery leave it unchanged.
                            pr.get(ultimo).quantidade += pc.get(i).quantidade;

                            // Recorded so later rows of this delivery take the flavor branch
                            // above. Product lists are not extended for a new delivery.
                            pr.get(ultimo).IdEntregas.add(pc.get(i).id_entrega);

                        }

                    } else {
                        //Adiciona nova FILA ao array, Loop Novo;

                        pc.get(i).datasEntrega.add(pc.get(i).data_entrega);
                        //Add imagens;
                        pc.get(i).IdImagens.add(pc.get(i).id_imagem);
                        //Add Id Produto;
                        pc.get(i).IdProdutos.add(pc.get(i).id_produto);
                        //Add Id Produto Tamanho;
                        pc.get(i).IdProdutoTamanho.add(pc.get(i).id_produtoTamanho);
                        pc.get(i).nomesProdutos.add(pc.get(i).produto);
                        //Porcentagens
                        pc.get(i).porcentagens.add(pc.get(i).porcentagem);
                        //Quantidadades Itens
                        pc.get(i).quantidadesItens.add(pc.get(i).quantidade);
                        //Sub Descrição
                        pc.get(i).descricoesSub.add(pc.get(i).descricaoSub);

                        pc.get(i).IdEntregas.add(pc.get(i).id_entrega);

                        // The row itself becomes the group. Its own lists are seeded first with
                        // its single delivery, product, size, share, quantity and sub-description,
                        // so later rows can append to them.
                        pr.add(pc.get(i));

                        ids.add(pc.get(i).id_item);
                    }
                }
            }
            // Publishes so the adapter is set on the UI thread. Grouping ran on the worker thread.
            publishProgress("");

            return true;
        }

        @Override
        protected void onProgressUpdate(String... textos) {
            // Built empty and then given pr, with the sale id taken from venda at this moment.
            adapterConsumo = new AdapterListConsumo(new ArrayList<Produtos_Consumidos>(), venda.id_Venda);
            ltv_produtosConsumidos.setAdapter(adapterConsumo);
            adapterConsumo.setProdutos_consumidos(pr);
            adapterConsumo.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            // CarregaProdutos runs on every panel expansion and after every order, so the flag
            // keeps the touch listener from being added more than once.
            if (!listnerProdutosAtivo) {
                ltv_produtosConsumidos.addOnItemTouchListener(new RecyclerItemClickListener(context, ltv_produtosConsumidos, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {

                        final EditText input = new EditText(MesaActivity.this);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);

                        input.setText("1");
                        input.setSelectAllOnFocus(true);
                        input.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable s) {
                                String val = s.toString();

                                // Clamps typed values to 1–30. Setting "30" fires the watcher
                                // again, which then leaves it unchanged.
                                if (val.length() > 0 && Integer.parseInt(val) > 30) {

                                    input.setText("30");
                                }
                                // An emptied field is reset to "1" and selected, so the next
                                // keystroke replaces it.
                                if (val.length() == 0){
                                    input.setText("1");
                                    input.selectAll();
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }
                        });


                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("Novo pedido de " + pr.get(position).produto + ". Informe a quantidade que deseja adicionar:")
                                .setConfirmText("Pedir")
                                .setCancelText("Cancelar")
                                .showCancelButton(true)
                                .setCustomView(input)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        // The watcher keeps the field non-empty, and this check
                                        // also guards the parse.
                                        if (!input.getText().toString().equals("")) {
                                            int qntd = Integer.parseInt(input.getText().toString());
                                            // Passes the row position in pr and the quantity.
                                            // RealizarPedido reads pr when it runs, so a reload in
                                            // between changes which item that position means.
                                            new RealizarPedido().executeOnExecutor(Executors.newSingleThreadExecutor(), position, qntd);
                                        }

                                        sDialog.cancel();

                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
                listnerProdutosAtivo = true;
            }
        }
    }

    private class RealizarPedido extends AsyncTask<Integer,Void,Void>{

        /**
         * True only when the item's product and size are both found in the loaded menu.
         */
        boolean ativo;
        /**
         * True only when the server returned a non-zero value for the new order.
         */
        boolean realizado;
        @Override
        protected Void doInBackground(Integer... params) {

            ativo = false;
            Entrega entrega = new Entrega();
            entrega.data_entrega = "now";
            entrega.id_Item = pr.get(params[0]).id_item;
            entrega.id_Venda = venda.id_Venda;
            entrega.cancelado = false;
            entrega.quantidade = params[1];
            entrega.id_Funcionario = LoginActivity.fun.id_Funcionario;
            entrega.Embalar = false;

            // Finds the product by id, then checks that its size id appears anywhere in
            // ProdutosTamanho. Only the first product match is examined. With the menu lists
            // empty, for example during a sync, ativo stays false.
            for (int i = 0; i < LoginActivity.Produtos.size(); i++) {
                if (pr.get(params[0]).id_produto == LoginActivity.Produtos.get(i).id_produto) {
                    for (int j = 0; j < LoginActivity.ProdutosTamanho.size(); j++) {
                        if (pr.get(params[0]).id_produtoTamanho == LoginActivity.ProdutosTamanho.get(j).id_produto_tamanho) {
                            ativo = true;
                            break;
                        }
                    }
                    break;
                }
            }
            // An item no longer in the menu is reported through publishProgress and never sent.
            if (!ativo) {
                publishProgress();
                return null;
            }
            ConexaoNew.setVendaFinalizando(venda.id_Venda, false);

            // A non-zero return counts as success. Zero leaves realizado false, which gives the
            // error toast.
            if (ConexaoNew.novoPedidoItem(venda.id_Venda, pr.get(params[0]).id_item, LoginActivity.fun.id_Funcionario, params[1]) != 0) {
                realizado = true;
            }

            publishProgress();
            return null;

        }

        @Override
        protected void onProgressUpdate(Void... params) {
            // Checked in this order: ordered, failed on the server, or rejected because the
            // product is not in the menu.
            if(realizado){
                Toast.makeText(context,"Pedido realizado",Toast.LENGTH_LONG).show();
            } else if (ativo){
                Toast.makeText(context,"Houve um problema ao realizar o pedido",Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context,"Pedido não realizado. O produto foi inativado nesse cardápio!",Toast.LENGTH_LONG).show();

            }
        }

        @Override
        protected void onPostExecute(Void result) {

            // Reloads the consumption after every attempt, including rejected ones.
            new CarregaProdutos().executeOnExecutor(Executors.newSingleThreadExecutor());
        }

    }

    private class AbrirMesa extends AsyncTask<Object, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {

            // Progress carries nothing, and onProgressUpdate is empty.
            publishProgress();
            // Success means the server returned a sale id greater than zero for this entity,
            // employee and table.
            return ConexaoNew.novaVenda(LoginActivity.id_Entidade, LoginActivity.fun.id_Funcionario, LoginActivity.usuario.id_mesa) > 0;
        }

        @Override
        protected void onPostExecute(Boolean resultado) {

            if (resultado) {
                Toast.makeText(getApplicationContext(), "Mesa aberta", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Não foi possível abrir a mesa", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
        }
    }

    private class EnviarRecado extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {

            String mensagem = (String) params[3];

            // Arguments are sale id, type, message, text and employee name. An empty text is sent
            // as a single space.
            ConexaoNew.enviaRecado((Integer) params[0], (Integer) params[1], (String) params[2], mensagem.length() == 0 ? " " : mensagem, (String) params[4]);

            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Void... params) {
            Toast.makeText(context, "Solicitando atendimento...", Toast.LENGTH_SHORT).show();
        }


        @Override
        protected void onPostExecute(Void result) {

            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("Enviado")
                    .setContentText("A solicitação de atendimento foi enviada, por favor aguarde!")
                    .setConfirmText("OK")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .show();
        }
    }

    private class SincronizaCardapio extends AsyncTask<Object, Void, Void> {

        Cardapio cardapio;
        AlertDialog alertCardapio;

        @Override
        protected Void doInBackground(Object... params) {

            // Mostrar que o cardapio será carregado
            publishProgress();

            //Tentar Memoria Antes de Utilizar a Conexão;
            if ((Boolean) params[2])
            {
                cardapio = LoginActivity.carregarCardapioNewDaMemoria();
                // A stored menu is used only when it belongs to the requested bandeira. Otherwise
                // the server is asked.
                if (cardapio == null || cardapio.id_bandeira != (Integer) params[0])
                    cardapio = null;
            }
            if (cardapio == null)
                cardapio = ConexaoNew.getCardapio((Integer) params[0], (Boolean) params[1]);

            // With no menu from cache or server, the global lists stay as selecionaCardapio
            // cleared them, and nothing is saved.
            if (cardapio == null) return null;

            // Replaces the global list references instead of filling the cleared lists, so code
            // holding the old list objects does not see the new data.
            LoginActivity.Segmentos = cardapio.segmentos;
            LoginActivity.Tamanhos = cardapio.tamanhos;
            LoginActivity.Divisores = cardapio.divisores;
            LoginActivity.SubDivisores = cardapio.subDivisores;
            LoginActivity.Produtos = cardapio.produtos;
            LoginActivity.Favoritos = cardapio.favoritos;
            LoginActivity.Balanca = cardapio.balanca;
            LoginActivity.Extras = cardapio.extras;
            LoginActivity.Sabores = cardapio.sabores;
            LoginActivity.ProdutoTamanhoIngrediente = cardapio.produtoTamanhoIngredientes;
            LoginActivity.ProdutosTamanho = cardapio.produtoTamanhos;
            LoginActivity.Agrupamentos = cardapio.agrupamentos;

            // Saved so a later sync that allows the cache can skip the server for this bandeira.
            LoginActivity.SalvarCardapioNewNaMemoria(cardapio);

            return null;
        }


        /**
         * Builds the waiting dialog on the UI thread and keeps it so onPostExecute can dismiss it.
         */
        protected void onProgressUpdate(Void... params) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Carregando cardápio...").setMessage("Aguarde...");
            alertCardapio = builder.create();
            alertCardapio.show();
        }


        @Override
        protected void onPostExecute(Void result) {
            try {
                // The try covers a dialog that was never created or whose window is gone, for
                // example after the screen closed.
                alertCardapio.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
