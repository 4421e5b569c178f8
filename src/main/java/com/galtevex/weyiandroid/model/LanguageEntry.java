/*
 * Holds one language skill as an immutable, serializable value, so it can travel in an Intent or
 * Bundle. Each field is set once in the constructor and read through its getter.
 */
package com.galtevex.weyiandroid.model;

import java.io.Serializable;

/**
 * One of the client's language skills as the service lists it: language and proficiency.
 */
public class LanguageEntry implements Serializable {
    /**
     * A numeric id sits beside each display name, so the id can be used for lookups while the name
     * is shown to the user.
     */
    private final int languageId;
    private final String languageName;
    private final int proficiencyCodeId;
    private final String proficiency;

    public LanguageEntry(int languageId, String languageName, int proficiencyCodeId, String proficiency) {
        this.languageId = languageId;
        this.languageName = languageName;
        this.proficiencyCodeId = proficiencyCodeId;
        this.proficiency = proficiency;
    }

    public int getLanguageId() { return languageId; }

    public String getLanguageName() { return languageName; }

    public int getProficiencyCodeId() { return proficiencyCodeId; }

    public String getProficiency() { return proficiency; }
}
