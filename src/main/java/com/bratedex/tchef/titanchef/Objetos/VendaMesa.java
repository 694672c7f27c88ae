/*
 * Links a sale id to a table id.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class VendaMesa {

    public int id_Venda;
    public int id_Mesa;
}
