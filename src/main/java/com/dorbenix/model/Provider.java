/*
 * Holder for the signed-in provider's name parts and npi. The test reads npi and first name back
 * after they are filled from preferences. Only first name and npi have getters here.
 */
package com.dorbenix.model;

public class Provider {

    private String firstName;
    private String middleName;
    private String lastName;
    private String npi;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNpi() {
        return npi;
    }

    public void setNpi(String npi) {
        this.npi = npi;
    }
}
