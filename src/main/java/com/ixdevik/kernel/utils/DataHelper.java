/*
 * Process-wide in-memory holder for a JSONArray and a list of BIDLinkedAccount, reached through
 * the lazily created getInstance() singleton. Setters store the given references as they are, and
 * clearData() sets both fields to null.
 */
package com.ixdevik.kernel.utils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;

import java.util.List;

import org.json.JSONArray;

@Keep
public class DataHelper {

    /**
     * Starts as an empty array, but is null after clearData() until setJSONArray() is called
     * again, so callers of getArrayList() must handle null.
     */
    private JSONArray jsonArray = new JSONArray();
    private List<BIDLinkedAccount> mAccountsList;
    private static DataHelper dataHelperInstance;

    private DataHelper() {
    }

    public static DataHelper getInstance() {
        if (dataHelperInstance == null) {
            dataHelperInstance = new DataHelper();
            return dataHelperInstance;
        }
        return dataHelperInstance;
    }

    public void clearData() {
        jsonArray = null;
        mAccountsList = null;
    }

    public JSONArray getArrayList() {
        return jsonArray;
    }

    public void setJSONArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    /**
     * Returns null until setBIDLinkedAccountList() is called, and again after clearData().
     */
    public List<BIDLinkedAccount> getBIDLinkedAccountList() {
        return mAccountsList;
    }

    public void setBIDLinkedAccountList(List<BIDLinkedAccount> accountsList) {
        mAccountsList = accountsList;
    }
}
