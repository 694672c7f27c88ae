/*
 * Payment method definition: a description, a list of values and flags that choose which totals it
 * feeds (credit, discount, debt, payment, transfer). It also holds an enumpagamento code, a
 * register number and an auto-fill flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class FormaPagamento {


    public  int id_forma_pagamento;
    public String descricao;
    public String observacao;
    public ArrayList<Double> valores;
    public boolean ativo;
    public boolean need_cliente;
    public boolean alimenta_credito;
    public boolean alimenta_desconto;
    public int    enumpagamento;
    public boolean alimenta_divida;
    public boolean alimenta_pagamento;
    public boolean alimenta_transferencia;
    public int numero_registro;
    public boolean preencherautomatico;

    /**
     * Only valores is set up, as an empty list, so values can be appended right away. Every flag
     * starts false and every int starts at 0.
     */
    public FormaPagamento() {
        valores = new ArrayList<Double>();
    }
}
