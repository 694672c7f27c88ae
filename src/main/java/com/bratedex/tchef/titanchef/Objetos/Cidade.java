/*
 * City record holding an id and a name.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Cidade {

    public int id_cidade;
    public String nome;
}
