package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public interface QueryIterator {

    /** The next records, at most dataCount of them; empty at the end. */
    <T extends DTOBase> List<T> nextAsList(int dataCount);

    <T extends DTOBase> List<T> nextAsList(int skipCount, int dataCount);

    String nextAsJson(int dataCount);

    void close();
}
