/*
 * Holds mnemonic strings, linked accounts and a tenant; both lists start empty, not null, and
 * @Keep preserves names under shrinking.
 */
package com.ixdevik.kernel.ui.restore.viaQR;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TransferPayloadData {
  public List<String> mnemonic = new ArrayList<>();
  public List<BIDLinkedAccount> accounts = new ArrayList<>();
  public BIDTenant tenant;
}
