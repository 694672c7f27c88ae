/*
 * Holds one ingredient id with two quantities and four boolean flags, all public and unvalidated.
 */
package com.bratedex.tchef.titanchef.Objetos.Pedidos;

public class IPTI
{
    public int id_ingrediente;
    public double quantidade;
    public double quantidade_baixa;
    public boolean incluso;
    public boolean com_sem;
    public boolean obrigatorio;
    public boolean modificado;
}
