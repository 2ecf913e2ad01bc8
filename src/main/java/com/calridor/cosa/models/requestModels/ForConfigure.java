/*
 * Holds the ssid, password, security, endpoint and apiUrl strings, set once by the constructor and
 * read back through one getter each. No method here changes them after construction.
 */
package com.calridor.cosa.models.requestModels;

public class ForConfigure {
    private String ssid;
    private String password;
    private String security;
    private String endpoint;
    private String apiUrl;

    /**
     * No value is checked or trimmed, so an empty or null argument comes back unchanged from its
     * getter.
     */
    public ForConfigure(String ssid, String password, String security, String endpoint, String apiUrl) {
        this.ssid = ssid;
        this.password = password;
        this.security = security;
        this.endpoint = endpoint;
        this.apiUrl = apiUrl;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurity() {
        return security;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
