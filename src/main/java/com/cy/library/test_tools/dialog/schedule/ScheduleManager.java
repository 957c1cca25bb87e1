/*
 * Holds the ad schedule for each position and the ban switches for positions, their sources and
 * their code ids. putSchedule keeps the latest schedule for each position; prepareSchedule copies
 * them into a sorted list that getPosSchedules returns until the next prepare. Bans are stored
 * apart from schedules and keyed by position, so they outlast a new delivery; they are cleared per
 * position or all at once. Every method is synchronized on the one instance.
 */
package com.cy.library.test_tools.dialog.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The schedules the ad SDK delivered and the bans set on positions, their sources and code ids. */
public class ScheduleManager {
    private static final ScheduleManager instance = new ScheduleManager();
    private final Map<String, PosSchedule> delivered = new LinkedHashMap<>();
    /**
     * This display snapshot stays empty until prepareSchedule first runs.
     */
    private List<PosSchedule> posSchedules = new ArrayList<>();
    private final Set<String> bannedPos = new HashSet<>();
    private final Map<String, Set<String>> bannedSources = new HashMap<>();
    private final Map<String, Set<String>> bannedCodeIds = new HashMap<>();

    public static ScheduleManager getInstance() {
        return instance;
    }

    public synchronized void putSchedule(PosSchedule schedule) {
        delivered.put(schedule.pos, schedule);
    }

    /** Takes a snapshot of the delivered schedules, ordered by position, for display. */
    public synchronized void prepareSchedule() {
        posSchedules = new ArrayList<>(delivered.values());
        // String compareTo orders positions lexicographically, so "10" sorts before "9".
        Collections.sort(posSchedules, (a, b) -> a.pos.compareTo(b.pos));
    }

    public synchronized List<PosSchedule> getPosSchedules() {
        return posSchedules;
    }

    public synchronized List<String> getPosSource(String pos) {
        PosSchedule s = delivered.get(pos);
        // A known position returns the schedule's own list; an unknown one gets a fresh empty
        // list, so anything written to it is lost.
        return s == null ? new ArrayList<>() : s.sources;
    }

    public synchronized List<CodeId> getPosCodeId(String pos) {
        PosSchedule s = delivered.get(pos);
        return s == null ? new ArrayList<>() : s.codeIds;
    }

    public synchronized boolean isPosBaned(String pos) {
        return bannedPos.contains(pos);
    }

    public synchronized void setPosBaned(String pos, boolean ban) {
        if (ban) bannedPos.add(pos); else bannedPos.remove(pos);
    }

    public synchronized boolean isSourceBaned(String pos, String source) {
        return set(bannedSources, pos).contains(source);
    }

    public synchronized void setSourceBaned(String pos, String source, boolean ban) {
        if (ban) set(bannedSources, pos).add(source); else set(bannedSources, pos).remove(source);
    }

    public synchronized boolean isCodeIdBaned(String pos, String codeId) {
        return set(bannedCodeIds, pos).contains(codeId);
    }

    public synchronized void setCodeIdBaned(String pos, String codeId, boolean ban) {
        if (ban) set(bannedCodeIds, pos).add(codeId); else set(bannedCodeIds, pos).remove(codeId);
    }

    /**
     * Drops the position's whole source-ban set; the ban on the position itself stays.
     */
    public synchronized void resetSource(String pos) {
        bannedSources.remove(pos);
    }

    public synchronized void resetCodeId(String pos) {
        bannedCodeIds.remove(pos);
    }

    public synchronized void resetAll() {
        bannedPos.clear();
        bannedSources.clear();
        bannedCodeIds.clear();
    }

    /**
     * Creates the position's set on first use, so even a lookup of a position with no bans adds an
     * empty entry.
     */
    private static Set<String> set(Map<String, Set<String>> map, String pos) {
        Set<String> s = map.get(pos);
        if (s == null) map.put(pos, s = new HashSet<>());
        return s;
    }
}
