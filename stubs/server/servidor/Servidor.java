package servidor;

import com.bratedex.tchef.titanchef.Objetos.AlterarAcessorios;
import com.bratedex.tchef.titanchef.Objetos.Bairro;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Cliente;
import com.bratedex.tchef.titanchef.Objetos.Comanda;
import com.bratedex.tchef.titanchef.Objetos.Desconto;
import com.bratedex.tchef.titanchef.Objetos.Endereco;
import com.bratedex.tchef.titanchef.Objetos.EntradaSaida;
import com.bratedex.tchef.titanchef.Objetos.Evolucao;
import com.bratedex.tchef.titanchef.Objetos.Extra;
import com.bratedex.tchef.titanchef.Objetos.FormaPagamento;
import com.bratedex.tchef.titanchef.Objetos.Funcionario;
import com.bratedex.tchef.titanchef.Objetos.GrupoPreparacao;
import com.bratedex.tchef.titanchef.Objetos.Imagem;
import com.bratedex.tchef.titanchef.Objetos.Ingrediente;
import com.bratedex.tchef.titanchef.Objetos.ItemProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Ligacao;
import com.bratedex.tchef.titanchef.Objetos.Marcador;
import com.bratedex.tchef.titanchef.Objetos.Mesa;
import com.bratedex.tchef.titanchef.Objetos.Notificacao;
import com.bratedex.tchef.titanchef.Objetos.PagamentoVenda;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.IPT;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.IPTI;
import com.bratedex.tchef.titanchef.Objetos.Pedidos.ItemVendaModel;
import com.bratedex.tchef.titanchef.Objetos.Preparacao;
import com.bratedex.tchef.titanchef.Objetos.Produto;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanho;
import com.bratedex.tchef.titanchef.Objetos.ProdutoTamanhoIngrediente;
import com.bratedex.tchef.titanchef.Objetos.Produtos_Consumidos;
import com.bratedex.tchef.titanchef.Objetos.Servico;
import com.bratedex.tchef.titanchef.Objetos.Telefone;
import com.bratedex.tchef.titanchef.Objetos.Usuario;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.Objetos.VendaDesconto;
import com.bratedex.tchef.titanchef.Objetos.VendaMarcador;
import com.bratedex.tchef.titanchef.Objetos.VendaMesa;
import com.bratedex.tchef.titanchef.Objetos.VendaServico;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import servidor.Dados.ClienteDados;
import servidor.Dados.EntregaDados;
import servidor.Dados.Impressao;
import servidor.Dados.ItemDados;
import servidor.Dados.PreparacaoDados;
import servidor.Dados.VendaDados;

/*
 * Stands in for the restaurant's server, which is not part of this project: the "Servico.svc"
 * HTTP/JSON service the app calls through ConexaoExterna/ConexaoNew.java, with the paths and
 * replies its callers use. It keeps a restaurant in memory, loaded from dados.json, and
 * does the work each call asks for. EnviaXml sends the XML messages this server pushes to the app.
 */
public class Servidor {

    private static final String PREFIXO = "/Servico.svc/";
    private static final List<String> POSTS = Arrays.asList("inserirItens", "alterarAcessorios", "pagamento",
            "imprimirComanda", "imprimirComandaTela", "inserirMarcadores", "alterarestoque", "obterPreparacoes",
            "statusPreparacao", "chamada", "insereTelefones");

    /** The whole state; tests may read and change it (under synchronized (servidor) while it runs). */
    public final Dados dados;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private Servidor(Dados dados, HttpServer http) {
        this.dados = dados;
        this.http = http;
        for (VendaDados v : dados.vendas)
            if (v.status == 1)
                for (ItemDados it : v.itens)
                    for (EntregaDados e : it.entregas)
                        novasPreparacoes(v, it, e);
    }

    public static Servidor iniciar(int porta) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(porta), 0);
            Servidor s = new Servidor(Dados.carregar(), http);
            http.createContext(PREFIXO, s::atender);
            http.setExecutor(s.executor);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int porta() {
        return http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        Servidor s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 777);
        System.out.println("Servidor em http://127.0.0.1:" + s.porta() + PREFIXO);
    }

    private void atender(HttpExchange ex) throws IOException {
        String caminho = ex.getRequestURI().getRawPath().substring(PREFIXO.length());
        while (caminho.startsWith("/"))
            caminho = caminho.substring(1);
        String[] p = caminho.split("/", -1);
        for (int i = 0; i < p.length; i++)
            p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), "UTF-8");
        String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int codigo = 200;
        String resposta;
        try {
            resposta = POSTS.contains(p[0]) == "POST".equals(ex.getRequestMethod()) ? responder(p, corpo) : null;
            if (resposta == null) {
                codigo = 404;
                resposta = "";
            }
        } catch (RuntimeException e) {
            codigo = 500;
            resposta = String.valueOf(e);
        }
        byte[] b = resposta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** The reply to one call, or null when the path is unknown. */
    synchronized String responder(String[] p, String corpo) {
        VendaDados v;
        ItemDados it;
        switch (p[0]) {
            // Connection and login
            case "teste":
                return dados.versao;
            case "parametros":
                return json(dados.parametros);
            case "login":
                for (Usuario u : dados.usuarios)
                    if (u.login.equals(p[1]) && u.senha.equals(p[2]) && !Boolean.FALSE.equals(u.ativo))
                        return json(u);
                return json(new Usuario());
            case "usuario":
                for (Usuario u : dados.usuarios)
                    if (u.id_usuario == i(p[1]))
                        return json(u);
                return json(new Usuario());
            case "funcionario":
                Funcionario f = funcionario(i(p[1]));
                return json(f != null ? f : new Funcionario());
            case "bandeiras":
                return json(dados.bandeiras);
            case "impressoras":
                return json(dados.impressoras);
            case "clientes":
                List<Cliente> clientes = new ArrayList<>();
                for (ClienteDados c : dados.clientes)
                    if (p.length < 2 || clienteCombina(c, p[1]))
                        clientes.add(paraCliente(c));
                return json(clientes);
            case "infoconexao":
                Integer versao = dados.cardapioPorIp.get(p[1]);
                return String.valueOf(versao == null || versao != dados.versao_cardapio);

            // Sales
            case "vendas":
                return json(vendas(i(p[1]), p[2]));
            case "venda":
                v = venda(i(p[1]));
                return json(v == null ? new Venda() : paraVenda(v, v.mesas.isEmpty() ? 0 : v.mesas.get(0)));
            case "vendaMesa":
                List<VendaMesa> vms = new ArrayList<>();
                for (VendaDados x : dados.vendas)
                    if (x.status == 1 && x.mesas.contains(i(p[1]))) {
                        VendaMesa vm = new VendaMesa();
                        vm.id_Venda = x.id_Venda;
                        vm.id_Mesa = i(p[1]);
                        vms.add(vm);
                    }
                return json(vms);
            case "mesas":
                List<Mesa> mesas = new ArrayList<>();
                for (Mesa m : dados.mesas)
                    if (i(p[1]) != 1 && i(p[1]) != 2 || (vendaDaMesa(m.IdMesa) == null) == (i(p[1]) == 1))
                        mesas.add(m);
                return json(mesas);
            case "mesasVenda":
                v = venda(i(p[1]));
                List<Mesa> daVenda = new ArrayList<>();
                if (v != null)
                    for (int id : v.mesas)
                        daVenda.add(mesa(id));
                return json(daVenda);
            case "novaComanda":
                return String.valueOf(novaComanda(p));
            case "novaVenda":
                return String.valueOf(novaVenda(i(p[2]), i(p[3])));
            case "inserirItens":
                return String.valueOf(inserirItens(gson.fromJson(corpo, Venda.class)));
            case "vendaFinalizando":
                v = venda(i(p[1]));
                if (v == null)
                    return "false";
                v.finalizando = b(p[2]);
                return "true";
            case "editarAcessorio":
                v = venda(i(p[1]));
                if (v == null)
                    return "false";
                v.id_acessorio = i(p[2]);
                v.acessorio = "";
                for (com.bratedex.tchef.titanchef.Objetos.Acessorio a : dados.acessorios)
                    if (a.id_acessorio == v.id_acessorio)
                        v.acessorio = a.descricao;
                return "true";
            case "alterarAcessorios":
                return String.valueOf(alterarMesas(gson.fromJson(corpo, AlterarAcessorios.class)));
            case "consumo":
                v = venda(i(p[1]));
                List<Produtos_Consumidos> consumo = new ArrayList<>();
                if (v != null)
                    for (ItemDados x : v.itens)
                        for (EntregaDados e : x.entregas)
                            consumo.addAll(linhasConsumo(x, e));
                return json(consumo);
            case "extras":
                it = item(venda(i(p[2])), i(p[1]));
                List<Extra> extras = new ArrayList<>();
                if (it != null && it.extras != null)
                    for (com.bratedex.tchef.titanchef.Objetos.Pedidos.Extra e : it.extras) {
                        Extra x = new Extra();
                        x.id_extra = e.id_extra;
                        x.descricao = e.descricao;
                        x.valor = e.valor_extra;
                        x.selecionado = true;
                        x.id_produto_tamanho = it.ptis.isEmpty() ? 0 : it.ptis.get(0).id_produto_tamanho;
                        extras.add(x);
                    }
                return json(extras);
            case "comsem":
                return json(comSem(item(venda(i(p[1])), i(p[2])), i(p[3])));
            case "novoPedidoItem":
                v = venda(i(p[1]));
                it = item(v, i(p[2]));
                double qtd = d(p[4]);
                if (it == null || v.status != 1 || qtd <= 0)
                    return "0";
                return String.valueOf(novaEntrega(v, it, qtd, p.length > 6 ? p[6] : "", p.length > 5 && b(p[5]), i(p[3])).id_entrega);
            case "transferirItem":
                return String.valueOf(transferir(venda(i(p[1])), i(p[2]), d(p[4]), venda(i(p[5])), p[6]));
            case "removerItem":
                v = venda(i(p[1]));
                it = item(v, i(p[2]));
                double remover = d(p[3]);
                if (it == null || v.status != 1 || remover <= 0 || remover > quantidade(it) + 0.0001)
                    return "false";
                reduzir(v, it, remover, null, null, null);
                Dados.Cancelamento c = new Dados.Cancelamento();
                c.id_venda = v.id_Venda;
                c.id_item = it.id_item;
                c.quantidade = remover;
                c.id_funcionario = i(p[4]);
                c.descricao = p[5];
                dados.cancelamentos.add(c);
                return "true";
            case "getQuantidadePedido":
                v = venda(i(p[1]));
                double pedido = 0;
                if (v != null)
                    for (ItemDados x : v.itens)
                        for (IPT ipt : x.ptis)
                            if (ipt.id_produto_tamanho == i(p[2])) {
                                pedido += quantidade(x);
                                break;
                            }
                return numero(pedido);
            case "servicos":
                return json(dados.servicos);
            case "getDescontos":
                return json(dados.descontos);
            case "getServicosVenda":
                v = venda(i(p[1]));
                return json(v == null ? new ArrayList<>() : v.servicos);
            case "getDescontosVenda":
                v = venda(i(p[1]));
                return json(v == null ? new ArrayList<>() : v.descontos);
            case "setServicosVenda":
            case "setDescontosVenda":
                v = venda(i(p[1]));
                if (v == null || v.status != 1)
                    return "false";
                aplicar(v, p[0].equals("setServicosVenda"), i(p[2]), b(p[3]), d(p[4]), b(p[5]));
                return "true";
            case "formasPagamento":
                return json(dados.formasPagamento);
            case "pagamento":
                return String.valueOf(pagar(gson.fromJson(corpo, PagamentoVenda.class)));
            case "imprimirComanda":
                Comanda comanda = gson.fromJson(corpo, Comanda.class);
                v = venda(comanda.id_Venda == null ? 0 : comanda.id_Venda);
                if (v == null)
                    return "false";
                Impressao conta = novaImpressao(comanda.id_Impressora == null ? 0 : comanda.id_Impressora, "CONTA", v.id_Venda, comanda.funcionario, comanda.ip);
                conta.linhas.addAll(conta(v, comanda));
                return "true";
            case "imprimirComandaTela":
                Comanda tela = gson.fromJson(corpo, Comanda.class);
                v = venda(tela.id_Venda == null ? 0 : tela.id_Venda);
                return json(v == null ? new ArrayList<String>() : conta(v, tela));
            case "recado":
                v = venda(i(p[1]));
                Impressao recado = novaImpressao(i(p[2]), "RECADO", i(p[1]), p[5], null);
                recado.linhas.add("RECADO - " + p[3]);
                if (v != null)
                    recado.linhas.add(descricaoVenda(v));
                recado.linhas.add(p[4]);
                recado.linhas.add("Por: " + p[5] + " " + agora());
                return "true";
            case "acessorios":
                return json(dados.acessorios);
            case "marcadores":
                return json(dados.marcadores);
            case "inserirMarcadores":
                for (Marcador m : gson.fromJson(corpo, Marcador[].class)) {
                    v = venda(m.id_venda);
                    if (v == null)
                        continue;
                    v.marcadores.removeIf(x -> x.id_marcador == m.id_marcador);
                    if (m.selecionado) {
                        VendaMarcador vm = new VendaMarcador();
                        vm.id_venda = m.id_venda;
                        vm.id_marcador = m.id_marcador;
                        vm.descricao = m.descricao;
                        vm.cor = m.cor;
                        v.marcadores.add(vm);
                    }
                }
                return "true";
            case "getNotificacao":
                List<Notificacao> notificacoes = new ArrayList<>();
                for (Notificacao n : dados.notificacoes)
                    if (!n.notificado && (n.id_funcionario == null || n.id_funcionario.equals("0") || n.id_funcionario.equals(p[1]))
                            && (n.ip == null || n.ip.isEmpty() || n.ip.equals(p[2])))
                        notificacoes.add(n);
                return json(notificacoes);
            case "setNotificacao":
                for (Notificacao n : dados.notificacoes)
                    if (n.id != null && n.id.equals(p[3]))
                        n.notificado = true;
                return "true";

            // Menu, stock, kitchen
            case "cardapio":
            case "cardapio2":
                if (p[0].equals("cardapio2"))
                    dados.cardapioPorIp.put(p[3], dados.versao_cardapio);
                return cardapio(i(p[1]), b(p[2]));
            case "imagem":
                for (Imagem im : dados.imagens)
                    if (im.id_imagem == i(p[1]))
                        return json(im);
                return json(new Imagem());
            case "balanca":
                return numero(dados.peso_balanca);
            case "impressorap":
                ProdutoTamanho pt = produtoTamanho(i(p[1]));
                return json(pt == null || pt.id_impressora == null ? new ArrayList<>() : pt.id_impressora);
            case "insumos":
                return json(dados.insumos);
            case "alterarestoque":
                for (EntradaSaida es : gson.fromJson(corpo, EntradaSaida[].class)) {
                    for (Ingrediente ing : dados.insumos)
                        if (ing.id_ingrediente == es.id_ingrediente)
                            ing.estoque = arred(ing.estoque + es.entrada - es.saida);
                    dados.movimentosEstoque.add(es);
                }
                return "true";
            case "obterPreparacoes":
                return json(preparacoes(Arrays.asList(gson.fromJson(corpo, Integer[].class))));
            case "statusPreparacao":
                Integer[] ids = gson.fromJson(corpo, Integer[].class);
                for (int k = 0; k < ids.length - 1; k++)
                    for (PreparacaoDados pr : dados.preparacoes)
                        if (pr.id_preparacao == ids[k])
                            pr.id_status_preparacao = ids[ids.length - 1];
                return "true";

            // Clients, calls, contacts
            case "novoCliente":
                ClienteDados novo = new ClienteDados();
                novo.id = 1;
                for (ClienteDados x : dados.clientes)
                    novo.id = Math.max(novo.id, x.id + 1);
                novo.nome = p[1];
                dados.clientes.add(novo);
                return String.valueOf(novo.id);
            case "novoTelefone":
                if (cliente(i(p[1])) == null)
                    return "0";
                return String.valueOf(novoTelefone(i(p[1]), p[2], p[3]).id_telefone);
            case "novoEndereco":
                Endereco e = new Endereco();
                e.id_endereco = 1;
                for (Endereco x : dados.enderecos)
                    e.id_endereco = Math.max(e.id_endereco, x.id_endereco + 1);
                e.id_bairro = i(p[1]);
                for (Bairro ba : dados.bairros)
                    if (ba.id_bairro == e.id_bairro)
                        e.bairro = ba.nome;
                e.rua = p[2];
                e.numero = p[3].equals("_") ? "" : p[3];
                e.referencia = p[4].equals("_") ? "" : p[4];
                e.complemento = p[5].equals("_") ? "" : p[5];
                e.id_servico = p[6].equals("null") || i(p[6]) == 0 ? null : i(p[6]);
                e.valorServico = d(p[7]);
                dados.enderecos.add(e);
                return String.valueOf(e.id_endereco);
            case "vincularCliEnd":
                ClienteDados cv = cliente(i(p[1]));
                if (cv == null || endereco(i(p[2])) == null)
                    return "false";
                if (!cv.ids_enderecos.contains(i(p[2])))
                    cv.ids_enderecos.add(i(p[2]));
                return "true";
            case "vendaCliEnd":
                v = venda(i(p[1]));
                if (v == null)
                    return "false";
                v.id_Cliente = i(p[2]);
                v.id_Endereco = i(p[3]);
                Endereco en = endereco(v.id_Endereco);
                if (en != null && en.id_servico != null && en.valorServico > 0)
                    aplicar(v, true, en.id_servico, false, en.valorServico, true);
                return "true";
            case "editarCliente":
                ClienteDados ce = cliente(i(p[1]));
                if (ce == null)
                    return "false";
                ce.nome = p[2];
                return "true";
            case "bairros":
                return json(dados.bairros);
            case "ligacoes":
                List<Ligacao> ligacoes = new ArrayList<>();
                for (Ligacao l : dados.ligacoes)
                    if (l.id_status_ligacao < 3)
                        ligacoes.add(l);
                return json(ligacoes);
            case "ligacaoStatus":
                for (Ligacao l : dados.ligacoes)
                    if (l.codigo_notificacao == i(p[1]))
                        l.id_status_ligacao = i(p[2]);
                return "true";
            case "chamada":
                com.bratedex.tchef.titanchef.Protocolos.Enviar.Ligacao ch = gson.fromJson(corpo, com.bratedex.tchef.titanchef.Protocolos.Enviar.Ligacao.class);
                Ligacao l = new Ligacao();
                l.id_ligacao = dados.ligacoes.size() + 1;
                l.codigo_notificacao = ch.codigo_notificacao;
                l.numero = ch.numero;
                l.id_status_ligacao = 1;
                ClienteDados cl = ch.id_cliente != 0 ? cliente(ch.id_cliente) : clientePorTelefone(ch.numero);
                l.id_cliente = cl == null ? 0 : cl.id;
                l.cliente = cl == null ? null : paraCliente(cl);
                l.nome = cl != null ? cl.nome : ch.nome;
                Funcionario atendente = funcionario(ch.id_funcionario);
                l.funcionario = atendente == null ? "" : atendente.nome;
                l.horario = new SimpleDateFormat("HH:mm").format(new Date());
                dados.ligacoes.add(l);
                return "true";
            case "ClienteNotificacao":
                for (Ligacao x : dados.ligacoes)
                    if (x.codigo_notificacao == i(p[1])) {
                        ClienteDados cx = x.id_cliente != 0 ? cliente(x.id_cliente) : clientePorTelefone(x.numero);
                        if (cx != null)
                            return json(paraCliente(cx));
                        Cliente desconhecido = new Cliente();
                        desconhecido.nome = x.nome;
                        desconhecido.telefone = x.numero;
                        return json(desconhecido);
                    }
                return json(new Cliente());
            case "getTelefones":
                return json(dados.telefones);
            case "insereTelefones":
                for (Telefone t : gson.fromJson(corpo, Telefone[].class)) {
                    if (t.telefone == null || clientePorTelefone(t.telefone) != null)
                        continue;
                    ClienteDados nc = new ClienteDados();
                    nc.id = 1;
                    for (ClienteDados x : dados.clientes)
                        nc.id = Math.max(nc.id, x.id + 1);
                    nc.nome = t.descricao;
                    dados.clientes.add(nc);
                    novoTelefone(nc.id, t.telefone, t.descricao);
                }
                return "true";
        }
        return null;
    }

    // ---- Sales ----

    private List<Venda> vendas(int status, String tipo) {
        List<Venda> r = new ArrayList<>();
        for (VendaDados v : dados.vendas) {
            if (v.status != status || (status == 1 || !tipo.equals("HISTORICO")) && !v.tipo_venda.equals(tipo))
                continue;
            if (status == 1 && v.tipo_venda.equals("MESA"))
                for (int m : v.mesas)
                    r.add(paraVenda(v, m));
            else
                r.add(paraVenda(v, v.mesas.isEmpty() ? 0 : v.mesas.get(0)));
        }
        return r;
    }

    private Venda paraVenda(VendaDados v, int idMesa) {
        Venda r = new Venda();
        r.id_Venda = v.id_Venda;
        r.id_Cliente = v.id_Cliente;
        r.id_Funcionario = v.id_Funcionario;
        r.id_Mesa = idMesa;
        r.id_Endereco = v.id_Endereco;
        r.id_Telefone = v.id_Telefone;
        Mesa m = mesa(idMesa);
        r.descricaoMesa = m == null ? "" : m.Descricao;
        r.id_imagem_ambiente = m == null ? 0 : m.IdImagem;
        r.numero_contador = v.numero_contador;
        double itens = 0;
        for (ItemDados it : v.itens)
            itens += quantidade(it);
        r.quantidade_itens = (int) Math.ceil(itens);
        r.valor_total = total(v);
        r.valor_pago = v.valor_pago;
        r.data_abertura = v.data_abertura;
        r.data_encerramento = v.data_encerramento;
        r.descricao = v.descricao;
        r.tipo_venda = v.tipo_venda;
        r.funcionario = v.funcionario;
        r.acessorio = v.acessorio;
        r.embalar = v.embalar;
        r.finalizando = v.finalizando;
        r.vincularServicos = v.vincularServicos;
        ClienteDados c = cliente(v.id_Cliente);
        r.cliente = c == null ? null : paraCliente(c);
        r.endereco = endereco(v.id_Endereco);
        r.marcadores = new ArrayList<>(v.marcadores);
        return r;
    }

    private int novaComanda(String[] p) {
        Funcionario f = funcionario(i(p[2]));
        if (f == null)
            return 0;
        VendaDados v = novaVendaDados("COMANDA", f);
        for (VendaDados x : dados.vendas)
            if (x.tipo_venda.equals("COMANDA"))
                v.numero_contador = Math.max(v.numero_contador, x.numero_contador + 1);
        v.descricao = p[3];
        v.vincularServicos = b(p[4]);
        v.id_Cliente = i(p[5]);
        v.id_Endereco = i(p[6]);
        v.id_Telefone = i(p[7]);
        v.embalar = p.length > 8 && b(p[8]);
        if (v.vincularServicos && dados.parametros.id_Servico_Default != null)
            servicoPadrao(v);
        dados.vendas.add(v);
        return v.id_Venda;
    }

    private int novaVenda(int idFuncionario, int idMesa) {
        Funcionario f = funcionario(idFuncionario);
        Mesa m = mesa(idMesa);
        if (f == null || m == null || vendaDaMesa(idMesa) != null)
            return 0;
        VendaDados v = novaVendaDados("MESA", f);
        v.descricao = m.Descricao + " " + idMesa;
        v.mesas.add(idMesa);
        v.vincularServicos = true;
        if (dados.parametros.id_Servico_Default != null)
            servicoPadrao(v);
        dados.vendas.add(v);
        return v.id_Venda;
    }

    private VendaDados novaVendaDados(String tipo, Funcionario f) {
        VendaDados v = new VendaDados();
        v.id_Venda = 1;
        for (VendaDados x : dados.vendas)
            v.id_Venda = Math.max(v.id_Venda, x.id_Venda + 1);
        v.tipo_venda = tipo;
        v.id_Funcionario = f.id_Funcionario;
        v.funcionario = f.nome;
        v.data_abertura = agora();
        return v;
    }

    private void servicoPadrao(VendaDados v) {
        for (Servico s : dados.servicos)
            if (s.id_servico == dados.parametros.id_Servico_Default)
                aplicar(v, true, s.id_servico, s.ispct, s.valor, true);
    }

    private boolean inserirItens(Venda pedido) {
        VendaDados v = venda(pedido.id_Venda);
        if (v == null || v.status != 1 || pedido.itensParaInserir == null)
            return false;
        // The same insertion key is a resend of items already saved
        if (pedido.chaveDeInsercao != null && v.chaves.contains(pedido.chaveDeInsercao))
            return true;
        for (ItemVendaModel m : pedido.itensParaInserir) {
            ItemDados it = gson.fromJson(gson.toJson(m), ItemDados.class);
            it.id_item = proximoItem();
            it.entrega = null;
            if (it.ptis == null)
                it.ptis = new ArrayList<>();
            v.itens.add(it);
            if (m.entrega != null)
                novaEntrega(v, it, m.entrega.quantidade, m.entrega.observacao, m.entrega.embalar, m.entrega.id_funcionario);
            else
                novaEntrega(v, it, 1, "", false, v.id_Funcionario);
        }
        if (pedido.chaveDeInsercao != null)
            v.chaves.add(pedido.chaveDeInsercao);
        return true;
    }

    private EntregaDados novaEntrega(VendaDados v, ItemDados it, double quantidade, String observacao, boolean embalar, int idFuncionario) {
        EntregaDados e = new EntregaDados();
        e.id_entrega = proximaEntrega();
        e.quantidade = quantidade;
        e.observacao = observacao == null ? "" : observacao;
        e.embalar = embalar;
        e.id_funcionario = idFuncionario;
        e.data = agora();
        it.entregas.add(e);
        novasPreparacoes(v, it, e);
        return e;
    }

    /** Kitchen work for a delivery: one unit per whole item ("XI" orders are not printed). */
    private void novasPreparacoes(VendaDados v, ItemDados it, EntregaDados e) {
        if (!it.imprimir || "XI".equals(e.observacao))
            return;
        for (PreparacaoDados pr : dados.preparacoes)
            if (pr.id_entrega == e.id_entrega)
                return;
        for (int k = 0; k < unidades(e.quantidade); k++) {
            PreparacaoDados pr = new PreparacaoDados();
            pr.id_preparacao = dados.preparacoes.size() + 1;
            pr.id_venda = v.id_Venda;
            pr.id_item = it.id_item;
            pr.id_entrega = e.id_entrega;
            pr.id_impressora = it.id_impressora;
            pr.inicio = System.currentTimeMillis();
            dados.preparacoes.add(pr);
        }
    }

    private boolean transferir(VendaDados v, int idItem, double quantidade, VendaDados destino, String nome) {
        ItemDados it = item(v, idItem);
        if (it == null || destino == null || v == destino || v.status != 1 || destino.status != 1
                || quantidade <= 0 || quantidade > quantidade(it) + 0.0001)
            return false;
        ItemDados novo = gson.fromJson(gson.toJson(it), ItemDados.class);
        novo.id_item = proximoItem();
        novo.entregas = new ArrayList<>();
        EntregaDados e = new EntregaDados();
        e.id_entrega = proximaEntrega();
        e.quantidade = quantidade;
        e.observacao = "Transferido da venda " + v.id_Venda + " por " + nome;
        e.data = agora();
        novo.entregas.add(e);
        destino.itens.add(novo);
        reduzir(v, it, quantidade, destino, novo, e);
        return true;
    }

    /**
     * Takes quantidade off the item's latest deliveries. Their waiting kitchen units go to the
     * destination delivery (a transfer) or are cancelled (destino null).
     */
    private void reduzir(VendaDados v, ItemDados it, double quantidade, VendaDados destino, ItemDados itemDestino, EntregaDados entregaDestino) {
        for (int k = it.entregas.size() - 1; k >= 0 && quantidade > 0.0001; k--) {
            EntregaDados e = it.entregas.get(k);
            double tirar = Math.min(e.quantidade, quantidade);
            e.quantidade = arred(e.quantidade - tirar);
            quantidade -= tirar;
            int ficam = e.quantidade <= 0 ? 0 : unidades(e.quantidade);
            int n = 0;
            for (PreparacaoDados pr : dados.preparacoes)
                if (pr.id_entrega == e.id_entrega && pr.id_status_preparacao != 4 && ++n > ficam && pr.id_status_preparacao < 3) {
                    if (destino == null) {
                        pr.id_status_preparacao = 4;
                    } else {
                        pr.id_venda = destino.id_Venda;
                        pr.id_item = itemDestino.id_item;
                        pr.id_entrega = entregaDestino.id_entrega;
                    }
                }
            if (e.quantidade <= 0)
                it.entregas.remove(k);
        }
        if (it.entregas.isEmpty())
            v.itens.remove(it);
    }

    private boolean alterarMesas(AlterarAcessorios alterar) {
        VendaDados v = venda(alterar.id_venda);
        if (v == null || v.status != 1 || alterar.ids_mesas == null || alterar.ids_mesas.isEmpty() && v.tipo_venda.equals("MESA"))
            return false;
        for (int id : alterar.ids_mesas) {
            VendaDados outra = vendaDaMesa(id);
            if (mesa(id) == null || outra != null && outra != v)
                return false;
        }
        v.mesas = new ArrayList<>(alterar.ids_mesas);
        return true;
    }

    private void aplicar(VendaDados v, boolean servico, int id, boolean percentual, double valor, boolean aplicar) {
        if (servico) {
            v.servicos.removeIf(s -> s.id_servico == id);
            if (aplicar) {
                VendaServico s = new VendaServico();
                s.id_venda = v.id_Venda;
                s.id_servico = id;
                s.percentual = percentual;
                s.valor = valor;
                v.servicos.add(s);
            }
        } else {
            v.descontos.removeIf(d -> d.id_desconto == id);
            if (aplicar) {
                VendaDesconto d = new VendaDesconto();
                d.id_venda = v.id_Venda;
                d.id_desconto = id;
                d.percentual = percentual;
                d.valor = valor;
                v.descontos.add(d);
            }
        }
    }

    /** 1 paid, -1 the sale changed since the terminal read it, -2 refused. */
    private int pagar(PagamentoVenda pv) {
        VendaDados v = venda(pv.id_venda);
        if (v == null || v.status != 1)
            return -2;
        double total = total(v);
        double novo = 0;
        boolean precisaCliente = false;
        List<FormaPagamento> usadas = new ArrayList<>();
        if (pv.formas_pagamento != null)
            for (FormaPagamento f : pv.formas_pagamento) {
                double soma = 0;
                for (Double x : f.valores)
                    soma += x;
                if (soma > 0) {
                    novo += soma;
                    precisaCliente |= f.need_cliente;
                    usadas.add(f);
                }
            }
        if (Math.abs(pv.valor_total - total) > 0.005 || Math.abs(pv.valor_pago - novo - v.valor_pago) > 0.005)
            return -1;
        double pago = arred(v.valor_pago + novo);
        if (precisaCliente && v.id_Cliente == 0 || pv.pagamento_final && pago < total - 0.005)
            return -2;
        v.pagamentos.addAll(usadas);
        v.valor_pago = pago;
        if (pv.pagamento_final) {
            v.troco = arred(pago - total);
            v.status = 2;
            v.finalizando = false;
            v.data_encerramento = agora();
        }
        return 1;
    }

    // ---- Totals and the bill ----

    public double quantidade(ItemDados it) {
        double q = 0;
        for (EntregaDados e : it.entregas)
            q += e.quantidade;
        return q;
    }

    public double subtotal(VendaDados v) {
        double s = 0;
        for (ItemDados it : v.itens)
            s += it.valor_venda * quantidade(it);
        return arred(s);
    }

    private double valor(double subtotal, boolean percentual, double valor) {
        return arred(percentual ? subtotal * valor / 100 : valor);
    }

    /** Items, plus services, minus discounts. */
    public double total(VendaDados v) {
        double sub = subtotal(v), t = sub;
        for (VendaServico s : v.servicos)
            t += valor(sub, s.percentual, s.valor);
        for (VendaDesconto d : v.descontos)
            t -= valor(sub, d.percentual, d.valor);
        return arred(Math.max(t, 0));
    }

    private String descricaoVenda(VendaDados v) {
        if (v.tipo_venda.equals("MESA")) {
            List<String> nomes = new ArrayList<>();
            for (int id : v.mesas)
                nomes.add((mesa(id) == null ? "Mesa" : mesa(id).Descricao) + " " + id);
            return String.join(", ", nomes);
        }
        return "C - " + v.numero_contador + " (" + v.descricao + ")";
    }

    /** The bill, printed or shown, with the comanda's note (the change asked for) last. */
    private List<String> conta(VendaDados v, Comanda comanda) {
        List<String> l = conta(v);
        if (comanda.recado != null && comanda.recado.length() > 0)
            l.add(comanda.recado);
        return l;
    }

    /** The bill, 40 columns a line. */
    public List<String> conta(VendaDados v) {
        String tracos = "----------------------------------------";
        List<String> l = new ArrayList<>();
        l.add(dados.parametros.empresa);
        l.add("CNPJ " + dados.parametros.cnpj);
        l.add(tracos);
        l.add("CONTA " + descricaoVenda(v));
        l.add("Venda " + v.id_Venda + " - aberta em " + v.data_abertura);
        l.add("Atendente: " + v.funcionario);
        ClienteDados c = cliente(v.id_Cliente);
        if (c != null)
            l.add("Cliente: " + c.nome);
        l.add(tracos);
        for (ItemDados it : v.itens) {
            List<String> produtos = new ArrayList<>();
            for (IPT ipt : it.ptis)
                produtos.add(ipt.produto);
            double q = quantidade(it);
            l.add(numero(q) + " x " + it.segmento + " " + String.join("/", produtos) + " " + it.tamanho);
            if (it.extras != null)
                for (com.bratedex.tchef.titanchef.Objetos.Pedidos.Extra e : it.extras)
                    l.add("   + " + e.descricao);
            l.add(linha("   un " + moeda(it.valor_venda), moeda(it.valor_venda * q)));
        }
        l.add(tracos);
        double sub = subtotal(v);
        l.add(linha("Subtotal", moeda(sub)));
        for (VendaServico s : v.servicos)
            l.add(linha(nomeServico(s.id_servico) + (s.percentual ? " (" + numero(s.valor) + "%)" : ""), moeda(valor(sub, s.percentual, s.valor))));
        for (VendaDesconto d : v.descontos)
            l.add(linha(nomeDesconto(d.id_desconto) + (d.percentual ? " (" + numero(d.valor) + "%)" : ""), "-" + moeda(valor(sub, d.percentual, d.valor))));
        l.add(linha("TOTAL R$", moeda(total(v))));
        l.add(linha("Pago", moeda(v.valor_pago)));
        if (v.status == 1)
            l.add(linha("Restante", moeda(Math.max(total(v) - v.valor_pago, 0))));
        else
            l.add(linha("Troco", moeda(v.troco)));
        l.add(tracos);
        l.add(agora());
        return l;
    }

    private String nomeServico(int id) {
        for (Servico s : dados.servicos)
            if (s.id_servico == id)
                return s.descricao;
        return "Servico " + id;
    }

    private String nomeDesconto(int id) {
        for (Desconto d : dados.descontos)
            if (d.id_desconto == id)
                return d.descricao;
        return "Desconto " + id;
    }

    private static String linha(String esquerda, String direita) {
        return esquerda + " ".repeat(Math.max(1, 40 - esquerda.length() - direita.length())) + direita;
    }

    private Impressao novaImpressao(int idImpressora, String tipo, int idVenda, String funcionario, String ip) {
        Impressao im = new Impressao();
        im.id_impressora = idImpressora;
        im.tipo = tipo;
        im.id_venda = idVenda;
        im.funcionario = funcionario;
        im.ip = ip;
        dados.impressoes.add(im);
        return im;
    }

    // ---- Items as the app reads them ----

    private List<Produtos_Consumidos> linhasConsumo(ItemDados it, EntregaDados e) {
        List<Produtos_Consumidos> r = new ArrayList<>();
        for (IPT ipt : it.ptis) {
            Produtos_Consumidos pc = new Produtos_Consumidos();
            pc.id_item = it.id_item;
            pc.id_produto = ipt.id_produto;
            pc.id_produtoTamanho = ipt.id_produto_tamanho;
            pc.id_entrega = e.id_entrega;
            ProdutoTamanho pt = produtoTamanho(ipt.id_produto_tamanho);
            pc.id_imagem = pt == null ? 0 : pt.id_imagem;
            pc.produto = texto(ipt.produto);
            pc.sabor = texto(it.sabor);
            pc.segmento = texto(it.segmento);
            pc.tamanho = texto(it.tamanho);
            pc.descricaoSub = texto(ipt.descricao);
            pc.data_entrega = e.data;
            pc.quantidade = e.quantidade;
            pc.valor = it.valor_venda;
            pc.porcentagem = ipt.porcentagem;
            pc.isRodizio = it.isRodizio;
            r.add(pc);
        }
        return r;
    }

    /** The item's changed ingredients (with or without); idProdutoTamanho 0 means all its products. */
    private List<ItemProdutoTamanhoIngrediente> comSem(ItemDados it, int idProdutoTamanho) {
        List<ItemProdutoTamanhoIngrediente> r = new ArrayList<>();
        if (it == null)
            return r;
        for (IPT ipt : it.ptis)
            if (idProdutoTamanho == 0 || ipt.id_produto_tamanho == idProdutoTamanho)
                for (IPTI ipti : ipt.iptis)
                    if (ipti.modificado || ipti.quantidade > 1) {
                        ItemProdutoTamanhoIngrediente x = new ItemProdutoTamanhoIngrediente();
                        x.id_produto_tamanho = ipt.id_produto_tamanho;
                        x.id_ingrediente = ipti.id_ingrediente;
                        x.quantidade = (int) ipti.quantidade;
                        x.descricao = ingrediente(ipti.id_ingrediente);
                        x.com_sem = ipti.com_sem;
                        x.modificado = ipti.modificado;
                        r.add(x);
                    }
        return r;
    }

    /** Waiting kitchen units of the given printers, one group per sale and printer. */
    private List<GrupoPreparacao> preparacoes(List<Integer> impressoras) {
        List<GrupoPreparacao> grupos = new ArrayList<>();
        long agora = System.currentTimeMillis();
        for (PreparacaoDados pr : dados.preparacoes) {
            if (pr.id_status_preparacao >= 3 || !impressoras.contains(pr.id_impressora))
                continue;
            VendaDados v = venda(pr.id_venda);
            ItemDados it = item(v, pr.id_item);
            EntregaDados e = entrega(it, pr.id_entrega);
            if (e == null)
                continue;
            GrupoPreparacao g = null;
            for (GrupoPreparacao x : grupos)
                if (x.id_venda == pr.id_venda && x.id_impressora == pr.id_impressora)
                    g = x;
            if (g == null) {
                g = new GrupoPreparacao();
                g.id_venda = v.id_Venda;
                g.id_impressora = pr.id_impressora;
                g.descricao_venda = descricaoVenda(v);
                g.funcionario = v.funcionario;
                g.tempo_passado = tempo(agora - pr.inicio);
                g.preparacoes = new ArrayList<>();
                grupos.add(g);
            }
            g.quantidade_total++;
            Preparacao prep = null;
            for (Preparacao x : g.preparacoes)
                if (x.id_entrega == e.id_entrega)
                    prep = x;
            if (prep == null) {
                prep = new Preparacao();
                prep.id_preparacao = pr.id_preparacao;
                prep.id_venda = v.id_Venda;
                prep.id_item = it.id_item;
                prep.id_entrega = e.id_entrega;
                prep.id_status_preparacao = pr.id_status_preparacao;
                prep.quantidade = 0.0;
                prep.tempo_passado = tempo(agora - pr.inicio);
                prep.observacao = e.observacao;
                prep.produtos = new ArrayList<>(linhasConsumo(it, e));
                prep.ipti = new ArrayList<>(comSem(it, 0));
                prep.evolucoes = new ArrayList<Evolucao>();
                prep.idsAgrupados = new ArrayList<>();
                g.preparacoes.add(prep);
            }
            prep.quantidade++;
            prep.idsAgrupados.add(pr.id_preparacao);
        }
        return grupos;
    }

    private String cardapio(int idBandeira, boolean ordemAlfabetica) {
        for (Cardapio c : dados.cardapios)
            if (c.id_bandeira == idBandeira) {
                if (!ordemAlfabetica)
                    return json(c);
                Cardapio ordenado = gson.fromJson(json(c), Cardapio.class);
                ordenado.produtos.sort(Comparator.comparing((Produto x) -> x.descricao));
                ordenado.favoritos.sort(Comparator.comparing((Produto x) -> x.descricao));
                return json(ordenado);
            }
        return json(new Cardapio());
    }

    // ---- Look-ups ----

    public VendaDados venda(int id) {
        for (VendaDados v : dados.vendas)
            if (v.id_Venda == id)
                return v;
        return null;
    }

    public VendaDados vendaDaMesa(int idMesa) {
        for (VendaDados v : dados.vendas)
            if (v.status == 1 && v.mesas.contains(idMesa))
                return v;
        return null;
    }

    private static ItemDados item(VendaDados v, int idItem) {
        if (v != null)
            for (ItemDados it : v.itens)
                if (it.id_item == idItem)
                    return it;
        return null;
    }

    private static EntregaDados entrega(ItemDados it, int idEntrega) {
        if (it != null)
            for (EntregaDados e : it.entregas)
                if (e.id_entrega == idEntrega)
                    return e;
        return null;
    }

    private int proximoItem() {
        int id = 1;
        for (VendaDados v : dados.vendas)
            for (ItemDados it : v.itens)
                id = Math.max(id, it.id_item + 1);
        return id;
    }

    private int proximaEntrega() {
        int id = 1;
        for (VendaDados v : dados.vendas)
            for (ItemDados it : v.itens)
                for (EntregaDados e : it.entregas)
                    id = Math.max(id, e.id_entrega + 1);
        return id;
    }

    private Mesa mesa(int id) {
        for (Mesa m : dados.mesas)
            if (m.IdMesa == id)
                return m;
        return null;
    }

    private Funcionario funcionario(int id) {
        for (Funcionario f : dados.funcionarios)
            if (f.id_Funcionario == id)
                return f;
        return null;
    }

    public ClienteDados cliente(int id) {
        for (ClienteDados c : dados.clientes)
            if (c.id == id)
                return c;
        return null;
    }

    private Endereco endereco(int id) {
        for (Endereco e : dados.enderecos)
            if (e.id_endereco == id)
                return e;
        return null;
    }

    private ClienteDados clientePorTelefone(String numero) {
        String n = digitos(numero);
        for (Telefone t : dados.telefones) {
            String x = digitos(t.telefone);
            if (n.length() >= 8 && x.length() >= 8 && (x.endsWith(n) || n.endsWith(x)))
                return cliente(t.id_cliente);
        }
        return null;
    }

    private boolean clienteCombina(ClienteDados c, String texto) {
        if (c.nome != null && c.nome.toLowerCase().contains(texto.toLowerCase()))
            return true;
        String n = digitos(texto);
        if (n.isEmpty())
            return false;
        for (Telefone t : dados.telefones)
            if (t.id_cliente == c.id && digitos(t.telefone).contains(n))
                return true;
        return false;
    }

    private Cliente paraCliente(ClienteDados c) {
        Cliente r = new Cliente();
        r.id = c.id;
        r.nome = c.nome;
        r.telefone = "";
        for (Telefone t : dados.telefones)
            if (t.id_cliente == c.id) {
                r.telefone = t.telefone;
                break;
            }
        Endereco e = c.ids_enderecos.isEmpty() ? null : endereco(c.ids_enderecos.get(0));
        r.endereco = e == null ? "" : e.rua + ", " + e.numero + " - " + e.bairro;
        r.id_endereco = e == null ? 0 : e.id_endereco;
        return r;
    }

    private Telefone novoTelefone(int idCliente, String telefone, String nome) {
        Telefone t = new Telefone();
        t.id_telefone = 1;
        for (Telefone x : dados.telefones)
            t.id_telefone = Math.max(t.id_telefone, x.id_telefone + 1);
        t.id_cliente = idCliente;
        t.telefone = telefone;
        t.descricao = nome;
        dados.telefones.add(t);
        return t;
    }

    private ProdutoTamanho produtoTamanho(int id) {
        for (Cardapio c : dados.cardapios)
            for (ProdutoTamanho pt : c.produtoTamanhos)
                if (pt.id_produto_tamanho == id)
                    return pt;
        return null;
    }

    private String ingrediente(int id) {
        for (Ingrediente i : dados.insumos)
            if (i.id_ingrediente == id)
                return i.descricao;
        for (Cardapio c : dados.cardapios)
            for (ProdutoTamanhoIngrediente pti : c.produtoTamanhoIngredientes)
                if (pti.id_ingrediente == id)
                    return pti.descricao;
        return "";
    }

    // ---- Small helpers ----

    private String json(Object o) {
        return gson.toJson(o);
    }

    private static int i(String s) {
        return s.isEmpty() || s.equals("null") ? 0 : (int) Double.parseDouble(s);
    }

    private static double d(String s) {
        return Double.parseDouble(s.replace(",", "."));
    }

    private static boolean b(String s) {
        return Boolean.parseBoolean(s);
    }

    private static double arred(double x) {
        return Math.round(x * 100) / 100.0;
    }

    private static int unidades(double quantidade) {
        return quantidade % 1 == 0 ? Math.max((int) quantidade, 1) : 1;
    }

    private static String numero(double x) {
        return x % 1 == 0 ? String.valueOf((long) x) : String.valueOf(x);
    }

    private static String moeda(double x) {
        return String.format(new Locale("pt", "BR"), "%.2f", x);
    }

    private static String texto(String s) {
        return s == null ? "" : s;
    }

    private static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String agora() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }

    private static String tempo(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return String.format("%02dh:%02dm:%02ds", s / 3600, s / 60 % 60, s % 60);
    }
}
