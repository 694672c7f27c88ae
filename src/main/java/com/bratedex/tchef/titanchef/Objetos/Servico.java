/*
 * Service charge record with an id, a value, a description, an image id and a percent flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Servico {
    public int id_servico;
    public Double valor;
    public String descricao;
    public int id_imagem;
    public boolean ispct;

    /**
     * Only the description and value are set; id_servico, id_imagem and ispct keep their defaults
     * of 0 and false.
     */
    public Servico(String descricao, Double valor){

        this.valor = valor;
        this.descricao = descricao;
    }

}
