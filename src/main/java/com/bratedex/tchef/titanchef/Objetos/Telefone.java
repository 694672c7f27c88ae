/*
 * Holds a phone number tied to a client id, with a label and a selected flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Telefone
{
    public int id_telefone;
    public int id_cliente;
    public String telefone;
    public String descricao;
    public boolean selecionado;
}
