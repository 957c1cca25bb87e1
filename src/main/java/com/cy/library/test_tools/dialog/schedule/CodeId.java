package com.cy.library.test_tools.dialog.schedule;

import java.util.LinkedHashMap;

/** One code id of a position, with the labelled details the dialog highlights. */
public class CodeId {
    public final String codeId;
    public final LinkedHashMap<String, String> extra = new LinkedHashMap<>();

    public CodeId(String codeId) {
        this.codeId = codeId;
        extra.put("CodeId", codeId);
    }
}
