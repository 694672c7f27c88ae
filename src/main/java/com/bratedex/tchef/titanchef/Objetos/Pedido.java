/*
 * Order record with text, date string, employee, status, order and printer ids.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Pedido {

    public String texto;
    public String data_pedido;
    public int id_funcionario;
    public int id_status_pedido;
    public int id_pedido;
    public int id_impressora;
}
