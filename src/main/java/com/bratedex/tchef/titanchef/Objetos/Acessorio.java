/*
 * Plain data holder for an accessory entry, pairing an id and description with a selection flag,
 * all set by the constructor.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Acessorio {

    public int id_acessorio;
    public String descricao;
    public boolean selecionado;

    public Acessorio(int id_acessorio, String descricao, boolean selecionado){

        this.id_acessorio = id_acessorio;
        this.descricao = descricao;
        this.selecionado = selecionado;
    }
}
