/*
 * Serializable bean carrying only an institution's name, built empty and then filled by its
 * setter.
 */
package com.dranovan.student.ckeckinclasses;

import java.io.Serializable;

public class Institution implements Serializable {
    private String name;

    public Institution() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
