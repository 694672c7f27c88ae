/*
 * Collects a product item's ingredient choices: a list of SuperIngrediente plus lists for added
 * optionals and removed ingredients, each with its own Bitmap images and estadoIngrediente states.
 * It uses the Android Bitmap class and the estadoIngrediente type nested in
 * AdicionarProdutosActivity2, so this data class depends on that activity.
 */
package com.bratedex.tchef.titanchef.Objetos;

import android.graphics.Bitmap;

import com.bratedex.tchef.titanchef.Activitys.AdicionarProdutosActivity2;

import java.util.ArrayList;
import java.util.List;

public class IngredientesItem {

    public List<SuperIngrediente> ingredientes;
    public ArrayList<String> opcionais;
    public ArrayList<String> removidos;
    public ArrayList<Bitmap> imagensOpcionais;
    public ArrayList<Bitmap> imagensRemovidos;
    public ArrayList<AdicionarProdutosActivity2.estadoIngrediente> estadosOpcionais;
    public ArrayList<AdicionarProdutosActivity2.estadoIngrediente> estadosRemovidos;

    /**
     * All seven lists are created empty here, so callers can add to any of them at once without
     * null checks.
     */
    public IngredientesItem(){

        ingredientes = new ArrayList<SuperIngrediente>();
        opcionais = new ArrayList<String>();
        removidos = new ArrayList<String>();
        imagensOpcionais = new ArrayList<Bitmap>();
        imagensRemovidos= new ArrayList<Bitmap>();
        estadosOpcionais = new ArrayList<AdicionarProdutosActivity2.estadoIngrediente>();
        estadosRemovidos = new ArrayList<AdicionarProdutosActivity2.estadoIngrediente>();

    }

}
