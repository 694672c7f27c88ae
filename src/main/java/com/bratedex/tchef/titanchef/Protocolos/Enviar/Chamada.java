/*
 * Message tagged with protocol id 013 that carries a client id, a name and a phone number.
 */
package com.bratedex.tchef.titanchef.Protocolos.Enviar;

public class Chamada
{
    final String IdProtocolo = "013";
    public Integer IdCliente;
    public String nome;
    public String telefone;
    public Chamada(){}
}
