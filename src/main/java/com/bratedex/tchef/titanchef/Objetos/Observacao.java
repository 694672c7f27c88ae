/*
 * Simple note record made of an id and its text.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Observacao {

    public int id;
    public String observacao;
}
