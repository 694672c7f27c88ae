/*
 * Records a stock movement for one ingredient: quantity in, quantity out, a value, a description
 * and the employee id.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class EntradaSaida {

    public int id_ingrediente;
    public double entrada;
    public double saida;
    public double valor;
    public String descricao;
    public int id_funcionario;


    /**
     * All six fields are set at once, so an instance is complete when built. A pure entry would
     * pass saida as 0, and a pure exit would pass entrada as 0.
     */
    public EntradaSaida(int id_ingrediente, double entrada, double saida, double valor, String descricao, int id_funcionario) {

        this.id_ingrediente = id_ingrediente;
        this.entrada = entrada;
        this.saida = saida;
        this.valor = valor;
        this.descricao = descricao;
        this.id_funcionario = id_funcionario;

    }
}
