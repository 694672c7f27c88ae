/*
 * One size of a product with its price, packaging cost, minimum quantity and step, the impresso
 * and isrodizio flags, and its printers.
 */
package com.bratedex.tchef.titanchef.Objetos;

import java.util.List;

public class ProdutoTamanho {

    public Integer id_produto_tamanho;
    public int id_produto;
    public int id_tamanho;
    public int id_imagem;
    public String descricao;
    public String descricaoProduto;
    public Double valor;
    public double valor_embalagem;
    public Double quantidade_minima;
    public Double quantidade_salto;
    public boolean impresso;
    public boolean isrodizio;
    public List<ProdutoTamanhoImpressora> id_impressora;
}
