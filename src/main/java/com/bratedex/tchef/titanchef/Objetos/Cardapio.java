/*
 * Holds a full menu snapshot as lists of products, segments, sizes, size and ingredient links,
 * flavors, dividers, extras and groupings. It also holds separate favorite and scale product lists
 * and one id_bandeira.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class Cardapio {

    /**
     * There is no constructor, so every list here is null until it is assigned.
     */
    public ArrayList<Produto> produtos;
    public ArrayList<Segmento> segmentos;
    public ArrayList<Tamanho> tamanhos;
    public ArrayList<ProdutoTamanho> produtoTamanhos;
    public ArrayList<ProdutoTamanhoIngrediente> produtoTamanhoIngredientes;
    public ArrayList<Sabor> sabores;
    public ArrayList<Divisor> divisores;
    public ArrayList<SubDivisor> subDivisores;
    public ArrayList<Extra> extras;
    public ArrayList<Agrupamento> agrupamentos;
    public ArrayList<Produto> favoritos;
    public ArrayList<Produto> balanca;

    public int id_bandeira;

}
