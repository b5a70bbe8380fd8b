/*
 * Turns the raw CBOR bytes of an authenticator get-assertion reply into a GetAssertionResponse.
 * makeResponse decodes the bytes and reads the first item as an integer-keyed map, and a second
 * step parses the text-keyed user map. The client data JSON is not in the reply, so it is copied
 * from the request given to the constructor. Wrong entry types and decoding failures leave
 * makeResponse as IOException.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;
import com.ixdevik.fido2authenticator.fido2.ctap2.GetAuthenticatorAssertion;
import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialUser;
import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.encoder.JavaCborEncoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.NumberModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GetAssertionResponseListener implements CTap2CommandAndResponseManager.CTap2ResponseListener<GetAssertionResponse> {

	public GetAssertionResponseListener(GetAuthenticatorAssertion getAssertion) {
		this.getAssertion = getAssertion;
	}

	private static final String K_ICON = "icon";
	private static final String K_DISPLAY_NAME = "displayName";
	private static final String K_NAME = "name";
	private static final String K_ID = "id";
	/**
	 * The request this listener answers, read only for its client data JSON.
	 */
	private final GetAuthenticatorAssertion getAssertion;

	// Response map keys: 1 credential, 2 authData, 3 signature, 4 user, 5 numberOfCredentials
	private GetAssertionResponse readGetAssertionResponse(DataModel model) throws IOException {
		UnsignedIntegerModel userKey = new UnsignedIntegerModel(4L);
		// The model must be a CBOR map; any other type throws ClassCastException, which
		// makeResponse rewraps.
		MapModel map = (MapModel)model;
		DataModel credentialModel = map.get(new UnsignedIntegerModel(1L));
		ByteStringModel authDataModel = (ByteStringModel)map.get(new UnsignedIntegerModel(2L));
		ByteStringModel signatureModel = (ByteStringModel)map.get(new UnsignedIntegerModel(3L));
		DataModel userModel = map.get(userKey);
		// The count is optional and becomes null when key 5 is absent; when present, intValue
		// keeps only the low 32 bits, so a value of 3 yields 3 but one beyond the int range wraps
		// around.
		NumberModel numberOfCredentialsModel = (UnsignedIntegerModel)map.get(new UnsignedIntegerModel(5L));
		PublicKeyCredentialUser user = this.readPublicKeyCredentialUser(userModel);
		byte[] credential;
		// The credential entry is re-encoded to CBOR as a whole rather than unpacked, so callers
		// get the complete encoded structure, or null when key 1 is absent.
		if (credentialModel != null) {
			credential = writeCborDataToBytes(credentialModel);
		} else {
			credential = null;
		}

		return GetAssertionResponse.create(credential, authDataModel.getBytes(), signatureModel.getBytes(), user, numberOfCredentialsModel != null ? Integer.valueOf(numberOfCredentialsModel.getBigIntegerValue().intValue()) : null, this.getAssertion.getClientDataJson().getBytes());
	}

	private PublicKeyCredentialUser readPublicKeyCredentialUser(DataModel model) throws IOException {
		if (model == null) {
			return null;
		} else if (model.getMajorType() != MajorType.MAP) {
			// Reached when the user entry exists but is not a map, for example a plain byte
			// string.
			throw new IOException(FidoErrorManager.Error.UNEXPECTED_MAJOR_TYPE.getMessage());
		} else {
			MapModel map = (MapModel)model;
			// The user id is read as a byte string while name, displayName and icon are text
			// strings; each of those three becomes null when its key is missing.
			ByteStringModel idModel = (ByteStringModel)map.get(new UnicodeStringModel("id"));
			UnicodeStringModel nameModel = (UnicodeStringModel)map.get(new UnicodeStringModel("name"));
			UnicodeStringModel displayNameModel = (UnicodeStringModel)map.get(new UnicodeStringModel("displayName"));
			UnicodeStringModel iconModel = (UnicodeStringModel)map.get(new UnicodeStringModel("icon"));
			byte[] id = idModel.getBytes();
			String icon = null;
			String name;
			if (nameModel != null) {
				name = nameModel.getUnicodeString();
			} else {
				name = null;
			}

			String displayName;
			if (displayNameModel != null) {
				displayName = displayNameModel.getUnicodeString();
			} else {
				displayName = null;
			}

			if (iconModel != null) {
				icon = iconModel.getUnicodeString();
			}

			return PublicKeyCredentialUser.create(id, name, displayName, icon);
		}
	}

	private static byte[] writeCborDataToBytes(DataModel model) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		new JavaCborEncoder(stream).encode(model);
		return stream.toByteArray();
	}

	@Override
	public GetAssertionResponse makeResponse(byte[] bytes) throws IOException {
		try {
			// Only the first decoded top-level item is read; any later items in the bytes are
			// ignored.
			return this.readGetAssertionResponse((DataModel) JavaCborDecoder.decode(bytes).get(0));
		} catch (ClassCastException | IOException e) {
			// Cast failures and decode or shape errors share one message, with the cause kept.
			throw new IOException(FidoErrorManager.Error.RECEIVED_INCORRECT_CLASS.getMessage(), e);
		}
	}
}
