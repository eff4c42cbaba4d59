/*
 * Base class for JSON page responses. Subclasses supply the page's items, and the optional next
 * link's href points to the following page, which SdkCallImpl follows. collateLists flattens the
 * pages in order.
 */
package com.seldevel.ecx.serviceprovider.common.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Pageable makes it easy to page through results.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Pageable<T> {

    public static final int DEFAULT_PAGE_SIZE = 10000;

    private Link next;

    public abstract List<T> getList();

    public String getNext() {
        return next != null ? next.getHref() : null;
    }

    /**
     * Concatenates the pages in list order; an empty input yields an empty list, and a page whose
     * getList returns null makes addAll throw NullPointerException.
     */
    public static <T> List<T> collateLists(List<? extends Pageable<T>> pageables) {
        List<T> all = new ArrayList<>();
        for(Pageable<T> pageable : pageables) {
            all.addAll(pageable.getList());
        }
        return all;
    }



}
