/*
 * Stand-in for the NAO engine's internal clients and measurement logger (part of the native library's stand-in, see
 * NaoEngine): the clients registered by the SDK's NaoInternalClient, and the IMeasureLogger that writes what it is
 * given to the file startLoggingMeasurements names, one line each, in its own plain format:
 *   <sensor type> <packet bytes in hex>              each sensor packet (MEMS ones only while MEMS recording is on)
 *   USERLOC <time> <x> <y> <z> <locType>              each marker or user location
 * The file is closed on stopLoggingMeasurements.
 */
package com.daldalor.host.nao;

import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class NaoLogger extends IMeasureLogger {

    final List<INAOInternalClient> clients = new CopyOnWriteArrayList<>();
    private Writer out;
    private boolean memsRecording;

    boolean register(INAOInternalClient client, ISensorRequestListener requestListener) {
        clients.add(client);
        return true;
    }

    boolean unregister(INAOInternalClient client) {
        return clients.remove(client);
    }

    /** A sensor packet the engine received: written to the log while logging. */
    synchronized void onPacket(TSENSORTYPE type, byte[] data) {
        if (out == null || (type == TSENSORTYPE.MEMS && !memsRecording)) {
            return;
        }
        StringBuilder line = new StringBuilder(type.name()).append(' ');
        for (byte b : data) {
            line.append(String.format("%02x", b));
        }
        write(line.toString());
    }

    @Override
    public synchronized void onNewUserLoc(LocationFix fix, int locType) {
        if (out != null) {
            write("USERLOC " + fix.getTime() + " " + fix.getX() + " " + fix.getY() + " " + fix.getZ() + " " + locType);
        }
    }

    @Override
    public synchronized void setMemsRecording(boolean memsRecording) {
        this.memsRecording = memsRecording;
    }

    @Override
    public synchronized void startLoggingMeasurements(String identifier, boolean append) {
        stopLoggingMeasurements();
        try {
            out = new FileWriter(identifier, append);
        } catch (IOException e) {
            error("cannot log measurements to " + identifier + ": " + e.getMessage());
        }
    }

    @Override
    public synchronized void stopLoggingMeasurements() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            error("cannot close the measurement log: " + e.getMessage());
        }
        out = null;
    }

    private void write(String line) {
        try {
            out.write(line + "\n");
        } catch (IOException e) {
            error("cannot write the measurement log: " + e.getMessage());
        }
    }

    private void error(String message) {
        for (INAOInternalClient client : clients) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, message);
        }
    }
}
