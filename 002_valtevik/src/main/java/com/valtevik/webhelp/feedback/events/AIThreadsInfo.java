/*
 * Holds per-site counts about threads and their replies, plus a priority. Values are set once
 * through the constructor and read through getters, and there are no setters, so an instance never
 * changes after creation. Every field is a boxed type and none is checked, so any getter may
 * return null.
 */
package com.valtevik.webhelp.feedback.events;

public class AIThreadsInfo {
    private String site;
    private Integer priority;
    private Long threadsNo;
    private Long notUsefulRepliesNo;
    private Long usefulRepliesNo;
    private Long threadsWithErrors;
    private Long inaccurateRepliesNo;

    /**
     * Arguments are stored in the order given; the five Long counts sit side by side, so swapping
     * two at a call site still compiles.
     */
    public AIThreadsInfo(String site, Integer priority, Long threadsNo, Long notUsefulRepliesNo,
                         Long usefulRepliesNo, Long threadsWithErrors, Long inaccurateRepliesNo) {
        this.site = site;
        this.priority = priority;
        this.threadsNo = threadsNo;
        this.notUsefulRepliesNo = notUsefulRepliesNo;
        this.usefulRepliesNo = usefulRepliesNo;
        this.threadsWithErrors = threadsWithErrors;
        this.inaccurateRepliesNo = inaccurateRepliesNo;
    }

    public String getSite() {
        return site;
    }
    public Long getThreadsNo() {
        return threadsNo;
    }

    public Long getNotUsefulRepliesNo() {
        return notUsefulRepliesNo;
    }

    public Long getUsefulRepliesNo() {
        return usefulRepliesNo;
    }

    public Long getThreadsWithErrors() {
        return threadsWithErrors;
    }

    public Long getInaccurateRepliesNo() {
        return inaccurateRepliesNo;
    }
    public Integer getPriority() {
       return priority;
    }

    /**
     * Lists the site and the five counts but leaves out priority.
     */
    @Override
    public String toString() {
        return "AIThreadsInfo [site=" + site + ", threadsNo=" + threadsNo + ", notUsefulRepliesNo="
                + notUsefulRepliesNo + ", usefulRepliesNo=" + usefulRepliesNo + ", threadsWithErrors="
                + threadsWithErrors + ", inaccurateRepliesNo=" + inaccurateRepliesNo + "]";
    }


}
