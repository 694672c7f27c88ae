/*
 * XStream writes this under the element name SubDivisor; it holds an id, a nullable parent id and
 * two nullable prices.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("SubDivisor")
public class SubDivisor
{
    public int id_sub_divisor;
    public Integer id_divisor;
    public String descricao;
    public Double valor;
    public Double preco;

    /**
     * Leaves every field at its default, with the boxed ones null.
     */
    public SubDivisor(){}

    /**
     * Sets every field except preco, which stays null.
     */
    public SubDivisor(int id_sub_divisor, Integer id_divisor, String descricao, Double valor)
    {
        this.id_sub_divisor = id_sub_divisor;
        this.id_divisor = id_divisor;
        this.descricao = descricao;
        this.valor = valor;
    }
}
