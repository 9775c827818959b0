package com.dranovan.student.ckeckinclasses;

import java.io.Serializable;

/**
 * The lesson sheet a course belongs to; its id is the course document's id.
 */
public class Sheet implements Serializable {
    private String id;
    private String name;
    private Institution institution;

    public Sheet() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Institution getInstitution() {
        return institution;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }
}
