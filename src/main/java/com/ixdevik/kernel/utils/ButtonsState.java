/*
 * Package-private enum with three constants, kept from code shrinking by @Keep.
 */
package com.ixdevik.kernel.utils;

import androidx.annotation.Keep;

@Keep
enum ButtonsState {
    GONE, LEFT_VISIBLE, RIGHT_VISIBLE
}
