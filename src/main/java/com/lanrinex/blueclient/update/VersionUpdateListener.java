package com.lanrinex.blueclient.update;

/**
 * What VersionUpdate reports while it checks and downloads. Called on VersionUpdate's thread.
 */
public interface VersionUpdateListener {
	/**
	 * Returns true to start the update.
	 */
	boolean onFoundNewVersion(String newVersion, String releaseDate);

	void onDownloadStart(String taskid, long total);

	void onDownloadProgress(String taskid, long loaded, long total);

	void onDownloadComplete(String taskid, String versionfilename);
}
