/*
 * One ingredient change on a product size: quantity, with-or-without flag, modified flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class ItemProdutoTamanhoIngrediente {

    public int id_produto_tamanho;
    public int id_ingrediente;
    public int quantidade;
    public String descricao;
    public boolean com_sem;
    public boolean modificado;
}
