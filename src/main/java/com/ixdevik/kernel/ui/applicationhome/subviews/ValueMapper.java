/*
 * Provides three mapping functions chosen by kind. Kind 0 ignores its input and returns a new
 * empty ArrayList. Kind 1 casts the input to a web3j TypeReference. Any other kind unwraps an
 * EthBlock.TransactionResult by calling get().
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import java.util.ArrayList;
import java.util.function.Function;

import org.web3j.abi.TypeReference;
import org.web3j.protocol.core.methods.response.EthBlock;

public final class ValueMapper implements Function<Object,Object> {

    public static final ValueMapper LIST_MAPPER = new ValueMapper(0);
    public static final ValueMapper TYPE_MAPPER = new ValueMapper(1);
    public static final ValueMapper BLOCK_MAPPER = new ValueMapper(2);

    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object object) {
        switch (kind){
            // A fresh list is created on every call, so results from LIST_MAPPER are never shared.
            case 0: return new ArrayList<>();
            case 1: return (TypeReference<?>) object;
            default: return ((EthBlock.TransactionResult<?>) object).get();
        }
    }

}
