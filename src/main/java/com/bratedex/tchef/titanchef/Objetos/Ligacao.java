/*
 * Phone call record with caller number and name, status, employee, time text, a notification code
 * and a Cliente object.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Ligacao {

    public int id_ligacao;
    public int id_cliente;
    public int id_status_ligacao;
    public String numero;
    public String nome;
    public String funcionario;
    public String horario;
    public int codigo_notificacao;
    /**
     * Kept next to id_cliente; it stays null unless assigned.
     */
    public Cliente cliente;
}
