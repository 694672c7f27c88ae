/*
 * Message tagged with protocol id 007 that carries an entity id and IP, a server IP and a port.
 */
package com.bratedex.tchef.titanchef.Protocolos.Enviar;

public class ConexaoRequest
{
    final String IdProtocolo = "007";
    public Integer IdEntidade;
    public String IpEntidade;
    public String IpServer;
    public Integer Porta;

    public ConexaoRequest()
    {

    }
    /**
     * Fills every payload field; the no-argument constructor leaves them all null.
     */
    public ConexaoRequest(Integer IdEntidade, String IpEntidade, String IpServer, Integer Porta)
    {
        this.IdEntidade = IdEntidade;
        this.IpEntidade = IpEntidade;
        this.IpServer = IpServer;
        this.Porta = Porta;
    }

}
