/*
 * Gathers email, password, language, name, phoneNumber and a demo flag, each stored unchanged by
 * the single constructor.
 */
package com.calridor.cosa.models.requestModels;

public class ForRegister {
    private String email;
    private String password;
    private String language;
    private String name;
    private String phoneNumber;
    /**
     * This field is a boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean demo;

    public ForRegister(String email, String password, String language, String name, String phoneNumber, Boolean demo) {
        this.email = email;
        this.password = password;
        this.language = language;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.demo = demo;
    }
}
