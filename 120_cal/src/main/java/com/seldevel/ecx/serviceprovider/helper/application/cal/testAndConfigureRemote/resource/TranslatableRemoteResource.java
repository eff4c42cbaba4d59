/*
 * Base for remote resources whose name and description may arrive either as literal text or as a
 * translation key with optional string parameters. Subclasses call translatedName and
 * translatedDescription, which use the key when it is set and otherwise fall back to the literal
 * field. The two paths are independent, so a name can be translated while the description stays
 * literal. Parameters reach the Translator as an Object array, never as null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.resource;

import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.List;

public abstract class TranslatableRemoteResource {
    private String name;
    private String nameTranslationKey;
    private List<String> nameTranslationParams;
    private String description;
    private String descriptionTranslationKey;
    private List<String> descriptionTranslationParams;

    /**
     * Final, so subclasses cannot change the rule: a non-null key wins even when name is also set,
     * and name is returned unchanged, possibly null, only when the key is null.
     */
    protected final String translatedName(Translator translator, String locale) {
        if(hasNameTranslationKey()){
            return translator.translateByKeyAndLocale(nameTranslationKey, locale, nameTranslationParameters());
        }
        return name;
    }
    private boolean hasNameTranslationKey() {
        return nameTranslationKey != null;
    }
    private boolean hasNameTranslationParameters() {
        return nameTranslationParams != null && !nameTranslationParams.isEmpty();
    }

    /**
     * A null list and an empty list both become a zero-length array, so the Translator always gets
     * an array; for example, params ["a","b"] become {"a","b"} in the same order.
     */
    private Object[] nameTranslationParameters() {
        if(hasNameTranslationParameters()){
            return nameTranslationParams.toArray();
        } else {
            return new Object[0];
        }
    }

    /**
     * Same rule as translatedName, applied to the description fields with their own key and
     * parameters.
     */
    protected final String translatedDescription(Translator translator, String locale) {
        if(hasDescriptionTranslationKey()) {
            return translator.translateByKeyAndLocale(descriptionTranslationKey, locale, descriptionTranslationParameters());
        }
        return description;

    }
    private boolean hasDescriptionTranslationKey() {
        return descriptionTranslationKey != null;
    }
    private boolean hasDescriptionTranslationParameters() {
        return descriptionTranslationParams != null && !descriptionTranslationParams.isEmpty();
    }

    private Object[] descriptionTranslationParameters() {
        if(hasDescriptionTranslationParameters()){
            return descriptionTranslationParams.toArray();
        } else {
            return new Object[0];
        }
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNameTranslationKey() {
        return nameTranslationKey;
    }
    public void setNameTranslationKey(String nameTranslationKey) {
        this.nameTranslationKey = nameTranslationKey;
    }
    public List<String> getNameTranslationParams() {
        return nameTranslationParams;
    }
    public void setNameTranslationParams(List<String> nameTranslationParams) {
        this.nameTranslationParams = nameTranslationParams;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescriptionTranslationKey() {
        return descriptionTranslationKey;
    }
    public void setDescriptionTranslationKey(String descriptionTranslationKey) {
        this.descriptionTranslationKey = descriptionTranslationKey;
    }
    public List<String> getDescriptionTranslationParams() {
        return descriptionTranslationParams;
    }
    public void setDescriptionTranslationParams(List<String> descriptionTranslationParams) {
        this.descriptionTranslationParams = descriptionTranslationParams;
    }
}
