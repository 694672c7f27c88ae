/*
 * Message tagged with protocol id 001 and written by XStream as WhoServer, carrying a host IP and
 * a port. Its only constructor takes both values.
 */
package com.bratedex.tchef.titanchef.Protocolos.Enviar;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("WhoServer")
public class WhoServer
{
    final String IdProtocolo = "001";
    public String IpHost;
    public Integer Porta;
    //Descobrir quem é o Titan-Desk
    public WhoServer(String IpHost, Integer Porta)
    {
        this.IpHost = IpHost;
        this.Porta = Porta;
    }

}
