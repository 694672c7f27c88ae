/*
 * Holds what was picked for one order item: segment, size, divisor, flavour and printer ids with
 * their display names, notes, quantity and values. For several products it adds per-product arrays
 * of ids, names, shares, values and images, plus extras, ingredients and product-size-ingredient
 * rows. The boxed fields can be null, unlike the primitives.
 */
package com.bratedex.tchef.titanchef.Objetos;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class IdentificadoresItem {

    public int Id_Segmento;
    public int Id_Tamanho;
    public int Id_Divisor;
    public Integer Id_Sabor;
    public Integer Id_Impressora;
    public String NomeProduto;
    public String NomeSegmento;
    public String NomeTamanho;
    public String NomeSabor;
    public String Observacao;
    public String Personalizacao;
    public Segmento segmento;
    public Double quantidade;
    public Double valor;
    public double valorExtras;
    public double Valor_Embalagem;
    public boolean Embalar;
    public boolean Imprimir;
    public boolean isrodizio;
    public Integer[] produtosSelecionados;
    public Integer[] IdsProdutosTamanho;
    public String[] nomesProdutos;
    public String[] descricaoSub;
    public Double[] porcentagensItens;
    public Double[] valoresItens;
    public Drawable[] imagens;
    public List<Extra> extras;
    public ArrayList<IngredientesItem> ingredientes;
    public ArrayList<ProdutoTamanhoIngrediente> pti;
}
