/*
 * Mutable model of one sale item, gathering ids, text labels, prices and print flags, with an
 * optional Entrega and lists of Extra and IPT entries.
 */
package com.bratedex.tchef.titanchef.Objetos.Pedidos;

import java.util.ArrayList;

public class ItemVendaModel
{
    public int id_item;
    public int id_bandeira;
    public int id_impressora;
    /**
     * Boxed, unlike the int ids above, so it can be null.
     */
    public Integer id_sabor;
    public String descricao;
    public String tamanho;
    public String segmento;
    public String sabor;
    public String personalizacao;
    public String funcionario;
    public double valor_venda;
    public double valor_extras;
    public boolean isRodizio;
    public boolean fracional;
    public boolean imprimir;
    public boolean imprimirDescricao;
    public boolean bonus;
    public boolean ItemNovo;
    public Entrega entrega;
    /**
     * Not initialised here, so extras and ptis stay null until a caller assigns them.
     */
    public ArrayList<Extra> extras;
    public ArrayList<IPT> ptis;
}
