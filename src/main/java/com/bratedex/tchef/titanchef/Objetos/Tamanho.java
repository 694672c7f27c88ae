/*
 * XStream maps this to the element Tamanho; id_imagem and ativo are boxed so they may be null.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Tamanho")
public class Tamanho
{
    public int id_tamanho;
    public int id_segmento;
    public String descricao;
    public Integer id_imagem;
    public Boolean ativo;
}
