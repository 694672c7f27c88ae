package com.bratedex.tchef.titanchef.Objetos;

/**
 * Links a service id to a sale with a value and a percentual flag.
 */
public class VendaServico
{
    public int id_venda;
    public int id_servico;
    public double valor;
    public boolean percentual;

    public VendaServico(){}
}
