/*
 * Lists the states a run can be in, including pause, cancel, error, early end and retries.
 */
package app.core;

public enum RunStatus {
	RUN_STATUS_NONE, RUN_STATUS_PAUSE, RUN_STATUS_CANCELED, RUN_STATUS_ERROR,
	RUN_STATUS_END_RIGHT_NOW, @Deprecated RUN_STATUS_RETRY_DELAY, RUN_STATUS_WAITING_ASYNC_HANDLER, RUN_STATUS_END_FOR_FILE_EXIST,
	/**
	 * 将所有的 chunk 分片重试 且重置一切资源
	 */
	RUN_STATUS_ALL_CHUNK_RETRY_WITH_RESET
}
