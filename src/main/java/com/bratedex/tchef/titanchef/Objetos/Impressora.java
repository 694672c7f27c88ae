/*
 * Printer record with an id, a description, an image id and a selection flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Impressora {

    public Integer id_impressora;
    public String descricao;
    public Integer id_imagem;
    public boolean selecionada;
}
