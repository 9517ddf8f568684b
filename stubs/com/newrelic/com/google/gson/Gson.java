// Stand-in for the Gson copy inside the NewRelic agent: pass-through to Gson.
package com.newrelic.com.google.gson;

public class Gson {

    public String toJson(Object src) {
        return new com.google.gson.Gson().toJson(src);
    }
}
