/*
 * Holds a wallet's private key, public key, mnemonic words and id, set once in the constructor and
 * exposed through getters.
 */
package com.ixdevik.blockid.sdk.wallet;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BIDWallet {
    private  final String privateKey;
    private  final String publicKey;
    private  final List<String> mnemonic;
    private  final String id;

    public BIDWallet(String privateKey, String publicKey, List<String> mnemonic, String id) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.mnemonic = mnemonic;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the list reference given to the constructor, not a copy.
     */
    public List<String> getMnemonic() {
        return mnemonic;
    }

    public  String getPrivateKey() {
        return privateKey;
    }


    public String getPublicKey() {
        return publicKey;
    }
}
