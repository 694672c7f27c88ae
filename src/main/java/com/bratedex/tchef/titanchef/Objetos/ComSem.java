/*
 * Keeps two lists of text entries, Com and Sem, for with and without choices.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;
import java.util.List;

public class ComSem {

    public List<String> Com;
    public List<String> Sem;


    /**
     * Both lists start empty, so callers can add to them without null checks.
     */
    public ComSem(){
        Com = new ArrayList<String>();
        Sem = new ArrayList<String>();
    }
}
