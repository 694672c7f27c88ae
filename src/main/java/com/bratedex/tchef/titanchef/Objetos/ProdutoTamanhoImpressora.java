/*
 * Links a product size to a printer, with an image id, a description and a default flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream uses ProdutoTamanhoImpressora as the element name; every field is boxed and may be null.
 */
@XStreamAlias("ProdutoTamanhoImpressora")
public class ProdutoTamanhoImpressora {

    public Integer id_produto_tamanho;
    public Integer id_imagem;
    public Integer id_impressora;
    public String descricao;
    public Boolean isPadrao;
}
