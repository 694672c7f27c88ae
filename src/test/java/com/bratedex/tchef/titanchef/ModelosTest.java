/*
 * Checks under Robolectric that the app's model parsing, local storage and message classes read
 * what the rule's server and helpers produce. resposta fetches a reply over HTTP from the server
 * that AppTeste holds, and the text goes to Transforma, whose results are checked field by field.
 * The log and image tests write through LogErro and BancoController and read the same entries
 * back. The last test builds XML with EnviaXml and parses it back with Conversao.
 */
package com.bratedex.tchef.titanchef;

import com.bratedex.tchef.titanchef.Banco.BancoController;
import com.bratedex.tchef.titanchef.Banco.LogErro;
import com.bratedex.tchef.titanchef.Comunicaue7ue3o.Conversao;
import com.bratedex.tchef.titanchef.ConexaoExterna.Transforma;
import com.bratedex.tchef.titanchef.Objetos.Cardapio;
import com.bratedex.tchef.titanchef.Objetos.Imagem;
import com.bratedex.tchef.titanchef.Objetos.Venda;
import com.bratedex.tchef.titanchef.Protocolos.Receber.BlueTooth;
import com.bratedex.tchef.titanchef.Protocolos.Receber.ConexaoInfo;
import com.bratedex.tchef.titanchef.Protocolos.Receber.IamServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import servidor.EnviaXml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 2 item 8: the model, storage and message classes the build brought in. */
@RunWith(RobolectricTestRunner.class)
public class ModelosTest {

    /**
     * Each test gets its own AppTeste, and resposta takes its port from that rule's servidor, so
     * the HTTP tests depend on the rule's server.
     */
    @Rule
    public AppTeste app = new AppTeste();

    /** The stand-in's reply to a GET, as the app receives it. */
    private String resposta(String caminho) throws IOException {
        // The URL uses the loopback address, the rule's port and the Servico.svc path, so
        // "venda/4" becomes .../Servico.svc/venda/4; try-with-resources closes the stream even if
        // reading throws.
        try (InputStream in = new URL("http://127.0.0.1:" + app.servidor.porta() + "/Servico.svc/" + caminho).openStream()) {
            // The whole body is decoded as UTF-8, so accented text reaches the parsers intact.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void transformaVendaComClienteELista() throws IOException {
        // Sale 4 is parsed with its nested client and address objects, and its total is a double
        // compared within 0.001.
        Venda v = Transforma.toVenda(resposta("venda/4"));
        assertEquals(4, v.id_Venda);
        assertEquals("COMANDA", v.tipo_venda);
        assertEquals("Joao Silva", v.cliente.nome);
        assertEquals("Rua das Flores", v.endereco.rua);
        assertEquals(47.0, v.valor_total, 0.001);

        List<Venda> mesas = Transforma.toVendas(resposta("vendas/1/MESA"));
        // One row per sale and table: sale 1 at table 3, sale 2 at tables 6 and 7
        assertEquals(3, mesas.size());
        // Index 1 is the second row, which is sale 2 at table 6, and its first marker is checked.
        Venda mesa6 = mesas.get(1);
        assertEquals(6, mesa6.id_Mesa);
        assertEquals("Aniversario", mesa6.marcadores.get(0).descricao);
        // toGeneric with Venda.class must give the same rows as toVendas, checked at the same
        // index.
        assertEquals(6, Transforma.toGeneric(resposta("vendas/1/MESA"), Venda.class).get(1).id_Mesa);
    }

    @Test
    public void transformaCardapio() throws IOException {
        // The counts and first entries below fix the order in which the parser keeps segments,
        // product sizes and extras.
        Cardapio c = Transforma.toCardapio(resposta("cardapio/1/false"));
        assertEquals(3, c.segmentos.size());
        assertEquals(7, c.produtoTamanhos.size());
        assertEquals("Calabresa", c.produtoTamanhos.get(0).descricaoProduto);
        // id_impressora is a list of objects whose own id_impressora is boxed, so it is cast to
        // int before comparing with 1.
        assertEquals(1, (int) c.produtoTamanhos.get(0).id_impressora.get(0).id_impressora);
        assertEquals("Borda de catupiry", c.extras.get(0).descricao);
        assertTrue(c.produtoTamanhoIngredientes.size() > 0);
    }

    @Test
    public void logDeErrosLidoDoMaisNovo() {
        // Robolectric gives each test a fresh application, so the two entries written here are the
        // only ones read back.
        LogErro log = new LogErro(RuntimeEnvironment.getApplication());
        log.escreverLog("Vendas", "sem conexão");
        // A null message is stored as null, not as text, as the check on index 2 shows.
        log.escreverLog("Pagamento", null);
        // Each entry is an array of time stamp, source and message, newest first, so Pagamento is
        // at 0.
        List<String[]> lidos = log.lerLogs();
        assertEquals(2, lidos.size());
        assertEquals("Pagamento", lidos.get(0)[1]);
        assertNull(lidos.get(0)[2]);
        assertEquals("Vendas", lidos.get(1)[1]);
        assertEquals("sem conexão", lidos.get(1)[2]);
        // Only the shape dd/MM/yyyy HH:mm:ss is checked, because the value depends on the clock.
        assertTrue(lidos.get(1)[0].matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void imagemGuardadaEDevolvida() throws IOException {
        BancoController banco = new BancoController(RuntimeEnvironment.getApplication());
        // Image 2 comes from the server and is stored locally; id 99 was never stored, so
        // getImagem returns null rather than throwing.
        Imagem servidor = Transforma.toImagem(resposta("imagem/2"));
        banco.insereImagem(servidor);
        assertEquals(servidor.imagem, banco.getImagem(2).imagem);
        assertNull(banco.getImagem(99));

        // The same id again replaces it
        Imagem nova = new Imagem();
        nova.id_imagem = 2;
        nova.imagem = "outra";
        banco.insereImagem(nova);
        // After the second insert with id 2, the lookup returns the new text, not the first image.
        assertEquals("outra", banco.getImagem(2).imagem);
    }

    @Test
    public void conversaoLeAsMensagensDoServidor() throws IOException {
        // One Conversao parses all three message types; XMLtoClass takes an instance of the target
        // type and returns that type filled from the XML.
        Conversao conversao = new Conversao();

        // EnviaXml.mensagem takes the host IP, then the message type, then that type's fields in
        // order, here the server IP.
        IamServer iam = conversao.XMLtoClass(new IamServer(), EnviaXml.xml(EnviaXml.mensagem("10.1.1.5", "IamServer", "10.1.1.2")));
        assertEquals("10.1.1.5", iam.IpHost);
        assertEquals("10.1.1.2", iam.IpServer);

        ConexaoInfo info = conversao.XMLtoClass(new ConexaoInfo(), EnviaXml.xml(EnviaXml.mensagem("10.1.1.5", "ConexaoInfo", "Server=x;Port=1", "false")));
        assertEquals("10.1.1.5", info.IpHost);
        assertEquals("Server=x;Port=1", info.Conexao);
        // The text "false" becomes Boolean.FALSE, so PrecoMedio is a boxed Boolean.
        assertEquals(Boolean.FALSE, info.PrecoMedio);

        // Each argument after the type becomes its own Linhas element, as the contains check
        // shows, and they read back as a list in the same order.
        String xml = EnviaXml.xml(EnviaXml.mensagem("10.1.1.5", "BlueTooth", "CONTA Mesa 3", "TOTAL R$ 83,60"));
        assertTrue(xml.contains("<Linhas>CONTA Mesa 3</Linhas>"));
        BlueTooth bt = conversao.XMLtoClass(new BlueTooth(), xml);
        assertEquals(Arrays.asList("CONTA Mesa 3", "TOTAL R$ 83,60"), bt.Linhas);
    }
}
