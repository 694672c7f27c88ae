/*
 * carregar builds the whole in-memory state in one Gson pass over dados.json, taken first as a
 * classpath resource beside this class and otherwise from a path that resolves only when the
 * working directory is the project root. The nested classes give the JSON shape of clients, sales
 * with their items and deliveries, kitchen preparations, print jobs and cancellations, which refer
 * to one another by integer ids such as id_venda and id_entrega. Dados has an implicit no-argument
 * constructor, so Gson runs its field initializers and a list the file leaves out starts empty,
 * not null. Any IOException, a missing file included, is rethrown unchecked.
 */
package servidor;

import com.bratedex.tchef.titanchef.Objetos.Acessorio;
import com.bratedex.tchef.titanchef.Objetos.Bairro;
import com.bratedex.tchef.titanchef.Objetos.Bandeira;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Desconto;
import com.bratedex.tchef.titanchef.Objetos.Endereco;
import com.bratedex.tchef.titanchef.Objetos.EntradaSaida;
import com.bratedex.tchef.titanchef.Objetos.FormaPagamento;
import com.bratedex.tchef.titanchef.Objetos.Funcionario;
import com.bratedex.tchef.titanchef.Objetos.Imagem;
import com.bratedex.tchef.titanchef.Objetos.Impressora;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.Ligacao;
import com.bratedex.tchef.titanchef.Objetos.Marcador;
import com.bratedex.tchef.titanchef.Objetos.Mesa;
import com.bratedex.tchef.titanchef.Objetos.Notificacao;
import com.bratedex.tchef.titanchef.Objetos.Parametros;
import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.Telefone;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.Objetos.VendaMarcador;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.ItemVendaModel;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

/**
 * The stand-in server's whole state, loaded from dados.json and kept in memory. Public so tests
 * can read and change it.
 */
public class Dados {
    public String versao;
    public double peso_balanca;
    public int versao_cardapio;
    public Parametros parametros;
    public List<Bandeira> bandeiras = new ArrayList<>();
    public List<Impressora> impressoras = new ArrayList<>();
    public List<Usuario> usuarios = new ArrayList<>();
    public List<Funcionario> funcionarios = new ArrayList<>();
    public List<Mesa> mesas = new ArrayList<>();
    public List<Cardapio> cardapios = new ArrayList<>();
    public List<FormaPagamento> formasPagamento = new ArrayList<>();
    public List<Servico> servicos = new ArrayList<>();
    public List<Desconto> descontos = new ArrayList<>();
    public List<Bairro> bairros = new ArrayList<>();
    public List<Marcador> marcadores = new ArrayList<>();
    public List<Acessorio> acessorios = new ArrayList<>();
    public List<ClienteDados> clientes = new ArrayList<>();
    public List<Telefone> telefones = new ArrayList<>();
    public List<Endereco> enderecos = new ArrayList<>();
    public List<Ingrediente> insumos = new ArrayList<>();
    public List<Imagem> imagens = new ArrayList<>();
    public List<VendaDados> vendas = new ArrayList<>();
    public List<Ligacao> ligacoes = new ArrayList<>();
    public List<Notificacao> notificacoes = new ArrayList<>();
    // Filled while running
    public List<PreparacaoDados> preparacoes = new ArrayList<>();
    public List<Impressao> impressoes = new ArrayList<>();
    public List<EntradaSaida> movimentosEstoque = new ArrayList<>();
    public List<Cancelamento> cancelamentos = new ArrayList<>();
    /** Menu version each terminal IP last fetched through cardapio2. */
    public Map<String, Integer> cardapioPorIp = new HashMap<>();

    public static class ClienteDados {
        public int id;
        public String nome;
        public List<Integer> ids_enderecos = new ArrayList<>();
    }

    /** A sale: status 1 open, 2 closed. tipo_venda MESA or COMANDA. */
    public static class VendaDados {
        public int id_Venda;
        public int status = 1;
        public String tipo_venda;
        public int numero_contador;
        public String descricao;
        public int id_Funcionario;
        public String funcionario;
        public int id_Cliente;
        public int id_Endereco;
        public int id_Telefone;
        public int id_acessorio;
        public String acessorio = "";
        public String data_abertura;
        public String data_encerramento;
        public boolean embalar;
        public boolean finalizando;
        public boolean vincularServicos;
        public double valor_pago;
        public double troco;
        public List<Integer> mesas = new ArrayList<>();
        public List<ItemDados> itens = new ArrayList<>();
        public List<VendaServico> servicos = new ArrayList<>();
        public List<VendaDesconto> descontos = new ArrayList<>();
        public List<VendaMarcador> marcadores = new ArrayList<>();
        public List<FormaPagamento> pagamentos = new ArrayList<>();
        public List<String> chaves = new ArrayList<>();
    }

    /** An item as the app sends it, plus its deliveries (each order of it). */
    public static class ItemDados extends ItemVendaModel {
        public List<EntregaDados> entregas = new ArrayList<>();
    }

    public static class EntregaDados {
        public int id_entrega;
        public double quantidade;
        public String observacao = "";
        public boolean embalar;
        public int id_funcionario;
        public String data;
    }

    /** One unit of a delivery in the kitchen: status 1 waiting, 3 ready, 4 cancelled. */
    public static class PreparacaoDados {
        public int id_preparacao;
        public int id_venda;
        public int id_item;
        public int id_entrega;
        public int id_impressora;
        public int id_status_preparacao = 1;
        public long inicio;
    }

    /** Work queued for a printer: CONTA (bill) or RECADO (message). */
    public static class Impressao {
        public int id_impressora;
        public String tipo;
        public int id_venda;
        public String funcionario;
        public String ip;
        public List<String> linhas = new ArrayList<>();
    }

    public static class Cancelamento {
        public int id_venda;
        public int id_item;
        public double quantidade;
        public int id_funcionario;
        public String descricao;
    }

    public static Dados carregar() {
        try {
            InputStream in = Dados.class.getResourceAsStream("dados.json");
            if (in == null)
                in = new FileInputStream("stubs/server/servidor/dados.json");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(r, Dados.class);
            }
        } catch (IOException e) {
            throw new RuntimeException("dados.json: " + e.getMessage(), e);
        }
    }
}
