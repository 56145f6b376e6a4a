/*
 * ORMLite maps this class to a table: each annotated field becomes a column, and only the message
 * can be read back through a getter.
 */
package com.ce.sdk.domain.language;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A localized display message: one row per language and message key.
 */
@DatabaseTable(tableName = "errorMessages")
public class ErrorMessages {
    /**
     * Because the id is generated, ORMLite assigns it when a row is created, so objects built with
     * the constructors hold zero until they are saved.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String languageCode;
    @DatabaseField
    private String errorScenario;
    @DatabaseField
    private String message;

    /**
     * ORMLite needs a no-argument constructor to build objects from the rows it reads.
     */
    public ErrorMessages() {
    }

    public ErrorMessages(String languageCode, String errorScenario, String message) {
        this.languageCode = languageCode;
        this.errorScenario = errorScenario;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
