/*
 * Product segment with a description, an image id, a terminology print flag and an active flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream maps this class to the element name Segmento.
 */
@XStreamAlias("Segmento")
public class Segmento {

    public int id_segmento;
    public String descricao;
    public Integer id_imagem;
    public boolean print_terminologia;
    public Boolean ativo;

    /**
     * Returns only the description, so anything that shows the object through toString displays
     * that text, or null when it is unset.
     */
    public String toString(){
        return descricao;
    }

}
