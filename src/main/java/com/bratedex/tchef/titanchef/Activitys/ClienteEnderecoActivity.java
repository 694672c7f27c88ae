/*
 * Attaches a customer and a delivery address to the sale whose id comes in the starting intent,
 * either by picking an existing client from a name search or by typing a new name, phone and
 * address. onCreate wires the views and starts background loads of clients, services,
 * neighbourhoods and the sale's current data. Edits in the registration fields run AlteraTexto,
 * which copies the form into shared string fields and sets the cadastrar flags. The save button
 * runs Cadastra, which reads those fields and flags plus idCliente and idEndereco, calls the
 * server through ConexaoNew, and closes the screen on success. The neighbourhood spinner picks the
 * service linked to that neighbourhood, and the service spinner then fills the price field.
 */
package com.bratedex.tchef.titanchef.Activitys;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.torvotia.currencyedittext.CurrencyEditText;
import com.bratedex.tchef.titanchef.Adapters.AdapterListClientes;
import com.bratedex.tchef.titanchef.ClassesEspeciais.RecyclerItemClickListener;
import com.bratedex.tchef.titanchef.ConexaoExterna.ConexaoNew;
import com.bratedex.tchef.titanchef.Objetos.Bairro;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Endereco;
import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mehdi.sakout.fancybuttons.FancyButton;

public class ClienteEnderecoActivity extends AppCompatActivity {
    /**
     * Latest search result. Only a BuscaClientes whose query still matches the search box assigns
     * it.
     */
    List<Cliente> clientesFiltro;
    AdapterListClientes adapterClientes;
    Context context;
    /**
     * Lets only the first finished BuscaClientes add the tap listener to the list; without it
     * every search would add another listener, and one tap would run several times.
     */
    boolean listennerClientesAtivo;
    /**
     * Price handed from the chosen bairro to the service listener. A nonzero value overrides the
     * service's own price once and is then reset to 0.
     */
    double valor_servico;

    /**
     * Parsed from the "Id_Venda" extra; it names the sale loaded by ObterDados and updated by
     * Cadastra.
     */
    private int id_Venda;
    String descricaoComanda;
    //DECLARAÇÃO DOS CAMPOS
    private EditText edt_pesquisaClienteTelefone;
    private EditText edt_pesquisaClienteNome;
    private EditText edt_nomeCadastro;
    MaskedEditText edt_telefoneCadastro;
    private EditText edt_rua;
    private EditText edt_numero;
    private EditText edt_complemento;
    private EditText edt_referencia;
    /**
     * Cadastra divides this field's raw value by 100 to get the amount it sends.
     */
    CurrencyEditText edt_valorServico;

    private TextView txt_cliente;
    private TextView txt_endereco;
    private TextView txt_valorServico;
    private ScrollView scr_clienteCadastro;

    private LinearLayout lnr_cadNomeTelefone;
    private LinearLayout lnr_clientePesquisa;
    private LinearLayout lnr_clienteCadastro;
    LinearLayout lnr_servico;

    private FancyButton btn_salvarClienteEndereco;
    private FancyButton btn_menos25;
    private FancyButton btn_mais25;

    private RecyclerView rec_listaClientes;
    List<Bairro> bairros;
    private Spinner spn_bairro;
    private Spinner spn_servico;
    /**
     * Step of the minus and plus buttons in raw units: 25 by default, and 100 when BuscaServicos
     * matches the fixed CNPJ.
     */
    long salto;
    /**
     * Lower bound kept by the minus button and by this field's watcher.
     */
    long minimo;
    /**
     * When true, the services list has no placeholder entry and the price controls stay visible
     * for every choice.
     */
    boolean semSemServico;

    /**
     * Form snapshot written by AlteraTexto and read by Cadastra. Cadastra reads them only when the
     * flags set alongside them are true, so it does not read them before the first AlteraTexto
     * run.
     */
    String nome;
    String telefone;
    String rua;
    String numero;
    String complemento;
    String referencia;
    String bairro;

    /**
     * Set by AlteraTexto on the UI thread. They decide which records Cadastra creates.
     */
    boolean cadastrarCliente;
    boolean cadastrarTelefone;
    boolean cadastrarEndereco;
    /**
     * 0 means none. ObterDados, a tap on a search result, or Cadastra after a successful create
     * sets them.
     */
    int idEndereco;
    int idCliente;

    /**
     * Stays 1 until a bairro is selected. The position is used by AlteraTexto to read the bairro
     * name.
     */
    int id_bairroSelecionado = 1;
    /**
     * 0 means no service, and Cadastra then sends null.
     */
    int id_servicoSelecionado = 0;
    int posicaoBairroSelecionado = 0;
    int posicaoServicoSelecionado = 0;

    double valorServico;
    /**
     * Always at least two integer digits and two decimals: 7.5 becomes 07.50, using the locale's
     * decimal separator.
     */
    DecimalFormat df;

    List<Servico> servicos;

    /**
     * Switches the form between the search panel, full client registration and address-only
     * registration.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_pesquisa:
                    lnr_clienteCadastro.setVisibility(View.GONE);
                    scr_clienteCadastro.setVisibility(View.GONE);
                    lnr_clientePesquisa.setVisibility(View.VISIBLE);
                    return true;
                case R.id.nav_cadastroCliente:
                    lnr_clienteCadastro.setVisibility(View.VISIBLE);
                    scr_clienteCadastro.setVisibility(View.VISIBLE);
                    lnr_clientePesquisa.setVisibility(View.GONE);
                    lnr_cadNomeTelefone.setVisibility(View.VISIBLE);
                    return true;
                case R.id.nav_cadastroEndereco:
                    // Clearing name and phone fires their watchers, so AlteraTexto turns off
                    // cadastrarCliente and cadastrarTelefone for an address-only save.
                    edt_nomeCadastro.setText("");
                    edt_telefoneCadastro.setText("");
                    lnr_clienteCadastro.setVisibility(View.VISIBLE);
                    scr_clienteCadastro.setVisibility(View.VISIBLE);
                    lnr_clientePesquisa.setVisibility(View.GONE);
                    lnr_cadNomeTelefone.setVisibility(View.GONE);
                    return true;
            }
            // Returning false leaves any other item unselected in the bar.
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_endereco);
        context = this;
        // Defaults. BuscaServicos may raise both for the fixed CNPJ.
        salto = 25;
        minimo = 0;
        semSemServico = false;
        bairros = new ArrayList<>();
        df = new DecimalFormat("00.00");
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Both ids start as "none" until the sale data or a selection fills them.
        idEndereco = 0;
        idCliente = 0;

        // The up arrow shown here is handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        edt_pesquisaClienteTelefone = (EditText) findViewById(R.id.edt_pesquisaClienteTelefone);
        edt_pesquisaClienteNome = (EditText) findViewById(R.id.edt_pesquisaClienteNome);
        edt_nomeCadastro = (EditText) findViewById(R.id.edt_nomeCadastro);
        edt_telefoneCadastro = (MaskedEditText) findViewById(R.id.edt_telefoneCadastro);
        edt_complemento = (EditText) findViewById(R.id.edt_complemento);
        edt_referencia = (EditText) findViewById(R.id.edt_referencia);
        edt_numero = (EditText) findViewById(R.id.edt_numero);
        edt_rua = (EditText) findViewById(R.id.edt_rua);

        lnr_clientePesquisa = (LinearLayout) findViewById(R.id.lnr_clientePesquisa);
        lnr_clienteCadastro = (LinearLayout) findViewById(R.id.lnr_clienteCadastro);
        lnr_cadNomeTelefone = (LinearLayout) findViewById(R.id.lnr_cadNomeTelefone);
        lnr_servico = (LinearLayout) findViewById(R.id.lnr_servico);

        scr_clienteCadastro = (ScrollView) findViewById(R.id.scr_clienteCadastro);

        btn_salvarClienteEndereco = (FancyButton) findViewById(R.id.btn_salvarClienteEndereco);
        btn_menos25 = (FancyButton) findViewById(R.id.btn_menos25);
        btn_mais25 = (FancyButton) findViewById(R.id.btn_mais25);

        rec_listaClientes = (RecyclerView) findViewById(R.id.rec_listaClientes);

        txt_cliente = (TextView) findViewById(R.id.txt_cliente);
        txt_endereco = (TextView) findViewById(R.id.txt_endereco);
        txt_valorServico = (TextView) findViewById(R.id.txt_valorServico);

        spn_bairro = (Spinner) findViewById(R.id.spn_bairro);
        spn_servico = (Spinner) findViewById(R.id.spn_servico);

        edt_valorServico = (CurrencyEditText) findViewById(R.id.edt_valorServico);

        // The starting intent must carry both extras, and the id's text must parse as an int, or
        // the screen fails to open.
        id_Venda = Integer.parseInt(getIntent().getExtras().get("Id_Venda").toString());
        descricaoComanda = getIntent().getExtras().get("DescricaoComanda").toString();

        setTitle("C - " + descricaoComanda + " - Cliente/Endereço");

        edt_pesquisaClienteNome.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a separate search on its own executor. Completion order is not
                // tied to keystroke order, so only the search for the text still in the field sets
                // the list.
                new BuscaClientes().executeOnExecutor(Executors.newSingleThreadExecutor(), s.toString());
            }
        });

        // Every edit in the registration fields recomputes the snapshot and flags on a fresh
        // executor.
        edt_nomeCadastro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        edt_rua.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        edt_numero.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        edt_telefoneCadastro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        edt_complemento.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        edt_referencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        edt_valorServico.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clamps typed values below the minimum. The clamped value equals minimo, so the
                // re-fired watcher does not clamp again.
                if(edt_valorServico.getRawValue() < minimo){
                    edt_valorServico.setValue(minimo);
                }
                new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        btn_salvarClienteEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving reads the flags and fields from the last AlteraTexto run.
                new Cadastra().executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        });

        btn_menos25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never goes below minimo: a raw 10 minus a step of 25 gives -15, which is set to
                // 0.
                long valor = edt_valorServico.getRawValue() - salto;
                edt_valorServico.setValue(valor < minimo ? minimo : valor);
            }
        });

        btn_mais25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button has no upper bound.
                long valor = edt_valorServico.getRawValue() + salto;
                edt_valorServico.setValue(valor);
            }
        });


        //EXECUTA AS BUSCAS E PREENCHE OS DADOS EXISTENTES
        edt_telefoneCadastro.setText(LoginActivity.ddd);
        // Each load gets its own new single-thread executor and runs concurrently, except the
        // bairros: the bairro listener reads servicos, which only BuscaServicos fills, so the
        // bairros load after the services on the same executor.
        Executor servicosEBairros = Executors.newSingleThreadExecutor();
        // The empty query matches the empty search box, so its result is accepted and fills the
        // initial list.
        new BuscaClientes().executeOnExecutor(Executors.newSingleThreadExecutor(), "");
        new BuscaServicos().executeOnExecutor(servicosEBairros);
        new BuscaBairros().executeOnExecutor(servicosEBairros);
        // Loads any client and address already attached to the sale.
        new ObterDados().executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without saving.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates, in order, the client, the address and the phone, then links the sale and the
     * client-address pair. Success closes the screen.
     */
    private class Cadastra extends AsyncTask<String, Void, Void> {
        boolean falhou;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Any exception, or a client or address not created (id 0, e.g. with no
                // connection), skips all later steps, and onPostExecute then warns and keeps the
                // screen open.
                if (cadastrarCliente) {
                    Cliente cliente = new Cliente();
                    cliente.nome = nome;
                    // The server returns the new client's id. A 0 result aborts the save.
                    idCliente = ConexaoNew.novoCliente(cliente.nome);
                    if (idCliente == 0) throw new Exception("Cliente não cadastrado");
                }

                if (cadastrarEndereco) {
                    Endereco endereco = new Endereco();
                    endereco.id_bairro = id_bairroSelecionado;
                    endereco.rua = rua;
                    // An empty number reaches this line already replaced by "sn" in AlteraTexto. A
                    // number made only of spaces, such as "  ", is sent as "_", and so are blank
                    // reference and complement.
                    endereco.numero = numero.trim().equals("") ? "_" : numero;
                    endereco.referencia = referencia.trim().equals("") ? "_" : referencia;
                    endereco.complemento = complemento.trim().equals("") ? "_" : complemento;
                    endereco.id_servico = id_servicoSelecionado==0?null:id_servicoSelecionado;
                    valorServico = edt_valorServico.getRawValue();
                    // The division is done on the double, so cents survive: raw 2550 gives 25.5.
                    valorServico = valorServico / 100;
                    endereco.valorServico = valorServico;
                    idEndereco = ConexaoNew.novoEndereco(endereco.id_bairro, endereco.rua, endereco.numero, endereco.referencia, endereco.complemento, endereco.id_servico, endereco.valorServico);
                    if (idEndereco == 0) throw new Exception("Endereço não cadastrado");
                }

                // The phone needs a client id, either just created or taken from the sale or a
                // tapped search result.
                if (cadastrarTelefone && idCliente != 0) {
                    Cliente cliente = new Cliente();
                    cliente.nome = nome;
                    cliente.telefone = telefone;
                    cliente.id = idCliente;
                    ConexaoNew.novoTelefone(cliente.id, cliente.telefone, cliente.nome);
                }

                // Runs even when one id is 0, for example when only an address was chosen.
                ConexaoNew.setClienteEnderecoVenda(id_Venda, idCliente, idEndereco);

                // The client and address are linked only when both are known.
                if (idCliente != 0 && idEndereco != 0) {
                    ConexaoNew.vinculaClienteEendereco(idCliente, idEndereco);
                }
            }catch (Exception e){
                falhou = true;
            }

            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The form stays open with its data so the user can try again.
            if (falhou) {
                Toast.makeText(context, "Problema ao salvar cliente/endereço", Toast.LENGTH_LONG).show();
                return;
            }
            finish();
        }
    }

    /**
     * Fills the bairro spinner with "cidade - nome" labels. The labels are built in the same order
     * as bairros, so spinner position i indexes bairros.
     */
    private class BuscaBairros extends AsyncTask<String, Void, Void> {
        ArrayList<String> bairrosS;

        public BuscaBairros(){
            bairrosS = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(String... strings) {
            bairros = new ArrayList<>();
            // The server list replaces the old one. If it is null, the spinner gets an empty list.
            bairros = ConexaoNew.getBairros();
            if(bairros != null) {
                for (int x = 0; x < bairros.size(); x++) {
                    bairrosS.add(bairros.get(x).cidade + " - " + bairros.get(x).nome);
                }
            }
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            // The adapter is set here because this runs on the UI thread.
            spn_bairro.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, bairrosS));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The Spinner also reports its initial selection, so the first bairro's service and
            // price are applied as soon as the list appears.
            spn_bairro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    id_bairroSelecionado = bairros.get(i).id_bairro;
                    posicaoBairroSelecionado = i;
                    // Finds the position of the bairro's service in servicos. If none matches,
                    // local stays 0. For example, with the placeholder at 0 and service id 7 at
                    // index 3, the spinner moves to 3.
                    int servico_id = bairros.get(i).id_servico;
                    valor_servico = bairros.get(i).valor_servico;
                    int local = 0;
                    // A bairro without a service clears the handed price, so the service listener
                    // falls back to the service's own price.
                    if(servico_id == 0){
                        valor_servico = 0;
                        spn_servico.setSelection(0);
                    }else {
                        for (int x = 0; x < servicos.size(); x++) {
                            if (servicos.get(x).id_servico == servico_id) {
                                local = x;
                            }
                        }
                        spn_servico.setSelection(local);
                    }
                    // Refreshes the summary, because the address text includes the bairro name.
                    new AlteraTexto().executeOnExecutor(Executors.newSingleThreadExecutor());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Loads services into the service spinner and decides the price-step rules. servicos and the
     * label list stay index-aligned.
     */
    private class BuscaServicos extends AsyncTask<String, Void, Void> {
        ArrayList<String> servicosS;
        int posicao;
        int inicioFor;

        public BuscaServicos(){
            servicosS = new ArrayList<>();
            posicao = 0;
            inicioFor = 1;
        }
        @Override
        protected Void doInBackground(String... strings) {
            servicos = new ArrayList<>();
            // For this fixed CNPJ, prices move in steps of 100 with a minimum of 100, and no "SEM
            // SERVICO" placeholder is offered.
            if(!(LoginActivity.CNPJ == null)&&(LoginActivity.CNPJ.equals("28.395.427/0001-55"))){
                salto = 100;
                minimo = 100;
                inicioFor = 0;
                semSemServico = true;
            }else{
                // The placeholder takes index 0 in both lists, so spinner position 0 means no
                // service.
                servicos.add(new Servico("", 0d));
                servicosS.add("SEM SERVICO");
            }
            servicos.addAll(ConexaoNew.getServicos());
            if(servicos != null) {
                // inicioFor 1 skips the placeholder, whose label was already added. With the
                // placeholder plus three services, servicos holds 4 entries and the labels hold
                // "SEM SERVICO" and three descriptions.
                for (int x = inicioFor; x < servicos.size(); x++) {
                    servicosS.add(servicos.get(x).descricao);
                    if((!(LoginActivity.idServicoDefault == null) ) && (servicos.get(x).id_servico == LoginActivity.idServicoDefault)){
                        posicao = x;
                    }
                }
            }
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            // Sets the initial visibility of the price controls before any service is selected.
            if(semSemServico){
                txt_valorServico.setVisibility(View.VISIBLE);
                btn_menos25.setVisibility(View.VISIBLE);
                edt_valorServico.setVisibility(View.VISIBLE);
                btn_mais25.setVisibility(View.VISIBLE);
            }else{
                txt_valorServico.setVisibility(View.GONE);
                btn_menos25.setVisibility(View.GONE);
                edt_valorServico.setVisibility(View.GONE);
                btn_mais25.setVisibility(View.GONE);
            }
            spn_servico.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, servicosS));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            spn_servico.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    id_servicoSelecionado = servicos.get(i).id_servico;
                    posicaoServicoSelecionado = i;

                    // A price handed from the bairro wins once. For example, a bairro price of 8
                    // shows 08.00, and later service changes use each service's own price.
                    if(valor_servico == 0){
                        edt_valorServico.setText(df.format(servicos.get(i).valor));
                    }else {
                        edt_valorServico.setText(df.format(valor_servico));
                        valor_servico = 0;
                    }

                    // Position 0 hides the price controls only when it is the placeholder.
                    if(i == 0 && !semSemServico){
                        txt_valorServico.setVisibility(View.GONE);
                        btn_menos25.setVisibility(View.GONE);
                        edt_valorServico.setVisibility(View.GONE);
                        btn_mais25.setVisibility(View.GONE);
                    }else{
                        txt_valorServico.setVisibility(View.VISIBLE);
                        btn_menos25.setVisibility(View.VISIBLE);
                        edt_valorServico.setVisibility(View.VISIBLE);
                        btn_mais25.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Copies the form into the shared fields, then on the UI thread updates the summary and the
     * cadastrar flags used by Cadastra.
     */
    private class AlteraTexto extends AsyncTask<String, Void, Void> {

        public AlteraTexto(){
        }
        @Override
        protected Void doInBackground(String... strings) {
            nome = edt_nomeCadastro.getText().toString();
            rua = edt_rua.getText().toString();
            numero = edt_numero.getText().toString();
            complemento = edt_complemento.getText().toString();
            referencia = edt_referencia.getText().toString();
            telefone = edt_telefoneCadastro.getRawText();
            // The bairro name is read only once the bairro list is loaded and non-empty.
            if(bairros != null) if(bairros.size() > 0) bairro = bairros.get(posicaoBairroSelecionado).nome;
            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            // Any non-empty name, even a single space, marks a new client to create and shows it
            // in the summary.
            if(!nome.equals("")){
                txt_cliente.setText(nome);
                cadastrarCliente = true;
            }else {
                cadastrarCliente = false;
            }

            // A street needs more than 2 characters: "Av" is ignored and "Rua" counts.
            if((rua.equals(""))||(rua.length() <= 2)){
                cadastrarEndereco = false;
            }else {
                // sem número, o campo passa a guardar "sn"
                numero = numero.length()>0?numero: "sn";
                txt_endereco.setText(rua + ", " + numero + " - " + bairro + " - " + complemento);
                cadastrarEndereco = true;
            }

            // The raw phone needs at least 11 characters. The pre-filled area code alone stays
            // below that, so no phone is registered until the full number is typed.
            if((telefone.equals("") || telefone.length() < 11)){
                cadastrarTelefone = false;
            }else {
                cadastrarTelefone = true;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Searches clients by name on the server and shows the result in the list. Taps on a row
     * choose that client and address.
     */
    private class BuscaClientes extends AsyncTask<String, Void, Void> {
        public BuscaClientes(){
        }
        @Override
        protected Void doInBackground(String... pesquisaNome) {
            List<Cliente> encontrados = ConexaoNew.getClientes(pesquisaNome[0]);
            if (pesquisaNome[0].equals(edt_pesquisaClienteNome.getText().toString())) {
                clientesFiltro = encontrados;
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            // The first accepted result creates the layout manager and adapter; later results only
            // swap the adapter's list.
            if(adapterClientes == null) {
                rec_listaClientes.setLayoutManager(new LinearLayoutManager(context));
                adapterClientes = new AdapterListClientes(clientesFiltro, context);
                rec_listaClientes.setAdapter(adapterClientes);
            }else{
                adapterClientes.setClientes(clientesFiltro);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(!listennerClientesAtivo) {
                listennerClientesAtivo = true;
                rec_listaClientes.addOnItemTouchListener(new RecyclerItemClickListener(context, rec_listaClientes, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        TextView txt_idCliente = (TextView) view.findViewById(R.id.txt_idCliente);
                        TextView txt_idEndereco = (TextView) view.findViewById(R.id.txt_idEndereco);
                        TextView txt_endereco = (TextView) view.findViewById(R.id.txt_endereco);
                        TextView txt_cliente = (TextView) view.findViewById(R.id.txt_cliente);
                        // The ids are parsed from the tapped row's text views. Cadastra uses them
                        // when no new client or address was typed.
                        idCliente = Integer.parseInt(txt_idCliente.getText().toString());
                        idEndereco = Integer.parseInt(txt_idEndereco.getText().toString());

                        // The qualified names are needed because the local TextViews shadow the
                        // activity fields of the same name.
                        ClienteEnderecoActivity.this.txt_cliente.setText(txt_cliente.getText().toString());
                        ClienteEnderecoActivity.this.txt_endereco.setText(txt_endereco.getText().toString());
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
            }
        }
    }

    /**
     * Shows the client and address already attached to the sale and keeps their ids, so saving
     * without changes links the same records again.
     */
    private class ObterDados extends AsyncTask<String, Void, Void> {

        Venda venda;
        public ObterDados(){
        }
        @Override
        protected Void doInBackground(String... params) {

            venda = ConexaoNew.getVenda(id_Venda);

            publishProgress();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            if(venda != null) {
                // An id of 0 means no client or address is attached, and the summary then stays
                // unchanged.
                if((venda.cliente != null) && (venda.cliente.id != 0)) {
                    txt_cliente.setText(venda.cliente.nome);
                    idCliente = venda.cliente.id;
                }

                if((venda.endereco != null) && (venda.endereco.id_endereco != 0)) {
                    // Uses the same "rua, numero - bairro" layout as the address summary built
                    // from the form, minus the complement.
                    txt_endereco.setText(venda.endereco.rua + ", " + venda.endereco.numero + " - " + venda.endereco.bairro);
                    idEndereco = venda.endereco.id_endereco;
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
