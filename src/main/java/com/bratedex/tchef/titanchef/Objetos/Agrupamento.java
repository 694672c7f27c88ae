/*
 * Describes a group of product-size ingredients, with limit values, a color, a position counter
 * and the list of ingredients that belong to it. It can be copied with clone().
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.List;

public class Agrupamento implements Cloneable {

    public int id_agrupamento;
    public boolean pode_zerar;
    public String descricao;
    public double variancia;
    public double quantidade_limite;
    public double maximo_livre;
    public String cor;

    public int atualMarcado;

    public List<ProdutoTamanhoIngrediente> pti;

    @Override
    public Object clone(){
        try {
            return super.clone();
        } catch(CloneNotSupportedException e) {
            return null;
        }
    }
}
