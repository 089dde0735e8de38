package com.galsaza.view.pagesmsccontent.tencent_tvs.model;

/**
 * Callback of the Tencent TVS requests; both methods do nothing unless overridden.
 */
public class TVSCallbackImp {

	/**
	 * Subclasses override only the outcome they need; the other stays a no-op.
	 */
	public void onSuccess(Object result) {
	}

	public void onFailure(int status, Exception e) {
	}
}
