/*
 * Notification record with every field stored as a String, plus a notified flag.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Notificacao {

    public String id;
    public String id_funcionario;
    public String tipo;
    public String texto;
    public String dataNotificacao;
    public String titulo;
    public String ip;
    public boolean notificado;
}
