// Stand-in for Fast Android Networking's gson parser factory
// (com.androidnetworking.gsonparserfactory.GsonParserFactory, not served by Maven Central): the
// Gson instance responses are parsed with. The project only declares a field of this type.
package com.androidnetworking.gsonparserfactory;

import com.google.gson.Gson;

public class a_2 {
    public final Gson gson;

    public a_2(Gson gson) {
        this.gson = gson;
    }
}
