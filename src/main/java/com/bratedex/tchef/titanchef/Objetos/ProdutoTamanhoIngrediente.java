/*
 * Ingredient entry for one product size inside a grouping. It holds a limit, value, stock-out
 * quantity and flags for included, visible, with or without, required and can-zero. Agrupamento
 * keeps a list of these entries.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream maps this class to the element name ProdutoTamanhoIngrediente.
 */
@XStreamAlias("ProdutoTamanhoIngrediente")
public class ProdutoTamanhoIngrediente {

    public int id_agrupamento;
    public int id_ingrediente;
    public int id_produto_tamanho;
    public int limite;
    public double valor;
    public double quantidade_baixa;
    public boolean incluso;
    public boolean visivel;
    public boolean com_sem;
    public boolean obrigatorio;
    public boolean pode_zerar;
    /**
     * These mirror the fields of the same name on Agrupamento.
     */
    public double quantidade_limite;
    public double maximo_livre;
    public String cor;
    public String descricao;
    /**
     * Both start at false and 0 until set.
     */
    public boolean modificado;
    public int quantidade_adicionada;
}
