/*
 * Bundles a ProdutoTamanhoIngrediente, an ItemProdutoTamanhoIngrediente and an Ingrediente into
 * one object.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class SuperIngrediente
{
    public ProdutoTamanhoIngrediente pti;
    public ItemProdutoTamanhoIngrediente ipti;
    public Ingrediente im;
}
