/*
 * Tag record with a description, a color, a selection flag and the sale it belongs to.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Marcador {

    public int id_marcador;
    public String descricao;
    public String cor;
    public boolean selecionado;
    public int id_venda;
}
