/*
 * Stores app settings for reaching the server and logging in to management. It keeps the current
 * and last server IP, network SSID, company and user names, several flags and a long ultimaConexao
 * value.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Configuracoes {

    public String IP_servidor;
    public String SSID;
    public String empresa;
    public String nomeUsuario;
    public String Ultima_senhaGerencia;
    public String Ultima_conexaoGerencia;
    public String Ultimo_usuarioGerencia;
    public String Ultimo_IP_servidor;
    /**
     * The three booleans default to false until set.
     */
    public boolean IP_manual;
    public boolean novaVersao;
    public long ultimaConexao;
    public boolean pingAtivo;

}
