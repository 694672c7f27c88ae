/*
 * Flat menu row that joins segment, product and size names and image ids with a single Valor.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class ItemCardapio {

    public int Id_segmento;
    public String NomeSegmento;
    public int Id_imagem_segmento;
    public String NomeProduto;
    public int Id_produto;
    public int Id_imagem_produto;
    public int Id_tamanho;
    public String NomeTamanho;
    public double Valor;

}
