/*
 * Links a grouping id to a position, with a flag marking whether it is the first one.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class AgrupamentoPosicao {

    public int id_agrupamento;
    public int posicao;
    /**
     * The constructor leaves this flag unset, so it starts as false.
     */
    public boolean primeiro;

    public AgrupamentoPosicao(int id_agrupamento, int posicao){

        this.id_agrupamento = id_agrupamento;
        this.posicao = posicao;

    }
}
