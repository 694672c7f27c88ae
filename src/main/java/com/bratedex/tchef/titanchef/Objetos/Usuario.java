/*
 * XStream maps this to the element Usuario; it holds login and password text, and its boxed ids
 * and ativo flag may be null.
 */
package com.bratedex.tchef.titanchef.Objetos;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Usuario")
public class Usuario
{
    public int id_usuario;
    public String senha;
    public String login;
    public Integer id_funcionario;
    public Integer id_bandeira;
    public Integer id_mesa;
    public Boolean ativo;

    /**
     * Leaves every field at its default.
     */
    public Usuario()
    {
    }

}
