/*
 * Holds a notification code, four ids and four strings for name, number, time and employee; unlike
 * the classes around it, it has no protocol id field.
 */
package com.bratedex.tchef.titanchef.Protocolos.Enviar;

public class Ligacao
{
    public int codigo_notificacao;
    public int id_ligacao;
    public int id_funcionario;
    public int id_cliente;
    public int id_status_ligacao;
    public String nome;
    public String numero;
    public String horario;
    public String funcionario;

}
