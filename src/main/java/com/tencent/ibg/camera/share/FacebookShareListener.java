/*
 * Callbacks that FacebookShare dispatches: username fetched, publish permission granted,
 * authorization succeeded or failed, and photo share started, succeeded or failed.
 */
package com.tencent.ibg.camera.share;

import com.tencent.ibg.library.listener.EventListener;

public interface FacebookShareListener extends EventListener {

	public void onFacebookRequestPublicPermission();
	
	public void onFacebookRequestUsername();
	
	public void onFacebookAuthorizeSucceed();

	public void onFacebookAuthorizeFail();

	public void onFacebookShareDoing();
	
	public void onFacebookShareSucceed();

	public void onFacebookShareFail();

}
