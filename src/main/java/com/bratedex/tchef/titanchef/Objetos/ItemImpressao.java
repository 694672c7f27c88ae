package com.bratedex.tchef.titanchef.Objetos;

/**
 * Only the element type of ImprimirPedidos.ItensImpressao; no caller reads or fills one yet.
 */
public class ItemImpressao {
}
