/*
 * Message tagged with protocol id 020, with server and host IPs, a connection string, a default
 * service id and a DDD value.
 */
package com.bratedex.tchef.titanchef.Protocolos.Receber;

public class Servico
{
    /**
     * Public and not final, unlike most protocol ids here.
     */
    public String IdProtocolo = "020";
    public String IpServer;
    public String IpHost;
    public String Conexao;
    public Integer IdServicoDefault;
    public String DDD;

    public Servico(){}
    /**
     * Leaves IdServicoDefault and DDD null.
     */
    public Servico(String IpServer, String IpHost, String Conexao)
    {
        this.IpServer = IpServer;
        this.IpHost = IpHost;
        this.Conexao = Conexao;
    }

}
