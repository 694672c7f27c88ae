/*
 * Holds a product and size id pair with a percentage, two labels and a list of IPTI entries.
 */
package com.bratedex.tchef.titanchef.Objetos.Pedidos;

import java.util.ArrayList;

public class IPT
{
    public int id_produto_tamanho;
    public int id_produto;
    public double porcentagem;
    public String descricao;
    public String produto;
    public ArrayList<IPTI> iptis;

    public IPT()
    {
        // The list starts empty so callers can add IPTI entries without a null check.
        iptis = new ArrayList<>();
    }
}
