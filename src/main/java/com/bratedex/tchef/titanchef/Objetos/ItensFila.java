/*
 * Queue entry pairing a list of item identifiers with a sale id and a saved flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class ItensFila {

    public ArrayList<IdentificadoresItem> listaItens;
    public int id_venda;
    public boolean salvo;

    /**
     * The given list is kept by reference, not copied, so later changes by the caller show up
     * here. salvo always starts false.
     */
    public ItensFila (ArrayList<IdentificadoresItem> itens, int id){

        this.listaItens = itens;
        this.id_venda = id;
        this.salvo = false;
    }

}
