/*
 * Holds one string value, host_str, with a plain getter and setter.
 */
package com.solrinex.wk.main.tab1.host;

public class Host {
    private String host_str;

    public String getHost_str() {
        return host_str;
    }

    public void setHost_str(String host_str) {
        this.host_str = host_str;
    }
}
