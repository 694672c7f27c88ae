package servidor;

import com.bratedex.tchef.titanchef.Protocolos.Receber.BlueTooth;
import com.bratedex.tchef.titanchef.Protocolos.Receber.ConexaoInfo;
import com.bratedex.tchef.titanchef.Protocolos.Receber.IamServer;
import com.bratedex.tchef.titanchef.Protocolos.Receber.Servico;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/*
 * Part of the stand-in for the restaurant's server (not part of this project): sends the XML
 * messages that server pushes to the app's ReceberUnicast port, one message per TCP connection,
 * written by XStream from the app's Protocolos/Receber classes (root element named after the
 * class, as Comunicaue7ue3o/Conversao reads them).
 *
 *   EnviaXml <host> <port> IamServer  [ipServidor]
 *   EnviaXml <host> <port> ConexaoInfo [conexao] [precoMedio]
 *   EnviaXml <host> <port> Servico    [idServicoDefault] [ddd]
 *   EnviaXml <host> <port> BlueTooth  [lines to print...]
 */
public class EnviaXml {

    public static void main(String[] args) throws IOException {
        String xml = enviar(args[0], Integer.parseInt(args[1]), args[2], Arrays.copyOfRange(args, 3, args.length));
        System.out.println(xml);
    }

    /** Builds the message named by tipo from the lines (as main reads them), sends it and returns its XML. */
    public static String enviar(String host, int porta, String tipo, String... linhas) throws IOException {
        Object mensagem = mensagem(host, tipo, linhas);
        enviarMensagem(host, porta, mensagem);
        return xml(mensagem);
    }

    public static void enviarMensagem(String host, int porta, Object mensagem) throws IOException {
        try (Socket s = new Socket(host, porta);
             Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            w.write(xml(mensagem));
        }
    }

    public static String xml(Object mensagem) {
        XStream x = new XStream();
        x.processAnnotations(new Class[]{BlueTooth.class, IamServer.class});
        x.alias("ConexaoInfo", ConexaoInfo.class);
        x.alias("Servico", Servico.class);
        return x.toXML(mensagem);
    }

    public static Object mensagem(String host, String tipo, String... linhas) throws IOException {
        String servidor = InetAddress.getLocalHost().getHostAddress();
        String conexao = "Server=" + servidor + ";Port=5432;User Id=titan;Password=titan;Database=titanchef";
        switch (tipo) {
            case "IamServer":
                return new IamServer(host, linhas.length > 0 ? linhas[0] : servidor);
            case "ConexaoInfo":
                ConexaoInfo info = new ConexaoInfo(servidor, host, linhas.length > 0 ? linhas[0] : conexao);
                info.PrecoMedio = linhas.length > 1 ? Boolean.parseBoolean(linhas[1]) : Boolean.TRUE;
                return info;
            case "Servico":
                Servico servico = new Servico(servidor, host, conexao);
                servico.IdServicoDefault = linhas.length > 0 ? Integer.parseInt(linhas[0]) : 1;
                servico.DDD = linhas.length > 1 ? linhas[1] : "11";
                return servico;
            case "BlueTooth":
                BlueTooth bt = new BlueTooth();
                bt.Ip = servidor;
                bt.Modelo = "";
                bt.Linhas = Arrays.asList(linhas);
                return bt;
        }
        throw new IllegalArgumentException("tipo: IamServer, ConexaoInfo, Servico ou BlueTooth");
    }
}
