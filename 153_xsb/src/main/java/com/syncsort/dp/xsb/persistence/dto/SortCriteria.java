/*
 * Pairs a field name with an ascending or descending order to describe one sort key of a search.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class SortCriteria {
    private String fieldName;
    private SortCriteria.SortOrderType sortOrder;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public SortCriteria() {
    }

    public SortCriteria(String fieldName, SortCriteria.SortOrderType sortOrder) {
        this.fieldName = fieldName;
        this.sortOrder = sortOrder;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public SortCriteria.SortOrderType getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortCriteria.SortOrderType sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * The only two orders a criterion can name, though sortOrder itself may also be null.
     */
    public static enum SortOrderType {
        ASCENDING, DESCENDING;
    }
}
