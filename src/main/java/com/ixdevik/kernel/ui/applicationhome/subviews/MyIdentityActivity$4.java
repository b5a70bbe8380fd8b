package com.ixdevik.kernel.ui.applicationhome.subviews;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * Anonymous TypeToken subclass keeps LinkedHashMap<String, Object> available to Gson at runtime.
 */
class MyIdentityActivity$4 extends TypeToken<LinkedHashMap<String, Object>> {
    public final MyIdentityActivity this$0;

    public MyIdentityActivity$4(MyIdentityActivity this$0) {
        this.this$0 = this$0;
    }
}
