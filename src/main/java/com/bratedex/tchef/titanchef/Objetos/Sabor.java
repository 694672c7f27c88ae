/*
 * Flavor option for a product size, with an extra value and an image id.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Sabor {

    public int id_sabor;
    public int id_produto_tamanho;
    public String descricao;
    public double valor_adicional;
    public int id_imagem;
}
