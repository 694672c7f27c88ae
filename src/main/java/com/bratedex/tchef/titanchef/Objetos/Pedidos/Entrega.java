/*
 * Holds one item's packaging flag and packaging cost, a quantity, a note and an employee id, with
 * no validation.
 */
package com.bratedex.tchef.titanchef.Objetos.Pedidos;

public class Entrega
{
    public int id_funcionario;
    public double quantidade;
    public String observacao;
    public boolean embalar;
    public double valor_embalagem;
}
