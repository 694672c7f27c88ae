/*
 * Message tagged with protocol id 031 and aliased BlueTooth, with an IP, a model, an order id, an
 * expansion value and text lines.
 */
package com.bratedex.tchef.titanchef.Protocolos.Receber;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("BlueTooth")
public class BlueTooth
{
    final String IdProtocolo = "031";
    public String Ip;
    public String Modelo;
    public int IdPedido;
    public int Expandido;
    /**
     * Implicit collection: each string becomes its own Linhas element, with no wrapping list
     * element.
     */
    @XStreamImplicit(itemFieldName="Linhas")
    public List<String> Linhas;

    public BlueTooth(){}

}
