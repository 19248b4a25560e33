/*
 * Forum totals filled by field name from the stats object; boxed Long so that a missing value
 * stays visible.
 */
package model;

/** Each number is null when the forum did not send it. */
public class StatisticsData {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
