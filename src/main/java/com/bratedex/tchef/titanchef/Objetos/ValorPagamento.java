/*
 * Pairs a payment id with an amount.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class ValorPagamento
{
    public int id_pagamento;
    public double valor;
}
