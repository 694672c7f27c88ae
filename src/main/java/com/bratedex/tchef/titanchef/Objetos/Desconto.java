/*
 * Discount record with an id, a value, a description, a percent flag and an image id.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Desconto {

    public int id_desconto;
    public Double valor;
    public String descricao;
    public boolean ispct;
    public int id_imagem;

    /**
     * Only the description and value are set here; id_desconto, ispct and id_imagem keep their
     * defaults of 0 and false.
     */
    public Desconto(String descricao, Double valor){

        this.valor = valor;
        this.descricao = descricao;
    }
}
