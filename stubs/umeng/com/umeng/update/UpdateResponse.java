/*
 * Stand-in for the Umeng update SDK's answer, which no registry serves: what an update holds.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;
}
