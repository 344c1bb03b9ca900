/*
 * Tells Jackson to turn every default Java property name into its JSON key through
 * JsonUtils.camelCaseToUnderscore, whether the name comes from a field, getter, setter or
 * constructor parameter.
 */
package com.welderix.assist.app.api;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;

/**
 * All four sources use the same conversion, so a property written through a getter is read back
 * through its setter or field under the same key. OlioApi's problem handler also reuses this
 * conversion for incoming keys that miss.
 */
public class OlioPropertyNamingStrategy extends PropertyNamingStrategy {
    @Override
    public String nameForField(MapperConfig<?> config, AnnotatedField field, String defaultName) {
        return JsonUtils.camelCaseToUnderscore(defaultName);
    }

    @Override
    public String nameForGetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
        return JsonUtils.camelCaseToUnderscore(defaultName);
    }

    @Override
    public String nameForSetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
        return JsonUtils.camelCaseToUnderscore(defaultName);
    }

    @Override
    public String nameForConstructorParameter(MapperConfig<?> config, AnnotatedParameter ctorParam, String defaultName) {
        return JsonUtils.camelCaseToUnderscore(defaultName);
    }
}
