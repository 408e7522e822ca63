/*
 * Lets listeners follow sign-in success or failure, and a share's start, success or failure.
 */
package com.tencent.ibg.camera.share;

import com.tencent.ibg.library.listener.EventListener;

/**
 * Events from TwitterShare.
 */
public interface TwitterShareListener extends EventListener {

	void onTwitterAuthorizeSucceed();
	
	void onTwitterAuthorizeFail();
	
	void onTwitterShareDoing();
	
	void onTwitterShareSucceed();
	
	void onTwitterShareFail();
		
}
