/*
 * One delivery of an item within a sale, with a nullable employee and quantity.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Entrega {

    public int id_Venda;
    public int id_Item;
    public Integer id_Funcionario;
    public Integer quantidade;
    public String data_entrega;
    public boolean Embalar;
    public boolean cancelado;
}
