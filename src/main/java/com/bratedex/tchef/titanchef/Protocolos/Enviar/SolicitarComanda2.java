/*
 * Request tagged with protocol id 029. XStream writes it under the alias SolicitarComanda, so the
 * trailing 2 in the class name never appears in the output.
 */
package com.bratedex.tchef.titanchef.Protocolos.Enviar;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("SolicitarComanda")
public class SolicitarComanda2
{
    /**
     * Unlike most protocol ids here, this one is public and not final, so callers can overwrite
     * it.
     */
    public String IdProtocolo = "029";
    public Integer IdEntidade;
    public Integer IdImpressora;
    public Integer IdFuncionario;
    public Integer IdVenda;
    public String Recado;
    //Solicita uma comanda para imprimir

    public SolicitarComanda2() { }
    /**
     * Fills the four ids; Recado stays null and must be set separately when needed.
     */
    public SolicitarComanda2(Integer IdEntidade,Integer IdImpressora,Integer IdFuncionario,Integer IdVenda)
    {
        this.IdEntidade = IdEntidade;
        this.IdImpressora = IdImpressora;
        this.IdFuncionario = IdFuncionario;
        this.IdVenda = IdVenda;
    }
}
