package com.zentero.framework.request;

import java.util.TimerTask;

class HttpRequest$2 extends TimerTask {
	
	
	final HttpRequest request;
	
	HttpRequest$2(HttpRequest request){
		this.request = request;
	}
	
	/**
	 * Like the other timeout task, but also interrupts the request thread, if one is set, to break
	 * a blocking call.
	 */
	public void run(){
		boolean flag = request.isFinished();
		if(!flag)
		{
			HttpRequest.getHandler(request).sendFailedMessage(3);
			HttpRequest.setFinished(request, true);
			if(HttpRequest.getRequestThread(request) != null)
			{
				HttpRequest.getRequestThread(request).interrupt();
			}
		}
	}
}
