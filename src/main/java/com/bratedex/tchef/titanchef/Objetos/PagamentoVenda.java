/*
 * Payment request for one sale: the payment methods used, an employee, the total and paid values,
 * and a final-payment flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.List;

public class PagamentoVenda {


    public List<FormaPagamento> formas_pagamento;
    public int id_venda;
    public int id_funcionario;
    public double valor_total;
    public double valor_pago;
    public boolean pagamento_final;


}
