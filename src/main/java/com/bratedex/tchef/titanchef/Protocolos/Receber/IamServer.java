/*
 * Message tagged with protocol id 002 and aliased IamServer, carrying a host IP and a server IP.
 */
package com.bratedex.tchef.titanchef.Protocolos.Receber;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("IamServer")
public class IamServer
{
    final String IdProtocolo = "002";
    public String IpHost;
    public String IpServer;

    //Descobrir quem é o Titan-Desk

    public IamServer(){}
    /**
     * Sets both addresses; the empty constructor leaves them null.
     */
    public IamServer(String IpHost, String IpServer)
    {
        this.IpHost = IpHost;
        this.IpServer = IpServer;
    }

}
