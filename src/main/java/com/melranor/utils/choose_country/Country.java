/*
 * Holds one country entry's four strings, set only in the constructor and read through getters,
 * since the class has no setters.
 */
package com.melranor.utils.choose_country;

public class Country {

    private String name;
    private String code;
    private String mask;
    private String front;

    /**
     * Values are stored as given, with no null or format checks.
     */
    public Country(String name, String code, String mask, String front) {
        this.name = name;
        this.code = code;
        this.mask = mask;
        this.front = front;
    }

    public String getName(){
        return name;
    }

    public String getCode(){
        return code;
    }

    public String getMask(){
        return mask;
    }

    public String getFront(){
        return front;
    }
}
