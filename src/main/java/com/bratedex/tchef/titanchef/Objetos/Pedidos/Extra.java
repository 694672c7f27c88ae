/*
 * Holds one add-on: product and extra ids, quantity, price, label, and a product position index.
 */
package com.bratedex.tchef.titanchef.Objetos.Pedidos;

public class Extra
{
    public int id_produto;
    public int id_extra;
    public double quantidade;
    public double valor_extra;
    public String descricao;
    public int positionProduto;
}
