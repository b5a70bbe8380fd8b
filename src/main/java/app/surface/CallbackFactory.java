/*
 * Lets one class stand in for several callback types. The shared instances differ only by the kind
 * number, and only apply reads it. extract, makeResponse and onEnrollment act the same for every
 * instance: each casts its argument where needed and passes it to a static library method. The
 * constant names do not change any behavior, so every constant except PROCESSOR_FACTORY takes the
 * block path in apply.
 */
package app.surface;

import android.content.Context;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;

import org.web3j.protocol.core.methods.response.EthBlock;
import org.web3j.protocol.rx.JsonRpc2_0Rx;

import androidx.camera.core.SurfaceRequest;
import app.function.Function;
import app.reactive.Mapper;

public final class CallbackFactory implements Function, LibraryVersionComponent.VersionExtractor, BIDDocumentProvider.IDocumentEnrollmentListener, CTap2CommandAndResponseManager.CTap2ResponseListener, Mapper {
  public static final CallbackFactory PROCESSOR_FACTORY = new CallbackFactory(0);
  public static final CallbackFactory BLOCK_MAPPER = new CallbackFactory(1);
  public static final CallbackFactory VERSION_EXTRACTOR = new CallbackFactory(2);
  public static final CallbackFactory RESPONSE_FACTORY = new CallbackFactory(3);
  public static final CallbackFactory ENROLLMENT_LISTENER = new CallbackFactory(4);
  public static final CallbackFactory USER_DATA_FACTORY = new CallbackFactory(5);

  /**
   * Set once in the constructor and read only by apply. For example, kind 3 makes apply cast its
   * argument to EthBlock, the same as kind 1.
   */
  public final int kind;


  public CallbackFactory(int kind) {
    this.kind = kind;
  }

  // Only apply depends on kind: 0 creates a processor, any other kind maps a block.
  @Override
  public final Object apply(Object obj) {
    switch (kind) {
      case 0:
        return new DefaultSurfaceProcessor((SurfaceRequest) obj);
      default:
        return JsonRpc2_0Rx.j((EthBlock) obj);
    }
  }

  @Override
  public final String extract(Object obj) {
    // The argument must be a Context, or the cast throws ClassCastException before any delegation
    // happens.
    return FirebaseCommonRegistrar.b((Context) obj);
  }

  @Override
  public final CTap2CommandAndResponseManager.CTap2ResponseManager makeResponse(byte[] bytes) {
    // The raw response bytes go straight to the response manager's create factory without being
    // checked here.
    return CTap2CommandAndResponseManager.CTap2ResponseManager.create(bytes);
  }

  @Override
  public final void onEnrollment(boolean success, ErrorManager.ErrorResponse errorResponse) {
    // The success flag and the error response are forwarded unchanged; this method adds no
    // branching of its own.
    BIDAuthProvider.b(success, errorResponse);
  }
}
