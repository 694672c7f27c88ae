/*
 * One consumed product as a sale's consumption shows it: item, product and size ids, the product,
 * flavour, segment and size names, quantity, value and share. One row can stand for several
 * deliveries or products, and their ids, names, dates, shares and quantities go one entry each
 * into the lists. quantidade is boxed and may be null, while valor and porcentagem start at zero.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class Produtos_Consumidos {

    public Integer id_item;
    public Integer id_produto;
    public Integer id_produtoTamanho;
    public int id_entrega;
    public int id_imagem;
    public String produto;
    public String sabor;
    public String segmento;
    public String tamanho;
    public String descricaoSub;
    public String data_entrega;
    public Double quantidade;
    public double valor;
    public double porcentagem;
    public boolean isRodizio;
    /**
     * The lists start empty and are filled per item by the screens that group the rows.
     */
    public ArrayList<Integer> IdEntregas = new ArrayList<>();
    public ArrayList<Integer> IdImagens = new ArrayList<>();
    public ArrayList<Integer> IdProdutos = new ArrayList<>();
    public ArrayList<Integer> IdProdutoTamanho = new ArrayList<>();
    public ArrayList<String> nomesProdutos = new ArrayList<>();
    public ArrayList<String> descricoesSub = new ArrayList<>();
    public ArrayList<String> datasEntrega = new ArrayList<>();
    public ArrayList<Double> porcentagens = new ArrayList<>();
    public ArrayList<Double> quantidadesItens = new ArrayList<>();
}
