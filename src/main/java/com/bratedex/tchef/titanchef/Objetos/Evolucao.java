/*
 * Progress step of a preparation, with its own id, the preparation id, an action date string and a
 * note.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Evolucao {

    public int id_evolucao;
    public int id_preparacao;
    public String data_acao;
    public String observacao;
}
