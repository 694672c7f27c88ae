package com.bratedex.tchef.titanchef.ClassesEspeciais;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * ESC/POS printing on a paired Bluetooth printer over the serial port profile (RFCOMM).
 * connectPrinter connects on its own thread and calls the listener from that thread, so
 * onConnected may print and sleep there.
 */
public class BluetoothPrinter {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final byte ESC = 0x1B;

    private BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream saida;

    public interface PrinterConnectListener {
        void onConnected() throws InterruptedException;

        void onFailed();
    }

    public BluetoothPrinter(BluetoothDevice device) {
        this.device = device;
    }

    public void connectPrinter(final PrinterConnectListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    saida = socket.getOutputStream();
                    // ESC @ resets the printer; ESC t 16 selects code page WPC1252 for accents.
                    saida.write(new byte[]{ESC, '@', ESC, 't', 16});
                } catch (IOException e) {
                    Log.e("BluetoothPrinter", "" + e.getMessage());
                    finish();
                    listener.onFailed();
                    return;
                }
                try {
                    listener.onConnected();
                } catch (InterruptedException e) {
                    finish();
                }
            }
        }).start();
    }

    /**
     * ESC ! sets the print mode: 0x30 is double width and height (expanded), 0x08 emphasised.
     * The mode goes back to normal after the text.
     */
    public void printText(String texto, boolean expandido, boolean enfatizado) {
        int modo = (expandido ? 0x30 : 0) | (enfatizado ? 0x08 : 0);
        try {
            saida.write(new byte[]{ESC, '!', (byte) modo});
            saida.write(texto.getBytes("windows-1252"));
            saida.write(new byte[]{ESC, '!', 0});
            saida.flush();
        } catch (Exception e) {
            Log.e("BluetoothPrinter", "" + e.getMessage());
        }
    }

    /**
     * ESC d 4 feeds four lines, so the last lines clear the cutter.
     */
    public void feedPaper() {
        try {
            saida.write(new byte[]{ESC, 'd', 4});
            saida.flush();
        } catch (Exception e) {
            Log.e("BluetoothPrinter", "" + e.getMessage());
        }
    }

    public void finish() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("BluetoothPrinter", "" + e.getMessage());
        }
        socket = null;
        saida = null;
    }
}
