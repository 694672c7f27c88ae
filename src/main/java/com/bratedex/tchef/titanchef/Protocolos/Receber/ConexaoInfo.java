/*
 * Message tagged with protocol id 008, carrying server and host IPs, a connection string and a
 * nullable PrecoMedio flag.
 */
package com.bratedex.tchef.titanchef.Protocolos.Receber;

public class ConexaoInfo
{
    final String IdProtocolo = "008";
    public String IpServer;
    public String IpHost;
    public String Conexao;
    public Boolean PrecoMedio;

    public ConexaoInfo(){}
    /**
     * Leaves PrecoMedio null.
     */
    public ConexaoInfo(String IpServer, String IpHost, String Conexao)
    {
        this.IpServer = IpServer;
        this.IpHost = IpHost;
        this.Conexao = Conexao;
    }
}
