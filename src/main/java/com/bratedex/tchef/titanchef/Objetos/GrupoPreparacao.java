/*
 * Groups the preparations of one sale for one printer, with elapsed time text, sale description,
 * employee and total quantity.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.ArrayList;

public class GrupoPreparacao {

    public String tempo_passado;
    public String descricao_venda;
    public String funcionario;
    public int id_venda;
    public int id_impressora;
    public double  quantidade_total;
    /**
     * This list is null until assigned.
     */
    public ArrayList<Preparacao> preparacoes;
}
