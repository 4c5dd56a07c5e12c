package com.zentero.framework.request;

import java.util.TimerTask;

class HttpRequest$1 extends TimerTask {
	

	final HttpRequest request;
	
	HttpRequest$1(HttpRequest request){
		this.request = request;
	}
	
	/**
	 * Timeout task: a request still running gets failure code 3 and is marked finished, so later
	 * checks see it done.
	 */
	public void run(){
		boolean flag = request.isFinished();
		if(!flag)
		{
			HttpRequest.getHandler(request).sendFailedMessage(3);
			HttpRequest.setFinished(request, true);
		}
	}
}
