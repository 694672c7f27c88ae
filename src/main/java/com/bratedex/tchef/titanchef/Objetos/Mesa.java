/*
 * A table: nullable id, image id and display description.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Mesa {

    public Integer IdMesa;
    public int IdImagem;
    public String Descricao;
}
