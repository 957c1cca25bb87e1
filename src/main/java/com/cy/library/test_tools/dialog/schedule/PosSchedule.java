package com.cy.library.test_tools.dialog.schedule;

import java.util.ArrayList;
import java.util.List;

/** A position's schedule: its ad sources and code ids. */
public class PosSchedule {
    public final String pos;
    public final List<String> sources = new ArrayList<>();
    public final List<CodeId> codeIds = new ArrayList<>();

    public PosSchedule(String pos) {
        this.pos = pos;
    }
}
