package com.syncsort.dp.xsb.persistence.dto;

import java.io.Serializable;

public class DTOBase implements Serializable {
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
