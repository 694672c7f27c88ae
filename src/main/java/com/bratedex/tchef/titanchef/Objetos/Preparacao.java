/*
 * One preparation of a sale item, with its status, delivery id, quantity, elapsed time text and
 * note. It also holds the consumed products, ingredient links, progress steps and grouped ids.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class Preparacao {

    public int id_preparacao;
    public int id_venda;
    public int id_item;
    public int id_status_preparacao;
    public int id_entrega;
    /**
     * Boxed Double, so it can be null when no quantity is set.
     */
    public Double quantidade;
    public String tempo_passado;
    public String observacao;
    /**
     * There is no constructor, so all four lists are null until assigned.
     */
    public ArrayList<Produtos_Consumidos> produtos;
    public ArrayList<ItemProdutoTamanhoIngrediente> ipti;
    public ArrayList<Evolucao> evolucoes;
    public  ArrayList<Integer> idsAgrupados;
}
