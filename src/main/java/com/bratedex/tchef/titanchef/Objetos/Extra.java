/*
 * Optional extra for a product size, with a value and a selection flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Extra {

    public int id_extra;
    public String descricao;
    public double valor;
    public boolean selecionado;
    public int id_produto_tamanho;
}
