/*
 * Serializable client record: name, phone and address text with their ids.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.io.Serializable;

public class Cliente implements Serializable {

    public int id;
    public int id_endereco;
    public String nome;
    public String telefone;
    public String endereco;
}
