/*
 * Android client calls to a remote HTTP service whose base address comes from the static IP_Server
 * and PORTA fields of LoginActivity. Read-style calls go through getJSon as GET requests with
 * 6-second timeouts. Write-style calls go through the getJSonPost overloads, which serialise their
 * payload with Gson and POST it as JSON. Every request runs synchronously on the calling thread.
 * Any failure comes back as an empty string, so each wrapper turns that into its own default
 * (null, 0, false, 1.0 or whatever Transforma gives for empty text). The last section builds a
 * PostgreSQL SELECT that inserts a sale's items from composite row literals.
 */
package com.bratedex.tchef.titanchef.ConexaoExterna;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.bratedex.tchef.titanchef.Activitys.LoginActivity;
import com.bratedex.tchef.titanchef.Banco.LogErro;
import com.bratedex.tchef.titanchef.ClassesEspeciais.Testes;
import com.bratedex.tchef.titanchef.Objetos.Acessorio;
import com.bratedex.tchef.titanchef.Objetos.AlterarAcessorios;
import com.bratedex.tchef.titanchef.Objetos.Bairro;
import com.bratedex.tchef.titanchef.Objetos.Bandeira;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Comanda;
import com.bratedex.tchef.titanchef.Objetos.Desconto;
import com.bratedex.tchef.titanchef.Objetos.EntradaSaida;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.FormaPagamento;
import com.bratedex.tchef.titanchef.Objetos.Funcionario;
import com.bratedex.tchef.titanchef.Objetos.GrupoPreparacao;
import com.bratedex.tchef.titanchef.Objetos.IdentificadoresItem;
import com.bratedex.tchef.titanchef.Objetos.Imagem;
import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.ItemProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Ligacao;
import com.bratedex.tchef.titanchef.Objetos.Marcador;
import com.bratedex.tchef.titanchef.Objetos.Mesa;
import com.bratedex.tchef.titanchef.Objetos.Notificacao;
import com.bratedex.tchef.titanchef.Objetos.PagamentoVenda;
import com.bratedex.tchef.titanchef.Objetos.Parametros;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoImpressora;
import com.bratedex.tchef.titanchef.Objetos.Produtos_Consumidos;
import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.SuperIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Telefone;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.Objetos.VendaMesa;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <h1>Efetua a conexão e transforma o JSon.</h1>
 */
public class ConexaoNew {

    /**
     * Content type sent with every POST body in this class, so the service reads the payload as
     * UTF-8 JSON.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    //<editor-fold desc="CONFIGURAÇÃO">

    //<editor-fold desc="Minhas_Funções">
    public static String getServico(){
        // Every endpoint URL is this base plus a path suffix. IP_Server and PORTA are read on each
        // call, so changing them in LoginActivity redirects later requests without any other
        // reset.
        return "http://" + LoginActivity.IP_Server + ":" + LoginActivity.PORTA + "/Servico.svc/";
    }
    public static String getJSon(String service) {
        try {
            // A new client is built per call with 6-second connect, write and read limits, so an
            // unreachable server fails within seconds instead of blocking the caller for long.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(6, TimeUnit.SECONDS)
                    .writeTimeout(6, TimeUnit.SECONDS)
                    .readTimeout(6, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(service)
                    .build();

            // execute() is synchronous: this thread waits for the whole response, so callers must
            // already be off the Android main thread.
            Response response = client.newCall(request).execute();

            // The body is returned as raw text without checking the HTTP status, so an error page
            // from the server reaches the caller like a normal answer.
            return response.body().string();
        }catch (Exception ex){
            // The logging step is wrapped on its own so that a failure while recording the error
            // cannot stop the method from returning an empty string.
            try {
                Log.e("TIMEOUT?", ex.getMessage() + "  " + service);
                // The error is written to LogErro only when a server IP has been set, so failures
                // before login configuration are just sent to logcat.
                if(LoginActivity.IP_Server != null && LoginActivity.IP_Server.length() > 0)
                    new LogErro(LoginActivity.context).escreverLog(service, ex.getMessage());
            }catch (Exception exx){}
            // An empty string is the shared failure signal that all the wrappers below test for or
            // pass on to Transforma.
            return "";
        }
    }
    /**
     * Posts an already-built JSON string. Unlike getJSon, it uses a client with OkHttp's default
     * timeouts instead of the 6-second limits, and it also returns "" after logging any failure.
     */
    public static String getJSonPost(String service, String valueName, String valueJson) {
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(service)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, valueJson))
                    .build();

            Response response = client.newCall(request).execute();

            return response.body().string();
        }catch (Exception ex){
            if(LoginActivity.IP_Server != null && LoginActivity.IP_Server.length() > 0)
                new LogErro(LoginActivity.context).escreverLog(service, ex.getMessage());
            return "";
        }
    }
    /**
     * Overload picked when the argument's static type is Venda. The whole sale object graph is
     * serialised by Gson into the request body.
     */
    public static String getJSonPost(String service, String valueName, Venda venda) {
        try {
            OkHttpClient client = new OkHttpClient();

            String jsonInString = new Gson().toJson(venda);
            Request request = new Request.Builder()
                    .url(service)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonInString))
                    .build();

            Response response = client.newCall(request).execute();

            return response.body().string();
        }catch (Exception ex){
            if(LoginActivity.IP_Server != null && LoginActivity.IP_Server.length() > 0)
                new LogErro(LoginActivity.context).escreverLog(service, ex.getMessage());
            return "";
        }
    }
    /**
     * Chosen only for arguments statically typed ArrayList<EntradaSaida>. A List<EntradaSaida>, as
     * passed by enviaEstoques, resolves to the Object overload instead.
     */
    public static String getJSonPost(String service, String valueName, ArrayList<EntradaSaida> values) {
        try {
            OkHttpClient client = new OkHttpClient();
            String jsonInString = new Gson().toJson(values);
            Request request = new Request.Builder()
                    .url(service)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonInString))
                    .build();

            Response response = client.newCall(request).execute();

            return response.body().string();
        }catch (Exception ex){
            if(LoginActivity.IP_Server != null && LoginActivity.IP_Server.length() > 0)
                new LogErro(LoginActivity.context).escreverLog(service, ex.getMessage());
            return "";
        }
    }
    /**
     * Catch-all overload. Lists such as List<Integer> or List<Marcador>, Comanda,
     * AlterarAcessorios, ArrayList<Telefone> and the protocol Ligacao all end up here, and Gson
     * serialises each one by its runtime structure.
     */
    public static String getJSonPost(String service, String valueName, Object objeto) {
        try {
            OkHttpClient client = new OkHttpClient();
            String jsonInString = new Gson().toJson(objeto);
            Request request = new Request.Builder()
                    .url(service)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonInString))
                    .build();

            Response response = client.newCall(request).execute();

            return response.body().string();
        }catch (Exception ex){
            if(LoginActivity.IP_Server != null && LoginActivity.IP_Server.length() > 0)
                new LogErro(LoginActivity.context).escreverLog(service, ex.getMessage());
            return "";
        }
    }
    /**
     * Overload for PagamentoVenda, used by inserePagamentos. Its body and failure handling are the
     * same as the other typed overloads.
     */
    public static String getJSonPost(String service, String valueName, PagamentoVenda pagamento) {
        try {
            OkHttpClient client = new OkHttpClient();
            String jsonInString = new Gson().toJson(pagamento);
            Request request = new Request.Builder()
                    .url(service)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, jsonInString))
                    .build();

            Response response = client.newCall(request).execute();

            return response.body().string();
        }catch (Exception ex){
            if(LoginActivity.IP_Server != null && LoginActivity.IP_Server.length() > 0)
                new LogErro(LoginActivity.context).escreverLog(service, ex.getMessage());
            return "";
        }
    }
    //</editor-fold>

    //<editor-fold desc="Configuração">
    public static String getVersaoServico(){
        //TESTAR SE SERVIÇO ESTA ATIVO E UP
        return getJSon(getServico() + "teste");
    }
    public static Parametros getParametros(){
        // A failed request passes "" to Transforma.toParametros, so what the caller receives then
        // depends on that converter.
        return Transforma.toParametros(getJSon(getServico() + "parametros"));
    }
    public static Usuario getUsuario(String usuario, String senha){
        // User and password are URL-encoded as separate path segments, so characters like '/' or
        // spaces cannot break the route.
        String jSon = getJSon(getServico() + "login/" + Uri.encode(usuario) + "/" + Uri.encode(senha));
        // An empty response, whether a failure or no match, gives null here, unlike the id-based
        // overload below.
        if(jSon.length() > 0)
            return Transforma.toUsuario(jSon);
        return null;
    }
    public static Usuario getUsuario(int id){
        String jSon = getJSon(getServico() + "usuario/" + id);
        // Double quotes are removed before the length test, so a response made only of quotes also
        // counts as empty and falls through to a blank Usuario.
        jSon = jSon.replace("\"", "");
        if(jSon.length() > 0)
            return Transforma.toUsuario(jSon);
        return new Usuario();
    }
    public static Imagem getImagem(int id){
        return Transforma.toImagem(getJSon(getServico() +"/imagem/" + id));
    }
    public static ArrayList<VendaMesa> getVendaMesa(int idVenda){
        return Transforma.toVendaMesa(getJSon(getServico() +"vendaMesa/" + idVenda));
    }
    public static Funcionario getFuncionario(int id){
        return Transforma.toFuncionario(getJSon(getServico() +"funcionario/" + id));
    }
    public static ArrayList<Venda> getVendasStatusTipo(int id_Status, String tipo){
        return Transforma.toVendas(getJSon(getServico() +"vendas/" + id_Status + "/" + tipo));
    }
    public static Cliente getClienteNotificacao(int idNotificacao){
        return Transforma.toCliente(getJSon(getServico() + "ClienteNotificacao/" + idNotificacao));
    }
    public static ArrayList<Bandeira> getBandeiras(){
        return Transforma.toBandeira(getJSon(getServico() + "bandeiras"));
    }
    public static ArrayList<GrupoPreparacao> getPreparacoes(List<Integer> idsImpressora){
        // idsImpressora is a List<Integer>, so this resolves to the Object overload and is sent as
        // a JSON array of numbers.
        return Transforma.toPreparacoes(getJSonPost(getServico() + "obterPreparacoes", "idsImpressoras", idsImpressora));
    }
    public static String enviaMarcadores(List<Marcador> marcadores){
        // A null or empty list returns "" without contacting the server, the same value a failed
        // request would give.
        if(marcadores != null && marcadores.size() > 0)
            return getJSonPost(getServico() + "inserirMarcadores", "marcadores", marcadores);
        return "";
    }
    public static String enviaEstoques(List<EntradaSaida> values){
        // values is a List rather than an ArrayList, so the Object overload serialises it.
        return getJSonPost(getServico() + "alterarestoque", "entradaSaidas", values);
    }
    public static boolean alterarAcessorios(AlterarAcessorios acessorios){
        try {
            // parseBoolean is true only for the text "true" in any letter case, so an empty
            // failure response or any other answer gives false.
            return Boolean.parseBoolean(getJSonPost(getServico() + "alterarAcessorios", "alterarAcessorios", acessorios));
        }catch (Exception ex)
        {
            return false;
        }
    }
    public static ArrayList<Impressora> getImpressoras(){
        return Transforma.toImpressora(getJSon(getServico() +"impressoras"));
    }
    public static ArrayList<Cliente> getClientes(String telefone){
        // Callers must pass a non-null telefone. An empty one asks for every client, and anything
        // else is URL-encoded as a lookup segment.
        return Transforma.toClientes(telefone.length() == 0 ? getJSon(getServico() + "clientes") : getJSon(getServico() + "clientes/" + Uri.encode(telefone)));
    }
    public static ArrayList<Cliente> getClientes(){
        // Shortcut for the full client list, taking the empty-telefone branch above.
        return getClientes("");
    }
    public static ArrayList<Servico> getServicos(){
        return Transforma.toServicos(getJSon(getServico() +"servicos"));
    }
    public static ArrayList<Desconto> getDescontos(){
        return Transforma.toDescontos(getJSon(getServico() +"getDescontos"));
    }
    public static ArrayList<Bairro> getBairros(){
        return Transforma.toBairros(getJSon(getServico()+ "bairros"));
    }
    public static ArrayList<Marcador> getMarcadores(){/* MARCADOR */
        return Transforma.toMarcador(getJSon(getServico()+ "marcadores"));
    }
    public static ArrayList<Acessorio> getAcessorios(){/* ASSESSORIO */
        return Transforma.toAcessorios(getJSon(getServico()+ "acessorios"));
    }
    public static ArrayList<Notificacao> getNotificacao(int idVenda, String status){
        // status is appended without URL encoding, so it must already be a valid path segment.
        return Transforma.toNotificacao(getJSon(getServico() + "getNotificacao/" + idVenda + "/" + status));
    }
    public static Boolean infoConexao(String emailUsuario, String senha){
        String jSon = getJSon(getServico() + "infoconexao/" + Uri.encode(emailUsuario) + "/" + Uri.encode(senha));
        try {
            // Only a case-insensitive "true" response means the connection data was accepted.
            // Timeouts and empty bodies report false.
            return Boolean.parseBoolean(jSon);
        }catch (Exception ex){
            return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Delivery">
    public static ArrayList<Ligacao> getLigacoes(){
        return Transforma.toLigacoes(getJSon(getServico() +"ligacoes"));
    }
    //</editor-fold>

    //<editor-fold desc="Entregas">
    public static ArrayList<Produtos_Consumidos> getConsumo(int id){
        return Transforma.toProdutosConsumidos(getJSon(getServico() + "consumo/" + id));
    }
    public static ArrayList<Telefone> getTelefones(){
        return Transforma.toTelefones(getJSon(getServico() + "getTelefones"));
    }
    //</editor-fold>

    //<editor-fold desc="Principal">
    public static Cardapio getCardapio(int statusVenda, boolean isDelivery){
        // Booleans are written as "true" or "false" in the path, for example cardapio/2/true for
        // status 2 delivery.
        return Transforma.toCardapio(getJSon(getServico() + "cardapio/" + statusVenda + "/" + isDelivery ));
    }
    public static Cardapio getCardapio2(int statusVenda, boolean isDelivery, String tipoVenda){
        return Transforma.toCardapio(getJSon(getServico() + "cardapio2/" + statusVenda + "/" + isDelivery + "/" + tipoVenda));
    }
    public static List<Mesa> getMesasStatus(int status){
        return Transforma.toMesa(getJSon(getServico() + "mesas/" + status));
    }
    public static List<Mesa> getMesasVenda(int idVenda){
        return Transforma.toMesa(getJSon(getServico() + "mesasVenda/" + idVenda));
    }
    public static String getQuantidadeTexto(int idVenda, int idProduto){
        // Returns the service's text unchanged, or "" on failure, with no conversion.
        return getJSon(getServico() + "getQuantidadePedido/" + idVenda + "/" +idProduto);
    }
    public static List<ItemProdutoTamanhoIngrediente> getComSem(int idItem, int idProdutoTamanho, int idIPT){
        return Transforma.toIPTI(getJSon(getServico() + "comsem/" + idItem + "/" + idProdutoTamanho + "/" + idIPT));
    }
    public static List<Extra> getExtrasDoItem(int idItem, int idTamanho){
        return Transforma.toExtra(getJSon(getServico() + "extras/" + idItem + "/" + idTamanho));
    }
    public static List<FormaPagamento> getFormasDePagamento(){
        return Transforma.toFormasPagamento(getJSon(getServico() + "formasPagamento"));
    }
    public static List<VendaServico> getServicosVenda(int idVenda){
        return Transforma.toVendaServicos(getJSon(getServico() +"getServicosVenda/" + idVenda));
    }
    public static List<VendaDesconto> getDescontosVenda(int idVenda){
        return Transforma.toVendaDesconto(getJSon(getServico() +"getDescontosVenda/" + idVenda));
    }
    public static List<ProdutoTamanhoImpressora> getImpressorasProduto(int idTamanho){
        return Transforma.toPTIm(getJSon(getServico() + "impressorap/" + idTamanho));
    }
    public static List<Ingrediente> getIngredientes(){
        return Transforma.toIngrediente(getJSon(getServico() + "insumos"));
    }
    //</editor-fold>

     public static Venda getVenda(int id_Venda){
            // The sale is fetched by id. An empty failure response goes straight to
            // Transforma.toVenda.
            return Transforma.toVenda(getJSon(getServico() + "venda/" + id_Venda));
    }
    public static double getPeso(){
            String jSon = getJSon(getServico() + "balanca");
            try {
                // Any text that is not a valid double, including the empty failure string, makes
                // parseDouble throw, so the weight falls back to 1.0, never 0.
                return Double.parseDouble(jSon);
            }catch (Exception ex){
                return 1.0;
            }
        }
    //</editor-fold>

    //<editor-fold desc="Update">
    public static void setAcessorioVenda(int idVenda, int idAcessorio){
        // Fire-and-forget update: the response is discarded, so the caller cannot tell if the
        // change was applied.
        getJSon(getServico() + "editarAcessorio/" + idVenda + "/" + idAcessorio);
    }
    public static void setCliente(int idCliente, String email){
        getJSon(getServico() + "editarCliente/" + idCliente + "/" + Uri.encode(email));
    }
    public static void setNotificacao(int idNotificacao, String status, String hora){
        // status and hora go into the path without encoding, so a value with '/' or spaces would
        // change the route.
        getJSon(getServico() + "setNotificacao/" + idNotificacao + "/" + status + "/" + hora);
    }
    public static void setClienteEnderecoVenda(int idVenda, int idCliente, int idEndereco){
        getJSon(getServico() + "vendaCliEnd/" + idVenda + "/" + idCliente + "/" + idEndereco);
    }
    public static void setStatusLigacao(int idLigacao, int status){
        getJSon(getServico() + "ligacaoStatus/" + idLigacao + "/" + status);
    }
    public static void setStatusPreparacao(List<Integer> statusPreparacao){
        // The ids travel as a JSON array through the Object overload, and the answer is ignored.
        getJSonPost(getServico() + "statusPreparacao", "ids_preparacao", statusPreparacao);
    }
    public static void setVendaFinalizando(int idVenda, boolean isFinalizando){
        getJSon(getServico() + "vendaFinalizando/" + idVenda + "/" + isFinalizando);
    }
    public static boolean setDescontoVenda(int idVenda, int idDesconto, boolean isPorcentagem, String valor, boolean isAplicar){
        // valor is inserted raw into the path, so it has to be text the service's route accepts,
        // such as 10.5.
        String jSon = getJSon(getServico() + "setDescontosVenda/" + idVenda + "/" + idDesconto + "/" + isPorcentagem + "/" + valor + "/" + isAplicar);
        // Success means the body is exactly "true" in any letter case. Empty or other text counts
        // as not applied.
        if(jSon.toLowerCase().equals("true"))
            return true;
        return false;
    }
    public static boolean setServicoVenda(int idVenda, int idServico, boolean isPorcentagem, String valor, boolean isAplicar){
        // Same scheme as setDescontoVenda: raw valor in the path, and true only for a
        // case-insensitive "true" answer.
        String jSon = getJSon(getServico() + "setServicosVenda/" + idVenda + "/" + idServico + "/" + isPorcentagem + "/" + valor + "/" + isAplicar);
        if(jSon.toLowerCase().equals("true"))
            return true;
        return false;
    }
    public static void enviaRecado(int idVenda, int idFuncionario, String recado, String nomeCliente, String nomeFuncionario){
        // An empty nomeCliente is replaced by one space before encoding, so the URL gets "%20"
        // rather than an empty segment between two slashes.
        getJSon(getServico() + "recado/" + idVenda + "/" + idFuncionario + "/" + Uri.encode(recado) + "/" + Uri.encode(nomeCliente.length() == 0 ? " " : nomeCliente) + "/" + Uri.encode(nomeFuncionario));
    }
    public static boolean transferirItem(int idVenda, int idItem, int idMesa, String nomeCliente, int idEntrega, String observacao ){
        // nomeCliente and observacao are encoded. The numeric ids and idEntrega go in as written,
        // and the result is true only for a "true" body.
        String jSon = getJSon(getServico() + "transferirItem/" + idVenda + "/" + idItem + "/" + idMesa + "/" + Uri.encode(nomeCliente) + "/" + idEntrega + "/" + Uri.encode(observacao));
        if(jSon.toLowerCase().equals("true"))
            return true;
        return false;
    }
    public static boolean removerItem(int idVenda, int idItem, String nomeCliente, int idEntrega, String observacao ){
        // Same route shape as transferirItem without the table id, with the same
        // true-only-for-"true" rule.
        String jSon = getJSon(getServico() + "removerItem/" + idVenda + "/" + idItem + "/" + Uri.encode(nomeCliente) + "/" + idEntrega + "/" + Uri.encode(observacao));
        if(jSon.toLowerCase().equals("true"))
            return true;
        return false;
    }
    public static int novoPedidoItem(int idVenda, int idProduto, int tamanho, double quantidade, boolean embalar, String observacao ){
        String jSon = getJSon(getServico() + "novoPedidoItem/" + idVenda + "/" + idProduto + "/" + tamanho + "/" + quantidade + "/" + embalar + "/" + Uri.encode(observacao));
        // The new item id comes from the body when Testes.isNumber accepts it. Otherwise,
        // including on failure, 0 is returned as "no item".
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static int novoPedidoItem(int idVenda, int idProduto, int tamanho, double quantidade){
        // Shorter route without the packaging flag and note. Quantity is written with Java's
        // double formatting, e.g. 1.0 for one unit.
        String jSon = getJSon(getServico() + "novoPedidoItem/" + idVenda + "/" + idProduto + "/" + tamanho + "/" + quantidade);
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static boolean inserirItens(Venda venda){
        // The Venda overload serialises the sale, and only a "true" answer in any letter case
        // counts as inserted.
        String jSon = getJSonPost(getServico() + "inserirItens", "venda", venda);
        if(jSon.toLowerCase().equals("true"))
            return true;
        return  false;
    }
    public static boolean insereTelefones(ArrayList<Telefone> telefones){
        // ArrayList<Telefone> does not match the EntradaSaida overload, so the Object overload
        // sends the list.
        String jSon = getJSonPost(getServico() + "insereTelefones", "telefones", telefones);
        if(jSon.toLowerCase().equals("true"))
            return true;
        return  false;
    }
    public static int inserePagamentos(PagamentoVenda pagamento){
        // The service's numeric answer, such as a payment id, is returned when Testes.isNumber
        // accepts it. Anything else gives 0.
        String jSon = getJSonPost(getServico() + "pagamento", "pagamento", pagamento);
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static void vinculaClienteEendereco(int idUser, int idEndereco){
        getJSon(getServico() + "vincularCliEnd/" + idUser + "/" + idEndereco);
    }
    public static int novoCliente(String nome){
        // The name is encoded into the path, and a numeric reply becomes the new client id, 0
        // otherwise.
        String jSon = getJSon(getServico() + "novoCliente/" + Uri.encode(nome));
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static int novoEndereco(int clienteID, String rua, String numero, String complemento, String referencia, Integer idBairro, double valor){
        // Text fields are encoded, but idBairro is appended directly, so a null Integer becomes
        // the literal text "null" in the path.
        String jSon = getJSon(getServico() + "novoEndereco/" + clienteID + "/" + Uri.encode(rua) + "/" + Uri.encode(numero) + "/" + Uri.encode(complemento) + "/" + Uri.encode(referencia) + "/" + idBairro + "/" + valor);
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static int novoTelefone(int clienteID, String telefone, String tipo){
        String jSon = getJSon(getServico() + "novoTelefone/" + clienteID+ "/" + Uri.encode(telefone)+ "/" + Uri.encode(tipo));
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static int novaComanda(int mesa, int idFuncionario, String tipoVenda, boolean individual, int entrega, int origem, int idQuantidade, boolean add ){
        // All eight values go into the path in this exact order, booleans as true/false. A numeric
        // reply is the new command id, and 0 means none.
        String jSon = getJSon(getServico() + "novaComanda/" + mesa + "/" + idFuncionario + "/" + tipoVenda + "/" + individual + "/" + entrega + "/" + origem + "/" + idQuantidade + "/" + add);
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static int novaVenda(int idFuncionario, int deliveryId, int status){
        String jSon = getJSon(getServico() + "novaVenda/" + idFuncionario + "/" + deliveryId + "/" + status );
        // Quotes are removed first so that a JSON-quoted number such as "57" still passes the
        // numeric test and parses.
        jSon = jSon.replace("\"", "");
        if(Testes.isNumber(jSon))
            return Integer.parseInt(jSon);
        return 0;
    }
    public static void imprimirComanda(Comanda comanda){
        // Sends the command for printing and ignores the response.
        getJSonPost(getServico() + "imprimirComanda", "comanda", comanda);
    }
    public static String[] imprimirComandatela(Comanda comanda){
        // Same payload as imprimirComanda. The text the service sends back is split into lines by
        // Transforma.toComanda.
        return Transforma.toComanda(getJSonPost(getServico() + "imprimirComandaTela", "comanda", comanda));
    }
    public static void getChamada(com.bratedex.tchef.titanchef.Protocolos.Enviar.Ligacao ligacao){
        // The fully qualified protocol Ligacao is used because the Objetos.Ligacao import already
        // takes the short name. It is posted through the Object overload.
        getJSonPost(getServico() + "chamada", "ligacao", ligacao);
    }
    public static String retornaScriptInsertItens(ArrayList<IdentificadoresItem> itens, int idVenda){
        // The result looks like "select insereListaItens(row(array[...], 42)::VENDA) AS ID", one
        // PostgreSQL call taking the whole sale as a composite value.
        return "select insereListaItens("+ returnVenda(itens, idVenda) +") AS ID";
    }
    //</editor-fold>

    //<editor-fold desc="Tratamento Banco">
    private static String returnVenda(ArrayList<IdentificadoresItem> itens, int idVenda){
        // Wraps the item array and the sale id in a row cast to VENDA, so the field order must
        // match that database type.
        return "row("+ returnItem(itens) + ", " + idVenda+  ")::VENDA";
    }
    private static String returnItem(ArrayList<IdentificadoresItem> itens){
        // Each item is appended as "row(...)::ITEM ," and the last comma is cut after the loop, so
        // at least one item is expected.
        String r = "array[";
        int i = 0;
        double valorAdicional = 0;
        for(i = 0; i < itens.size(); i++){
            // Reset on each pass so a packaging charge applies only to items whose own Embalar
            // flag is set.
            valorAdicional = 0;
            if(itens.get(i).Embalar)
                valorAdicional = itens.get(i).Valor_Embalagem;
            // Both null and 0 are written as SQL null, so 0 never reaches the database as a
            // flavour id.
            String sabor = itens.get(i).Id_Sabor == null || itens.get(i).Id_Sabor == 0 ? "null" : itens.get(i).Id_Sabor.toString();
            // Example: valor 20.0 with Embalar true and Valor_Embalagem 1.5 writes 21.5 as the
            // first field. Only the first entry of ingredientes is passed on, and the current
            // user's bandeira and a closing false are added to every item.
            r = r + "row("+(itens.get(i).valor + valorAdicional)+","+itens.get(i).Imprimir+","+ returnIPT(itens.get(i).IdsProdutosTamanho, itens.get(i).porcentagensItens, itens.get(i).descricaoSub, itens.get(i).ingredientes.get(0).ingredientes)+","+
                    returnEntrega(itens.get(i).quantidade, itens.get(i).Embalar, itens.get(i).Observacao)+", "+ LoginActivity.id_Bandeira +", " + sabor + ", " + returnExtras(itens.get(i).extras) + ", false)::ITEM ,";
        }
        // Drops the final character, the trailing comma from the last row, before closing the
        // array.
        r = r.substring(0, r.length()-1);
        r = r + "]";
        return r;
    }
    /**
     * porcentagens and subs are read at the same index as iPTIntens, so both must be at least as
     * long as it.
     */
    private static String returnIPT(Integer[] iPTIntens, Double[] porcentagens, String[] subs, List<SuperIngrediente> ingredientes){
        String r = "array[";
        int i = 0;
        for(i = 0; i < iPTIntens.length; i++){
            // Each size row gets the same ingredient array from returnIPTI, and its description is
            // quoted after escaping.
            r = r + "row("+iPTIntens[i]+","+porcentagens[i]+","+ returnIPTI(ingredientes) +",'"+escaparSql(subs[i])+"')::IPT ,";
        }
        r = r.substring(0, r.length()-1);
        r = r + "]";
        return r;
    }
    private static String returnIPTI(List<SuperIngrediente> iptis){
        // An empty ingredient list becomes SQL null instead of an empty array literal.
        if(iptis.size() == 0)
            return "null";
        String r = "array[";
        for(int i = 0; i < iptis.size(); i++){
            // Ingredient id, quantity, com_sem and modificado come from each entry, followed by
            // the fixed values 0, true, true.
            r = r + "row("+ iptis.get(i).ipti.id_ingrediente + ", " + iptis.get(i).ipti.quantidade + ", " + iptis.get(i).ipti.com_sem + ","+ iptis.get(i).ipti.modificado +",0,true,true)::IPTI ,";
        }
        r = r.substring(0, r.length()-1);
        r = r + "]";
        return r;
    }
    private static String returnExtras(List<Extra> extras){
        // A null or empty list both give SQL null, so items with no extras need no array.
        if(extras == null || extras.size() == 0)
            return "null";
        String r = "array[";
        for(int i = 0; i < extras.size(); i++){
            // Every extra is written with quantity 1, value first and id last.
            r = r + "row("+ extras.get(i).valor + ", 1, " + extras.get(i).id_extra + ")::EXTRA ,";
        }
        r = r.substring(0, r.length()-1);
        r = r + "]";
        return r;
    }
    private static String returnEntrega(double quantidade, boolean entregue, String observacao){
        // The employee id comes from the logged-in LoginActivity.fun, and the boolean passed in is
        // what the caller gives as the item's Embalar flag. Only observacao is quoted and escaped.
        return "row("+LoginActivity.fun.id_Funcionario+", "+quantidade+", '"+escaparSql(observacao)+"',"+entregue+")::ENTREGA";
    }
    // Duplica aspas simples para uso seguro dentro de literais SQL
    private static String escaparSql(String texto){
        // Example: pão d'água becomes pão d''água. A null input returns null, which string
        // concatenation then writes as the text null.
        return texto == null ? null : texto.replace("'", "''");
    }
    //</editor-fold>
}
