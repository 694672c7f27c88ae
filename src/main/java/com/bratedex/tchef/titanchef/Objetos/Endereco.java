/*
 * Delivery address with its street data, neighborhood, service id and service value. It is
 * Serializable, so it can pass through Java serialization.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.io.Serializable;

public class Endereco implements Serializable {

    public String bairro;
    public String rua;
    public String numero;
    public String complemento;
    public String referencia;
    public int id_endereco;
    public int id_bairro;
    /**
     * id_servico is boxed and may be null, while valorServico is a primitive that defaults to 0.0.
     */
    public Integer id_servico;
    public double valorServico;
}
