/*
 * The stand-in for the native IKE/IPsec daemon, which can't be had here (see
 * README). It negotiates nothing: it checks only what can be checked without the daemon, that the
 * gateway's address resolves, that it accepts a TCP connection and that it has a certificate, and
 * then reports the tunnel up. It logs each step and the measurements it was handed to the VPN log.
 */
package com.jaldavan.rocketvpn.logic;

import com.jaldavan.rocketvpn.logic.VpnStateService.ErrorState;
import com.jaldavan.rocketvpn.logic.imc.attributes.Attribute;
import com.jaldavan.rocketvpn.model.GatewayVo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class IkeDaemon {

    private static final int CONNECT_TIMEOUT_MILLIS = 3000;
    /**
     * IKE's port, for a gateway that names none.
     */
    private static final int DEFAULT_PORT = 500;

    private final String logFile;

    public IkeDaemon(String logFile) {
        this.logFile = logFile;
    }

    /**
     * Brings the tunnel to the gateway up, as far as the stand-in can, and tells how that went.
     */
    public ErrorState initiate(GatewayVo gateway, List<Attribute> measurements) {
        int port = gateway.getPort() != null ? gateway.getPort() : DEFAULT_PORT;
        log("initiating to " + gateway.getIp() + ":" + port);
        for (Attribute attribute : measurements) {
            log("measurement " + attribute.getClass().getSimpleName() + " "
                    + hex(attribute.getEncoding()));
        }
        InetAddress address;
        try {
            if (gateway.getIp() == null) {
                throw new UnknownHostException("no address");
            }
            address = InetAddress.getByName(gateway.getIp());
        } catch (UnknownHostException e) {
            log("lookup of " + gateway.getIp() + " failed: " + e.getMessage());
            return ErrorState.LOOKUP_FAILED;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MILLIS);
        } catch (IOException e) {
            log(address.getHostAddress() + ":" + port + " unreachable: " + e.getMessage());
            return ErrorState.UNREACHABLE;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        if (gateway.getCert() == null || gateway.getCert().isEmpty()) {
            log("gateway " + gateway.getIp() + " has no certificate");
            return ErrorState.PEER_AUTH_FAILED;
        }
        log("tunnel to " + gateway.getIp() + " up");
        return ErrorState.NO_ERROR;
    }

    public void terminate(GatewayVo gateway) {
        log("tunnel to " + gateway.getIp() + " down");
    }

    private void log(String message) {
        CharonVpnService.log(logFile, "[IKE] " + message);
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
