/*
 * Neighborhood record with its city and a service id and value.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Bairro {

    public int id_bairro;
    public String nome;
    public String cidade;
    public int id_cidade;
    /**
     * This is a boxed Double, so it can be null, unlike the int ids.
     */
    public Double valor_servico;
    public int id_servico;
}
