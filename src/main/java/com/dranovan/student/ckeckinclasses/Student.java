/*
 * Holds one roster entry of a lesson: the student's e-mail and full name, a check-in flag, the
 * phone id, a list of network names, a list of booleans and a token. It is built empty and filled
 * through setters, and it is serializable so a store can copy it. Equality and hashing rest on the
 * e-mail alone.
 */
package com.dranovan.student.ckeckinclasses;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Student implements Serializable {
    private String email;
    private String fullName;
    /**
     * The getter is named isCheckIn, so a getter-based mapper sees the field as checkIn and
     * matches it with setCheckIn.
     */
    private boolean checkIn;
    private String phoneId;
    private List<String> wifis;
    private List<Boolean> wifisSignal;
    private String token;

    public Student() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public List<String> getWifis() {
        return wifis;
    }

    public void setWifis(List<String> wifis) {
        this.wifis = wifis;
    }

    public List<Boolean> getWifisSignal() {
        return wifisSignal;
    }

    public void setWifisSignal(List<Boolean> wifisSignal) {
        this.wifisSignal = wifisSignal;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means an instance of a subclass never equals a Student.
        if (o == null || getClass() != o.getClass()) return false;

        // a student is who the e-mail says, whatever the check-in state: the check-in finds the
        // changed student in the list read from the store by indexOf
        return Objects.equals(email, ((Student) o).email);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email);
    }
}
