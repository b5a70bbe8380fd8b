/*
 * Plain data holder for a user account record: ids, a linked user id list, a key and other string
 * fields, with @Keep preserving field names for JSON mapping.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.fetchUserAccountInfo;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class FetchUserAccountResponse {
    public String id;
    public String communityId;
    public ArrayList<String> userIdList;
    public String personId;
    public int updatedTS;
    public String pon_ial;
    public String poi_ial;
    public String publicKey;
    public String otpseeds;
}
