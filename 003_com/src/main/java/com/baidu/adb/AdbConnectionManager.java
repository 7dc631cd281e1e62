/*
 * Opens ADB sessions to a host on port 5555 and keeps them in a process-wide singleton, keyed by
 * host. getAdbConnection is the only entry point. It reuses a cached connection that still reports
 * connected. Otherwise newAdbConnection closes every cached connection to other hosts, opens a
 * socket, builds the crypto from an RSA key pair kept in default SharedPreferences, and caches the
 * connection only if connect() succeeds. Because each insert follows that clearing, the map never
 * holds more than one host.
 */
package com.baidu.adb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;

public enum AdbConnectionManager {

    instance;

    private static final String TAG = "AdbConnectionManager";
    private static final String KEY_PUBLIC = "publicKey";
    private static final String KEY_PRIVATE = "privateKey";

    private HashMap<String, AdbConnection> connections = new HashMap<>();

    private AdbConnection newAdbConnection(String host, Context context) {
        // Runs before the socket opens, so connections to other hosts are closed even if this
        // attempt fails; a stale entry for this same host stays until the put below replaces it on
        // success.
        clearDeadConnections(host);

        AdbConnection conn = null;
        Socket sock = new Socket();
        try {
            // The 5000 ms timeout makes an unreachable host end in the catch block and a null
            // return instead of blocking.
            sock.connect(new InetSocketAddress(host, 5555), 5000);
            AdbCrypto crypto = AdbCrypto.create(new ByteEncoder() {
                @Override
                public String encode(byte[] data) {
                    return Base64.encodeToString(data, Base64.DEFAULT);
                }
            }, getKeyPair(context));

            conn = AdbConnection.create(sock, crypto, context);
            conn.connect();
            connections.put(host, conn);

        } catch (Exception t) {
            // Any failure in connecting, crypto setup or the handshake lands here; the socket is
            // closed so it does not leak, and null tells the caller there is no connection.
            t.printStackTrace();
            try {
                sock.close();
            } catch (Exception e) {
                Log.i(TAG, "Exception closing socket, ignore");
            }
            conn = null;
        }

        return conn;
    }

    /**
     * Once stored, the same key pair is returned on every call: the first call generates a
     * 2048-bit pair and saves its X.509 and PKCS#8 encodings as Base64, and later calls rebuild
     * the keys from them. If only one key is stored, a new pair overwrites it.
     */
    private static KeyPair getKeyPair(Context context) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyPair pair;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.contains(KEY_PUBLIC) && sp.contains(KEY_PRIVATE)) {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(sp.getString(KEY_PUBLIC, null), Base64.DEFAULT)));
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(sp.getString(KEY_PRIVATE, null), Base64.DEFAULT)));
            pair = new KeyPair(publicKey, privateKey);
        } else {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048);
            pair = keyGen.generateKeyPair();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_PUBLIC, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT));
            editor.putString(KEY_PRIVATE, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT));
            editor.apply();
        }
        return pair;
    }

    public synchronized AdbConnection getAdbConnection(String host, Context context) {
        AdbConnection adbConnection = this.connections.get(host);

        if (adbConnection == null || !adbConnection.isConnected()) {
            return newAdbConnection(host, context);
        }

        return adbConnection;
    }

    /**
     * Closes and removes every cached connection whose host differs from the given one; a failed
     * close is logged and the entry is still removed, through the iterator so the loop over keySet
     * stays valid.
     */
    private void clearDeadConnections(String remember) {
        for (Iterator<String> it = connections.keySet().iterator(); it.hasNext(); ) {
            String ip = it.next();
            if (ip.compareTo(remember) != 0) {
                try {
                    connections.get(ip).close();
                } catch (Exception t) {
                    Log.i(TAG, "Exception in clearDeadConnections, ignore");
                }
                it.remove();
            }
        }
    }
}
