/*
 * A menu product with its segment, size, divisor and image ids and its behaviour flags; each of
 * its sizes is a ProdutoTamanho in pt.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class Produto {

    public int id_produto;
    public int id_produto_tamanho;
    public int id_segmento;
    public int id_tamanho;
    public int id_divisor;
    public int id_imagem;
    public String descricao;
    public boolean abertura;
    public boolean acompanhamento;
    public boolean fracional;
    public boolean renomear;
    /**
     * Starts empty: LoginActivity.getProdutos adds the sizes of each product.
     */
    public ArrayList<ProdutoTamanho> pt = new ArrayList<>();
}
