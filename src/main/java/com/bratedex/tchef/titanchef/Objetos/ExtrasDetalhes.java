/*
 * Wraps a list of Extra items for one detail view.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;
import java.util.List;

public class ExtrasDetalhes {

    public List<Extra> Extras;

    /**
     * The list starts empty, so it is never null after construction.
     */
    public ExtrasDetalhes(){
        Extras = new ArrayList<Extra>();
    }
}
