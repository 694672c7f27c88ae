/*
 * Carries a sale id together with a list of table ids. The list stays null until something assigns
 * it.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class AlterarAcessorios {

    public int id_venda;
    public ArrayList<Integer> ids_mesas;

}
