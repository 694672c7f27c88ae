/*
 * Card brand record holding an id, a description and a color string.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Bandeira {

    public int id_bandeira;
    public String descricao;
    public String cor;
}
