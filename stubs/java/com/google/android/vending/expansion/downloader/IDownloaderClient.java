// Stand-in for the Play expansion-file downloader's client interface: the download states that the app reads.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
	int STATE_COMPLETED = 1;
	int STATE_FAILED_CANCELED = 2;
	int STATE_FAILED_UNLICENSED = 3;
	int STATE_FAILED = 4;

	void onDownloadStateChanged(int newState);
}
