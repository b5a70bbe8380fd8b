/*
 * Turns a CTAP2 command object into the CBOR bytes of its parameter map. toCborBytes picks a
 * builder by the command's class; a raw command skips encoding and passes its stored bytes
 * through. Each builder fills an integer-keyed MapModel and leaves out optional members that are
 * null, empty or false. The CBOR encoder then writes that map into a byte array, and any
 * IOException from encoding or decoding is rethrown unchecked.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.encoder.JavaCborEncoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ArrayModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.NegativeIntegerModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.SimpleValueModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;
import com.ixdevik.fido2authenticator.fido2.webauthn.ClientPinCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Encodes the parameters of a CTAP2 request as the CBOR map the authenticator expects (CTAP 2.0,
 * section 5). A request without parameters gives null.
 */
public class CTap2CborManger {

    public byte[] toCborBytes(CTap2CommandAndResponseManager command) {
        try {
            // Raw commands are checked before any map is built, so their bytes go out unchanged.
            if (command instanceof CTap2CommandAndResponseManager.RawCTap2CommandManager) {
                return ((CTap2CommandAndResponseManager.RawCTap2CommandManager) command).getData();
            }
            MapModel map;
            if (command instanceof CreateAuthenticatorCredential) {
                map = makeCredentialMap((CreateAuthenticatorCredential) command);
            } else if (command instanceof GetAuthenticatorAssertion) {
                map = getAssertionMap((GetAuthenticatorAssertion) command);
            } else if (command instanceof ClientPinCommand) {
                map = clientPinMap((ClientPinCommand) command);
            } else {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new JavaCborEncoder(out).encode(map);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static MapModel makeCredentialMap(CreateAuthenticatorCredential command) {
        MapModel map = new MapModel();
        // Keys 1 to 4 are always set: client data hash, rp, user and credential parameters. The rp
        // id and user id are always written, while names and icons are left out when null.
        map.put(key(1), new ByteStringModel(command.getClientDataHas()));
        PublicKeyCredentialRp rp = command.getPublicKeyCredentialRp();
        MapModel rpMap = new MapModel().put(text("id"), text(rp.id()));
        putText(rpMap, "name", rp.name());
        putText(rpMap, "icon", rp.icon());
        map.put(key(2), rpMap);
        PublicKeyCredentialUser user = command.getPublicKeyCredentialUser();
        MapModel userMap = new MapModel().put(text("id"), new ByteStringModel(user.id()));
        putText(userMap, "name", user.name());
        putText(userMap, "displayName", user.displayName());
        putText(userMap, "icon", user.icon());
        map.put(key(3), userMap);
        ArrayModel params = new ArrayModel();
        for (PublicKeyCredentialParameters parameters : command.getPublicKeyCredentialParameters()) {
            // The sign picks the CBOR type: -7 (ES256) becomes a negative integer, and a positive
            // id becomes an unsigned one.
            long alg = parameters.alg();
            params.add(new MapModel()
                    .put(text("alg"), alg < 0 ? new NegativeIntegerModel(alg) : new UnsignedIntegerModel(alg))
                    .put(text("type"), text(parameters.type().type)));
        }
        map.put(key(4), params);
        // An empty exclude list is treated like a missing one, so key 5 is left out.
        if (command.getExcludeList() != null && !command.getExcludeList().isEmpty()) {
            map.put(key(5), descriptors(command.getExcludeList()));
        }
        CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions options = command.getOptions();
        if (options != null) {
            // Only options that differ from the authenticator's defaults (false) are sent.
            MapModel optionsMap = new MapModel();
            if (Boolean.TRUE.equals(options.isRK())) {
                optionsMap.put(text("rk"), SimpleValueModel.TRUE);
            }
            if (Boolean.TRUE.equals(options.isUV())) {
                optionsMap.put(text("uv"), SimpleValueModel.TRUE);
            }
            // When both options are false or null, the empty map is dropped rather than sent as
            // key 7.
            if (!optionsMap.getKeys().isEmpty()) {
                map.put(key(7), optionsMap);
            }
        }
        // pinAuth goes under key 8 and the protocol under key 9.
        putPin(map, 8, command.getPinAuth(), command.getPinProtocol());
        return map;
    }

    private static MapModel getAssertionMap(GetAuthenticatorAssertion command) {
        MapModel map = new MapModel();
        // The getAssertion keys are 1 rpId, 2 hash, 3 allow list, 5 options, 6 pinAuth and 7
        // protocol.
        map.put(key(1), text(command.getRpId()));
        map.put(key(2), new ByteStringModel(command.getClientDataHash()));
        if (command.getAllowList() != null && !command.getAllowList().isEmpty()) {
            map.put(key(3), descriptors(command.getAllowList()));
        }
        MapModel optionsMap = new MapModel();
        // Unlike uv, up is also sent when false, because the authenticator treats a missing up as
        // true. A null up leaves it out.
        if (command.getUp() != null) {
            optionsMap.put(text("up"), command.getUp() ? SimpleValueModel.TRUE : SimpleValueModel.FALSE);
        }
        if (Boolean.TRUE.equals(command.getUv())) {
            optionsMap.put(text("uv"), SimpleValueModel.TRUE);
        }
        if (!optionsMap.getKeys().isEmpty()) {
            map.put(key(5), optionsMap);
        }
        // pinAuth goes under key 6 and the protocol under key 7.
        putPin(map, 6, command.getPinAuth(), command.getPinProtocol());
        return map;
    }

    private static MapModel clientPinMap(ClientPinCommand command) throws IOException {
        MapModel map = new MapModel();
        // Protocol and subcommand are always sent; the remaining keys are added only when their
        // value is set.
        map.put(key(1), key(command.getPinProtocol()));
        map.put(key(2), key(command.getSubCommand()));
        if (command.getKeyAgreement() != null) {
            // The key agreement is held as an encoded COSE_Key; it is sent as that map.
            map.put(key(3), JavaCborDecoder.decode(command.getKeyAgreement()).get(0));
        }
        if (command.getPinAuth() != null) {
            map.put(key(4), new ByteStringModel(command.getPinAuth()));
        }
        if (command.getNewPinEnc() != null) {
            map.put(key(5), new ByteStringModel(command.getNewPinEnc()));
        }
        if (command.getPinHashEnc() != null) {
            map.put(key(6), new ByteStringModel(command.getPinHashEnc()));
        }
        return map;
    }

    private static ArrayModel descriptors(List<PublicKeyCredentialDescriptor> list) {
        ArrayModel array = new ArrayModel();
        for (PublicKeyCredentialDescriptor descriptor : list) {
            PublicKeyCredentialType type = descriptor.publicKeyCredentialType();
            array.add(new MapModel()
                    .put(text("id"), new ByteStringModel(descriptor.id()))
                    .put(text("type"), text(type != null ? type.type : PublicKeyCredentialType.PUBLIC_KEY.type)));
        }
        return array;
    }

    private static void putPin(MapModel map, int pinAuthKey, byte[] pinAuth, Integer pinProtocol) {
        if (pinAuth != null) {
            map.put(key(pinAuthKey), new ByteStringModel(pinAuth));
            // The protocol is written only together with pinAuth, and a null protocol becomes 1.
            // Without pinAuth, neither key is written.
            map.put(key(pinAuthKey + 1), key(pinProtocol != null ? pinProtocol : 1));
        }
    }

    private static void putText(MapModel map, String name, String value) {
        if (value != null) {
            map.put(text(name), text(value));
        }
    }

    /**
     * This helper serves both for integer map keys and for small integer values such as the PIN
     * protocol and the subcommand.
     */
    private static UnsignedIntegerModel key(long value) {
        return new UnsignedIntegerModel(value);
    }

    private static UnicodeStringModel text(String value) {
        return new UnicodeStringModel(value);
    }
}
