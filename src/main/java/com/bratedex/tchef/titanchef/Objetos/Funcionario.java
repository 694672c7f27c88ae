/*
 * An employee and role, with flags for management, item removal, transfer and accessory swapping.
 */
package com.bratedex.tchef.titanchef.Objetos;

public class Funcionario {

    public Integer id_Funcionario;
    public int id_Funcao;
    public String nome;
    public boolean gerencia;
    public boolean removerItem;
    public boolean transferirItem;
    public boolean trocarAcessorio;
}
