/*
 * Holds one shared Gson parser with default settings, created lazily, and builds random strings of
 * digits and lowercase letters.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Random;

public class Utils {
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    private static Gson gson;

    public static Gson getGsonParser() {
        // Built on the first call; later calls reuse the same instance.
        if (null == gson) {
            GsonBuilder builder = new GsonBuilder();
            gson = builder.create();
        }
        return gson;
    }

    /**
     * Each character is drawn uniformly from 36 symbols. A size of 0 returns "", and a negative
     * size throws from the StringBuilder constructor.
     */
    public static String getRandomString(int sizeOfRandomString){
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;i++)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }
}
