package com.galteria.communication.messages.filters;

import com.galteria.communication.messages.MessagePayload;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A rule the watch applies to its stream: every item that matches all select clauses
 * (field, operation, value) gets the values of the update clauses. Values are enum names as
 * strings. A filter is known by its identifier; a DELETE message with the same identifier
 * removes it.
 */
public class Filter extends MessagePayload {

    private static final long serialVersionUID = 1L;

    /** Item fields a select clause can test. */
    public enum SelectField {
        CATEGORY
    }

    /** How a select clause compares the field with its value. */
    public enum FilterOperation {
        EQUALS
    }

    /** Item fields an update clause can set. */
    public enum UpdateField {
        DISPLAY_TYPE
    }

    /** "field operation value", e.g. CATEGORY EQUALS SOCIAL. */
    public static class SelectClause implements Serializable {

        private static final long serialVersionUID = 1L;

        private SelectField field;
        private FilterOperation operation;
        private String value;

        public SelectClause(SelectField field, FilterOperation operation, String value) {
            this.field = field;
            this.operation = operation;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SelectClause)) {
                return false;
            }
            SelectClause other = (SelectClause) obj;
            return new EqualsBuilder().append(field, other.field).append(operation, other.operation)
                    .append(value, other.value).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(field).append(operation).append(value).toHashCode();
        }

        @Override
        public String toString() {
            return field + " " + operation + " " + value;
        }
    }

    /** "set field to value", e.g. DISPLAY_TYPE to NONE. */
    public static class UpdateClause implements Serializable {

        private static final long serialVersionUID = 1L;

        private UpdateField field;
        private String value;

        public UpdateClause(UpdateField field, String value) {
            this.field = field;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof UpdateClause)) {
                return false;
            }
            UpdateClause other = (UpdateClause) obj;
            return new EqualsBuilder().append(field, other.field).append(value, other.value).isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(field).append(value).toHashCode();
        }

        @Override
        public String toString() {
            return field + " = " + value;
        }
    }

    private String identifier;
    private List<SelectClause> selectClauses = new ArrayList<SelectClause>();
    private List<UpdateClause> updateClauses = new ArrayList<UpdateClause>();

    public Filter() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<SelectClause> getSelectClauses() {
        return selectClauses;
    }

    public List<UpdateClause> getUpdateClauses() {
        return updateClauses;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        Filter other = (Filter) obj;
        return new EqualsBuilder()
                .append(identifier, other.identifier)
                .append(selectClauses, other.selectClauses)
                .append(updateClauses, other.updateClauses)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .appendSuper(super.hashCode())
                .append(identifier)
                .append(selectClauses)
                .append(updateClauses)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "Filter{identifier=" + identifier + ", select=" + selectClauses + ", update=" + updateClauses + "}";
    }
}
