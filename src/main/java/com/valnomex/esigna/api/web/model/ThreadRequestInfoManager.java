package com.valnomex.esigna.api.web.model;

/**
 * This class provides a way to obtain the RequestInfo information in a Thread.
 * Each thread keeps its own RequestInfo.
 */
public class ThreadRequestInfoManager {
	private static ThreadRequestInfoManager instance = null;

	public static synchronized ThreadRequestInfoManager getInstance() {
		if (instance == null) {
			instance = new ThreadRequestInfoManager();
		}
		return ThreadRequestInfoManager.instance;
	}

	private ThreadLocal threadLocal = new ThreadLocal();

	private RequestInfo getInstRequestInfo() {
		return (RequestInfo) this.threadLocal.get();
	}

	public static RequestInfo getRequestInfo() {
		return getInstance().getInstRequestInfo();
	}

	public static void setRequestInfo(RequestInfo ri) {
		getInstance().setInstRequestInfo(ri);
	}

	private void setInstRequestInfo(RequestInfo ri) {
		this.threadLocal.set(ri);
	}
}
