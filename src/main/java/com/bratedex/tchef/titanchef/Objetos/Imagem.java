package com.bratedex.tchef.titanchef.Objetos;

/**
 * imagem is the picture in Base64.
 */
public class Imagem {

    public int id_imagem;
    public String imagem;
}
