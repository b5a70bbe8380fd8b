package keys;

import com.ixdevik.blockid.sdk.wallet.BIDWallet;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.wallet.DeterministicSeed;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the SDK's HD wallets: a new one from fresh entropy or one restored from its mnemonic
 * seed, each derived along a BIP-32 path. The keys are hex text: the private key, and the
 * uncompressed public key; the wallet's id (the DID) is the key's Ethereum-style address, so a
 * restored wallet keeps its id.
 */
public class WalletManager {
    /** The path used for new wallets, the same one restoreWallet derives. */
    private static final String[] DEFAULT_PATH = "m/44'/60'/0'/0/0".split("/");
    private static WalletManager instance;
    private BIDWallet wallet;

    public static synchronized WalletManager getInstance() {
        if (instance == null) {
            instance = new WalletManager();
        }
        return instance;
    }

    /**
     * Derives the key at path ("m" followed by segments, a trailing apostrophe marking a hardened
     * one) from the seed.
     */
    public BIDWallet createWalletFromSeed(DeterministicSeed seed, String[] path) {
        DeterministicKey key = HDKeyDerivation.createMasterPrivateKey(seed.getSeedBytes());
        for (String segment : path) {
            if (segment.equals("m")) {
                continue;
            }
            boolean hardened = segment.endsWith("'");
            int index = Integer.parseInt(hardened ? segment.substring(0, segment.length() - 1) : segment);
            key = HDKeyDerivation.deriveChildKey(key, new ChildNumber(index, hardened));
        }
        List<String> mnemonic = seed.getMnemonicCode() == null ? new ArrayList<>() : new ArrayList<>(seed.getMnemonicCode());
        String address = Keys.getAddress(ECKeyPair.create(key.getPrivKey()));
        wallet = new BIDWallet(key.getPrivateKeyAsHex(), key.decompress().getPublicKeyAsHex(), mnemonic, address);
        return wallet;
    }

    /** A new wallet from 128 bits of fresh entropy (a 12-word mnemonic). */
    public BIDWallet generateWallet() {
        DeterministicSeed seed = new DeterministicSeed(new SecureRandom(), DeterministicSeed.DEFAULT_SEED_ENTROPY_BITS, "");
        return createWalletFromSeed(seed, DEFAULT_PATH);
    }

    /**
     * The factory's wallet: the one made last, or a new one when none was made in this process
     * (BlockIDSDK falls back to it while it holds no wallet of its own, and reads its keys at once).
     */
    public BIDWallet getWallet() {
        return wallet != null ? wallet : generateWallet();
    }
}
