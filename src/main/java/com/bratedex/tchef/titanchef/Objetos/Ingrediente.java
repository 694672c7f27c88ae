/*
 * Ingredient record with its display data, unit, type and group ids and stock status id. It also
 * holds stock, entry and exit quantities, an entry value and group names.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream maps this class to the element name Ingrediente.
 */
@XStreamAlias("Ingrediente")
public class Ingrediente {


    public int id_ingrediente;
    public String descricao;
    public String cor;
    /**
     * The boxed ids may be null when absent, while the double quantities default to 0.0.
     */
    public Integer id_imagem;
    public String unidade;
    public Integer id_tipo_ingrediente;
    public Integer id_ingrediente_grupo;
    public Integer id_status_estoque;
    public double estoque;
    public double quantidadeSaida;
    public double quantidadeEntrada;
    public double quantidade;
    public double valorEntrada;
    public String grupo_ingrediente;
    public String grupo_estoque;
}
