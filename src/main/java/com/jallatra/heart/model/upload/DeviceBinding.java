/*
 * Mutable holder for a device's address, alias, token and integer state, filled by setters after
 * the no-argument constructor; address and alias can also be read back.
 */
package com.jallatra.heart.model.upload;

public class DeviceBinding {
    String address;
    String alias;
    String token;
    int state;

    public DeviceBinding() {
    }

    public String getAddress() {
        return address;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
