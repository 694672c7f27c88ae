/*
 * Order ticket data: a message, employee, sale, printer and an ip string.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Comanda {

    public String recado;
    public String funcionario;
    /**
     * The ids are boxed Integers, so any of them can be null when not sent.
     */
    public Integer   id_Funcionario;
    public Integer id_Venda;
    public Integer id_Impressora;
    public String ip;
    }
