/*
 * Message tagged with protocol id 011 that names an entity and a sale and lists ItemImpressao
 * entries.
 */
package com.bratedex.tchef.titanchef.Protocolos.Enviar;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.bratedex.tchef.titanchef.Objetos.ItemImpressao;

import java.util.ArrayList;
import java.util.List;

public class ImprimirPedidos
{
    final String IdProtocolo = "011";
    public Integer IdEntidade;
    public Integer IdVenda;
    @XStreamAlias("ItensImpressao")
    public List<ItemImpressao> ItensImpressao;

    public ImprimirPedidos()
    {
        // The list starts empty so items can be added right away without hitting null.
        ItensImpressao = new ArrayList<>();
    }
}
