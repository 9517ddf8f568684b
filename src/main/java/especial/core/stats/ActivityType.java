/*
 * Kinds of user viewing activity that StatsHelper maps to interest levels.
 */
package especial.core.stats;

public enum ActivityType {
    LIKEORNOT, FEED, PDP, DETAIL,ZOOM
}
