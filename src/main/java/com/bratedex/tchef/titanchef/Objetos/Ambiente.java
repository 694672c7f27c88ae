/*
 * Data holder for an environment record: an active flag, an id and a description.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Ambiente {

    public boolean ativo;
    public int id_ambiente;
    public String descricao;
}
