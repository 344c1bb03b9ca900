/*
 * Wraps one Filter and appends to the lists that getSelectClauses and getUpdateClauses return, so
 * each add call adds one clause, in call order.
 */
package com.galteria.communication.messages.filters;

/**
 * Builds a {@link Filter} clause by clause.
 */
public class FilterBuilder {

    private final Filter mFilter;

    public FilterBuilder() {
        mFilter = new Filter();
    }

    public FilterBuilder setIdentifier(String identifier) {
        mFilter.setIdentifier(identifier);
        return this;
    }

    public FilterBuilder addSelectClause(Filter.SelectField field, Filter.FilterOperation operation, String value) {
        mFilter.getSelectClauses().add(new Filter.SelectClause(field, operation, value));
        return this;
    }

    public FilterBuilder addUpdateClause(Filter.UpdateField field, String value) {
        mFilter.getUpdateClauses().add(new Filter.UpdateClause(field, value));
        return this;
    }

    /**
     * Returns the wrapped filter itself, so later add calls still grow its lists.
     */
    public Filter build() {
        return mFilter;
    }
}
