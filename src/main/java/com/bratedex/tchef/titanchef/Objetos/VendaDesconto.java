/*
 * Links a discount id to a sale with a value and a percentual flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class VendaDesconto
{
    public int id_venda;
    public int id_desconto;
    public double valor;
    public boolean percentual;
}
