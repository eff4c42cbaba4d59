/*
 * Maps query operators to the operator symbols used in catalog filter strings.
 */
package com.seldevel.ecx.resource.association.repository.catalog;

import com.seldevel.ecx.resource.association.query.Operator;
import com.seldevel.ecx.resource.association.query.OperatorConverter;

public class CatalogOperatorConverter implements OperatorConverter {

    @Override
    public String convert(Operator operator) {
        if (operator == null) {
            return null;
        }
        switch (operator) {
            case EQUALS:
                return "=";
            case IN:
                return "IN";
            // Any operator other than EQUALS or IN, and a null operator, map to null.
            default:
                return null;

        }
    }
}
