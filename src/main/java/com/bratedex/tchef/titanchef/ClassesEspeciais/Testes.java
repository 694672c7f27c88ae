/*
 * Static helpers: one checks for an integer, the other pings a host once and returns the text
 * after "time=" on the second line of the ping output.
 */
package com.bratedex.tchef.titanchef.ClassesEspeciais;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Testes {
    /**
     * True only when Integer.parseInt accepts the text; "12" gives true, while "1.5" and
     * "99999999999" (out of int range) give false.
     */
    public static boolean isNumber(String texto) {
        boolean ret = false;
        try {
            Integer.parseInt(texto);
            ret = true;
        } catch (NumberFormatException e) {
        }
        return ret;
    }


    public static String getPing(String ip) {

        String resposta = "";
        try {
            // Sends a single verbose echo request and reads the whole stdout until the process
            // closes it.
            Process process = Runtime.getRuntime().exec(
                    new String[] {"ping", "-v", "-c", "1", ip});
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            int lidos;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((lidos = reader.read(buffer)) > 0) {
                output.append(buffer, 0, lidos);
            }
            reader.close();

            resposta = output.toString();


            // A line such as "64 bytes from host: icmp_seq=1 ttl=64 time=3.2 ms" yields "3.2 ms".
            // If that part is missing, the indexing throws and the catch returns "".
            resposta = resposta.split("\n")[1].split("time=")[1];

        } catch (Exception e) {
            e.printStackTrace();
            resposta = "";
        }

        return resposta;
    }
}
