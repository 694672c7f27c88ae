/*
 * Divider record tied to a size, with a description, an image id and an active flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream reads and writes this class under the element name Divisor.
 */
@XStreamAlias("Divisor")
public class Divisor{

    public int id_divisor;
    public int id_tamanho;
    public String descricao;
    public Integer id_imagem;
    public Boolean ativo;
}
