/*
 * Links a marker id to a sale with a text label and a colour string.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class VendaMarcador
{
    public int id_venda;
    public int id_marcador;
    public String descricao;
    public String cor;
}
