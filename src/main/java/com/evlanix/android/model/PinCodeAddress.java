/*
 * Holds an id, a city and a state, each filled through its setter. Only city and state can be read
 * back.
 */
package com.evlanix.android.model;

public class PinCodeAddress {
    private int id;
    private String city;
    private String state;

    public void setId(int id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
