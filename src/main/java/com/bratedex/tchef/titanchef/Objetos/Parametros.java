/*
 * General system parameters such as the default service, naming texts, company data, area code,
 * message titles and display flags.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.List;

public class Parametros {

    /**
     * These are boxed, so they can be null, unlike the two primitive booleans below.
     */
    public Integer id_Servico_Default;
    public Boolean preco_Medio;
    public String nomenclatura;
    public String imagemNomenclatura;
    public String cnpj;
    public String empresa;
    public String sincronizacao;
    public String ddd;
    public List<String> tituloRecado;
    public boolean extenderVenda;
    public boolean ocultarValor;
}
